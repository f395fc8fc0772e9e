/* Stand-in of the host platform: saves data entities to the store under their own entity. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            DataStore.save(dataEntity.getDataEntityType().getName(), new DynamicObject[]{dataEntity});
        }
        return dataEntities;
    }
}
