/*
 * Stand-in of the host platform: a data entity (bill, entry row or referenced base data) as a map of values.
 * Dotted paths read through referenced objects; a missing value or a null link gives 0, false or null.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** The values by key, live. */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * This stub looks keys up in its value map only and never checks them against the type's
     * properties, so an unknown key reads as null; the platform's DynamicObject checks the key
     * against its type and throws for a property the type lacks.
     */
    public Object get(String path) {
        Object current = this;
        for (String key : path.split("\\.")) {
            if (current instanceof DynamicObject) {
                current = ((DynamicObject) current).values.get(key);
            } else if (current instanceof Number && "id".equals(key)) {
                return current; // a reference kept as its id
            } else {
                return null;
            }
        }
        return current;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String path) {
        Object v = get(path);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getLong("id"));
        }
        return String.valueOf(v);
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isBlank() ? 0L : Long.parseLong(v.toString().trim());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue() != 0;
        }
        return v != null && ("1".equals(v) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return v.toString().isBlank() ? null : new BigDecimal(v.toString());
    }

    public Date getDate(String path) {
        return toDate(get(path));
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    /** The rows of an entry; an unset entry gives a new empty collection that stays on this object. */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object v = get(path);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                rows.add((DynamicObject) o);
            }
        }
        if (!path.contains(".")) {
            values.put(path, rows);
        }
        return rows;
    }

    /** Reads a date kept as a Date, as milliseconds or as yyyy-MM-dd[ HH:mm:ss] text. */
    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String text = v.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** A deep copy: referenced objects and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        values.forEach((k, v) -> copy.values.put(k, copyValue(v)));
        copy.dataEntityState.setFromDatabase(dataEntityState.getFromDatabase());
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) v).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }
}
