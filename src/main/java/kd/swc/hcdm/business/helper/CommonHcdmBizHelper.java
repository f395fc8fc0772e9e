/*
 * Gathers, per depemp or per adjustment file, the bills and records that block further salary
 * work. The depemp lookups of approval bills share queryAdjApprBillByDepEmpId, which finds
 * approval person rows whose file belongs to the depemp, loads the bills that pass a status filter
 * and groups them back by depemp. The file lookups query records and candidate applications
 * directly. Keys with nothing found are left out rather than mapped to an empty collection.
 */
package kd.swc.hcdm.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪通用业务工具
 */
public class CommonHcdmBizHelper {

    /**
     * Returns depemp id to the mutable set of bill numbers of in-progress approval bills.
     */
    public static Map<Long, Set<String>> getInvalidAdjBillByDepEmpId(Set<Long> depEmpIds) {
        // 进行中的申请单：暂存、已提交、审核中、待重新提交
        Map<Long, Set<String>> result = new HashMap<>(16);
        // A bill reached through several person rows of the same depemp is kept once, because the
        // bill numbers go into a set.
        queryAdjApprBillByDepEmpId(depEmpIds, new QFilter("billstatus", "in", new String[]{"A", "B", "D", "G"}))
                .forEach((depEmpId, bills) -> bills.forEach(bill ->
                        result.computeIfAbsent(depEmpId, key -> new HashSet<>(16)).add(bill.getString("billno"))));
        return result;
    }

    /**
     * Returns file id to its in-progress initialization records.
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByAdjFileId(Set<Long> adjFileIds) {
        // initstatus 为 1 的记录仍在初始化中，尚未生效
        QFilter filter = new QFilter("adjfile.id", "in", adjFileIds).and("initstatus", "=", "1").and("datastatus", "!=", "-2");
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        // Records are grouped by the file they point at, and a file with several in-progress
        // records keeps all of them.
        for (DynamicObject record : new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,adjfile,initstatus", filter.toArray())) {
            result.computeIfAbsent(record.getLong("adjfile.id"), key -> new ArrayList<>()).add(record);
        }
        return result;
    }

    /**
     * Returns file id to its candidate salary applications in the given statuses.
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMapByAdjFile(Set<Long> adjFileIds, Set<String> billStatuses) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        // A bill is returned when any of its person rows points at one of the files, so its rows
        // on other files are filtered out below.
        QFilter filter = new QFilter("billstatus", "in", billStatuses).and("candsetsalperson.salaryadjfile.id", "in", adjFileIds);
        for (DynamicObject bill : new SWCDataServiceHelper("hcdm_candsetsalappl").query("id,billno,billstatus,candsetsalperson", filter.toArray())) {
            Set<Long> billFileIds = new HashSet<>(16);
            for (DynamicObject person : bill.getDynamicObjectCollection("candsetsalperson")) {
                long fileId = person.getLong("salaryadjfile.id");
                // 同一单据在一个档案下只记一次
                if (adjFileIds.contains(fileId) && billFileIds.add(fileId)) {
                    result.computeIfAbsent(fileId, key -> new ArrayList<>()).add(bill);
                }
            }
        }
        return result;
    }

    /**
     * Returns depemp id to the approval bills that block a candidate application.
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByDepEmpIdForCandApplValidation(Set<Long> depEmpIds) {
        // 未废弃的定调薪申请单
        return queryAdjApprBillByDepEmpId(depEmpIds, new QFilter("billstatus", "!=", "E"));
    }

    /**
     * Returns depemp id to its existing salary adjustment records.
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByDepEmpId(Set<Long> depEmpIds) {
        // 定调薪记录以档案 boid 关联档案，档案关联任职经历
        Map<Long, Long> boidToDepEmpId = new HashMap<>(depEmpIds.size());
        // Records point at the file's boid, so boid is the key. Every file row of the depemp is
        // read, not only the current version, and a repeated boid keeps the last row's depemp.
        for (DynamicObject file : new SWCDataServiceHelper("hcdm_adjfileinfo").query("boid,depemp",
                new QFilter[]{new QFilter("depemp.id", "in", depEmpIds)})) {
            boidToDepEmpId.put(file.getLong("boid"), file.getLong("depemp.id"));
        }
        Map<Long, List<DynamicObject>> result = new HashMap<>(depEmpIds.size());
        for (DynamicObject record : new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,adjfile",
                new QFilter[]{new QFilter("adjfile.id", "in", boidToDepEmpId.keySet()).and("datastatus", "!=", "-2")})) {
            result.computeIfAbsent(boidToDepEmpId.get(record.getLong("adjfile.id")), k -> new ArrayList<>()).add(record);
        }
        return result;
    }

    /**
     * Returns depemp id to the approval bills that pass the filter and have a person on that depemp.
     */
    private static Map<Long, List<DynamicObject>> queryAdjApprBillByDepEmpId(Set<Long> depEmpIds, QFilter billFilter) {
        // One row is read for each approval person whose file belongs to one of the depemps, so a
        // bill id can appear more than once.
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_adjapprperson").query("adjapprbill,adjfile.depemp",
                new QFilter[]{new QFilter("adjfile.depemp.id", "in", depEmpIds)});
        List<Long> billIds = new ArrayList<>(persons.length);
        for (DynamicObject person : persons) {
            billIds.add(person.getLong("adjapprbill.id"));
        }
        Map<Long, DynamicObject> bills = new HashMap<>(billIds.size());
        for (DynamicObject bill : new SWCDataServiceHelper("hcdm_adjapprbill").query("id,billno,billstatus",
                new QFilter[]{billFilter.and("id", "in", billIds)})) {
            bills.put(bill.getLong("id"), bill);
        }
        Map<Long, List<DynamicObject>> result = new HashMap<>(depEmpIds.size());
        for (DynamicObject person : persons) {
            DynamicObject bill = bills.get(person.getLong("adjapprbill.id"));
            // The bill is null when the status filter dropped it or when it was not found.
            if (bill != null) {
                // A bill is added once for each matching person row, so it can appear twice in a
                // depemp's list.
                result.computeIfAbsent(person.getLong("adjfile.depemp.id"), k -> new ArrayList<>()).add(bill);
            }
        }
        return result;
    }
}
