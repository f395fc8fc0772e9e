/*
 * Stand-in of the host platform: the current user's data rules are rows of perm_datarule: entitynumber,
 * permitem (a permission item) or bdprop (a base-data property), and a filter as field, op and value.
 * No row means full access.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class SWCPermissionServiceHelper {
    public static QFilter getDataRuleForBdProp(String appId, String entityNumber, String propertyKey) {
        return rule(new QFilter("entitynumber", "=", entityNumber).and("bdprop", "=", propertyKey));
    }

    public static QFilter getDataRule(String appId, String entityNumber, String permItemId) {
        return rule(new QFilter("entitynumber", "=", entityNumber).and("permitem", "=", permItemId));
    }

    private static QFilter rule(QFilter filter) {
        QFilter result = null;
        for (DynamicObject row : DataStore.query("perm_datarule", filter.toArray(), null)) {
            Object value = row.get("value");
            QFilter condition = new QFilter(row.getString("field"), row.getString("op"), value);
            result = result == null ? condition : result.and(condition);
        }
        return result;
    }
}
