/*
 * Stand-in of the host platform's payroll side: it receives the salary adjustment records pushed to it and
 * keeps each one as a row of hsas_salaryadjrecv (the record's values, salaryadjrecord = the record's id).
 */
package kd.swc.hsas.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SalaryAdjReceiveServiceHelper {
    public static void receive(List<DynamicObject> salaryAdjRecords) {
        DynamicObject[] rows = new DynamicObject[salaryAdjRecords.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = salaryAdjRecords.get(i).copy();
            rows[i].set("salaryadjrecord", rows[i].getLong("id"));
            rows[i].set("id", 0L);
        }
        DataStore.save("hsas_salaryadjrecv", rows);
    }
}
