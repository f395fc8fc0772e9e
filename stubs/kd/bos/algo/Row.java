/* Stand-in of the host platform: one row of a DataSet, read by column label. */
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Integer getInteger(String field) {
        Object v = values.get(field.toLowerCase());
        return v == null ? null : ((Number) v).intValue();
    }

    public Long getLong(String field) {
        Object v = values.get(field.toLowerCase());
        return v == null ? null : ((Number) v).longValue();
    }
}
