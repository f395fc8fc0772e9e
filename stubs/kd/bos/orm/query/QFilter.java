/*
 * Stand-in of the host platform: a query condition on a property path, with more conditions and-ed to it.
 * Operators: =, !=, <=, in. A reference compares by its id; dates compare by time.
 * A path through an entry (entry.field) holds when one of the entry's rows holds.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String compareOp, Object value) {
        and(property, compareOp, value);
    }

    public QFilter and(String property, String compareOp, Object value) {
        conditions.add(new Object[]{property, compareOp.trim().toLowerCase(), value});
        return this;
    }

    public QFilter and(QFilter other) {
        conditions.addAll(other.conditions);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        for (Object[] c : conditions) {
            if (values(row, (String) c[0]).stream().noneMatch(v -> test(v, (String) c[1], c[2]))) {
                return false;
            }
        }
        return true;
    }

    private static List<Object> values(DynamicObject row, String path) {
        for (int dot = path.indexOf('.'); dot > 0; dot = path.indexOf('.', dot + 1)) {
            if (row.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
                List<Object> values = new ArrayList<>();
                for (DynamicObject entryRow : (DynamicObjectCollection) row.get(path.substring(0, dot))) {
                    values.addAll(values(entryRow, path.substring(dot + 1)));
                }
                return values;
            }
        }
        return Collections.singletonList(row.get(path));
    }

    private static boolean test(Object actual, String op, Object expected) {
        switch (op) {
            case "in":
                Collection<?> values = expected instanceof Object[] ? Arrays.asList((Object[]) expected)
                    : expected instanceof Collection ? (Collection<?>) expected : List.of(expected);
                return values.stream().anyMatch(v -> compare(actual, v) == 0);
            case "=":
                return compare(actual, expected) == 0;
            case "!=":
                return compare(actual, expected) != 0;
            default:
                // Any operator other than in, = and != is tested as <= in this stub, so a filter
                // with > or >= gets <= results, unlike the platform's QFilter, which keeps each
                // comparison operator it is given.
                return actual != null && expected != null && compare(actual, expected) <= 0;
        }
    }

    private static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getLong("id") : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getLong("id") : b;
        if (a == null || b == null) {
            return Objects.equals(a, b) || Objects.equals(a, 0L) || Objects.equals(b, 0L) ? 0 : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return DynamicObject.toDate(a).compareTo(DynamicObject.toDate(b));
        }
        if (a instanceof Number && b instanceof Number || a instanceof Number && isNumber(b) || b instanceof Number && isNumber(a)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean isNumber(Object o) {
        return o.toString().matches("-?\\d+(\\.\\d+)?");
    }
}
