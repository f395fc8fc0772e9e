/* Stand-in of the host platform: deployed workflow process definitions are rows of wf_procdef (entitynumber, deployed). */
package kd.bos.servicehelper.workflow;

import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class WorkflowServiceHelper {
    public static Boolean existProcDefByEntityNumber(String entityNumber) {
        QFilter filter = new QFilter("entitynumber", "=", entityNumber).and("deployed", "=", Boolean.TRUE);
        return DataStore.query("wf_procdef", filter.toArray(), null).length > 0;
    }
}
