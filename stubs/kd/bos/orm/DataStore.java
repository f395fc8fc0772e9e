/*
 * Stand-in of the host platform: the business data, rows per table in memory. An entity's rows lie in the
 * table its metadata names (else under its own number). Saves insert or replace by id; queries return copies.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();

    public static synchronized void reset() {
        TABLES.clear();
    }

    /**
     * The rows of the entity that pass every filter, as copies loaded from the store, in the order given; a part
     * of the order on an entry's field (entry.field) orders the rows of that entry.
     */
    public static synchronized DynamicObject[] query(String entityNumber, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(type.getTable(), Map.of()).values()) {
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                pass &= filter == null || filter.test(row);
            }
            if (pass) {
                DynamicObject copy = copyAs(type, row);
                copy.getDataEntityState().setFromDatabase(true);
                rows.add(copy);
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            rows.sort(comparator(orderBy));
            for (String part : orderBy.split(",")) {
                String path = part.trim();
                int dot = path.indexOf('.');
                if (dot > 0) {
                    Comparator<DynamicObject> entryOrder = comparator(path.substring(dot + 1));
                    for (DynamicObject row : rows) {
                        if (row.get(path.substring(0, dot)) instanceof DynamicObjectCollection entryRows) {
                            entryRows.sort(entryOrder);
                        }
                    }
                }
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** Stores a copy of each object; an id of 0, on the object or on its entry rows, takes a new id. */
    public static synchronized DynamicObject[] save(String entityNumber, DynamicObject[] objects) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        for (DynamicObject object : objects) {
            assignIds(object);
            TABLES.computeIfAbsent(type.getTable(), t -> new LinkedHashMap<>()).put(object.getLong("id"), copyAs(type, object));
            object.getDataEntityState().setFromDatabase(true);
        }
        return objects;
    }

    /** True when the entity's table holds a row with that id. */
    public static synchronized boolean contains(String entityNumber, long id) {
        return TABLES.getOrDefault(EntityMetadataCache.getDataEntityType(entityNumber).getTable(), Map.of()).containsKey(id);
    }

    private static void assignIds(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", DB.genLongIds("", 1)[0]);
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }

    private static DynamicObject copyAs(MainEntityType type, DynamicObject row) {
        DynamicObject copy = new DynamicObject(type);
        copy.getValues().putAll(row.copy().getValues());
        return copy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].contains(".")) {
                continue; // entry rows are ordered in query
            }
            Comparator<DynamicObject> c = Comparator.comparing(o -> {
                Object v = o.get(words[0]);
                return (Comparable) (v instanceof DynamicObject ? ((DynamicObject) v).getLong("id") : v);
            }, Comparator.nullsFirst(Comparator.naturalOrder()));
            result = result.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("desc") ? c.reversed() : c);
        }
        return result;
    }
}
