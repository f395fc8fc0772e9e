/* Stand-in of the host platform: reads and writes one entity's rows in the data store. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The rows that pass the filters; the select list is not needed, as whole rows come back. */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return DataStore.query(entityName, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, filters, orderBy);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = query(selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public Object[] save(DynamicObject[] dataEntities) {
        return DataStore.save(entityName, dataEntities);
    }

    public Object save(DynamicObject dataEntity) {
        return DataStore.save(entityName, new DynamicObject[]{dataEntity})[0];
    }
}
