/* Stand-in of the host platform: the select list of an entity, built from its metadata. */
package kd.swc.hsbp.business.servicehelper;

import java.util.StringJoiner;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

public class SWCHisBaseDataHelper {
    public static String getSelectProperties(String entityNumber) {
        StringJoiner select = new StringJoiner(",");
        select.add("id");
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(entityNumber).getProperties()) {
            if (p instanceof EntryProp) {
                select.add(p.getName() + ".id");
                ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperties()
                    .forEach(e -> select.add(p.getName() + "." + e.getName()));
            } else {
                select.add(p.getName());
            }
        }
        return select.toString();
    }
}
