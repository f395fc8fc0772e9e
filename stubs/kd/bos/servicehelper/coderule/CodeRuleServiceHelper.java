/* Stand-in of the host platform: code rules are rows of bos_coderule (bizobject, enable "1"). */
package kd.bos.servicehelper.coderule;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {
    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataEntity, String orgId) {
        QFilter filter = new QFilter("bizobject", "=", entityNumber).and("enable", "=", "1");
        DynamicObject[] rules = DataStore.query("bos_coderule", filter.toArray(), null);
        return rules.length == 0 ? null : new CodeRuleInfo();
    }
}
