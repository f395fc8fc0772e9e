/* Stand-in of the host platform: the metadata of an entity: caption, table, properties, entries and operations. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private final String table;
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private final Map<String, Operation> operations = new LinkedHashMap<>();

    public MainEntityType(String name, String caption, String table) {
        super(name, caption);
        this.table = table;
        allEntities.put(name, this);
    }

    /** The table that the entity's rows are stored in. */
    public String getTable() {
        return table;
    }

    public IDataEntityProperty getProperty(String name) {
        return getProperties().get(name);
    }

    /** This entity and all its entries, nested ones too, by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().stream().filter(p -> !(p instanceof EntryProp)).forEach(p -> fields.put(p.getName(), p));
        return fields;
    }

    public Map<String, Operation> getOperations() {
        return operations;
    }

    /** An operation of the entity; a status-change operation names the field and the value that it sets. */
    public static class Operation {
        public String key;
        public String name;
        public String field;
        public String value;
        public boolean save;
    }
}
