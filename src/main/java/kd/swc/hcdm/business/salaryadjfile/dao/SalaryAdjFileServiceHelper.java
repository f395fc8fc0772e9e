/*
 * Reads adjustment file data: the abandoned ids among given ids, the current files of depemps, and
 * the text that explains why a file cannot undergo an operation. buildAdjFileRelateLog chains
 * queries from file id to boid, then to approval persons and their in-progress bills, and to
 * records, their open sync details and batches. Names are gathered per boid in sorted sets, and
 * toLog maps them back to file ids with a message. Every query goes through the private one-filter
 * query helper.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案数据服务
 */
public class SalaryAdjFileServiceHelper {

    /**
     * Returns the ids among the given ones that are abandoned in the entity, never null.
     */
    public static Set<Long> getAbandonIds(String entityNumber, Collection<Long> ids) {
        // Ids that are missing from the entity are not returned, so the result holds only ids
        // found and abandoned.
        DynamicObject[] rows = query(entityNumber, "id", new QFilter("id", "in", ids).and("datastatus", "=", "-2"));
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Returns the adjustment files linked to these depemps, never null.
     * Only current versions that are not abandoned count.
     */
    public static DynamicObject[] queryFileDataByDepempId(String selectFields, Set<Long> depempIds) {
        return query("hcdm_adjfileinfo", selectFields, new QFilter("depemp.id", "in", depempIds)
                .and("iscurrentversion", "=", Boolean.TRUE).and("datastatus", "!=", "-2"));
    }

    /**
     * Returns the maps "apprBillRelateLog" and "adjSalSynRelateLog" of file id to the relation text.
     * The first names the approval bills in progress with a person on the file, the second the sync
     * batches that hold a detail of the file's records neither synced nor given up.
     */
    public static Map<String, Map<Long, String>> buildAdjFileRelateLog(Set<Long> fileIds, String opName) {
        // Approval persons and records reference a file by its boid, so each file id is translated
        // first.
        Map<Long, Long> fileBoIds = Arrays.stream(query("hcdm_adjfileinfo", "id,boid", new QFilter("id", "in", fileIds)))
                .collect(Collectors.toMap(file -> file.getLong("id"), file -> file.getLong("boid")));
        // 档案上进行中的定调薪申请单
        DynamicObject[] persons = query("hcdm_adjapprperson", "adjfile.id,adjapprbill.id", new QFilter("adjfile.id", "in", fileBoIds.values()));
        Set<Long> billIds = Arrays.stream(persons).map(person -> person.getLong("adjapprbill.id")).collect(Collectors.toSet());
        // These are the same in-progress statuses that
        // CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId uses.
        Map<Long, String> billNos = Arrays.stream(query("hcdm_adjapprbill", "id,billno",
                new QFilter("id", "in", billIds).and("billstatus", "in", Arrays.asList("A", "B", "D", "G"))))
                .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill.getString("billno")));
        Map<Long, Set<String>> boIdBillNos = new HashMap<>(16);
        for (DynamicObject person : persons) {
            String billNo = billNos.get(person.getLong("adjapprbill.id"));
            if (billNo != null) {
                // A TreeSet keeps the numbers unique and sorted, so B2, B1, B2 become "B1、B2" and
                // the text does not change between calls.
                boIdBillNos.computeIfAbsent(person.getLong("adjfile.id"), k -> new TreeSet<>()).add(billNo);
            }
        }
        // 档案的定调薪记录上未同步且未放弃的同步明细
        Map<Long, Long> recordBoIds = Arrays.stream(query("hcdm_salaryadjrecord", "id,adjfile.id", new QFilter("adjfile.id", "in", fileBoIds.values())))
                .collect(Collectors.toMap(record -> record.getLong("id"), record -> record.getLong("adjfile.id")));
        // Records are read whatever their datastatus; only details that have not synced
        // successfully and were not given up are kept.
        DynamicObject[] details = query("hcdm_adjsalsyndetail", "adjsalsyn.id,salaryadjrecord.id",
                new QFilter("salaryadjrecord.id", "in", recordBoIds.keySet()).and("synstatus", "!=", SalaryAdjSyncConstants.SYN_SUCCESS)
                        .and("status", "!=", SalaryAdjSyncConstants.STATUS_GIVEUP));
        Set<Long> synIds = Arrays.stream(details).map(detail -> detail.getLong("adjsalsyn.id")).collect(Collectors.toSet());
        Map<Long, String> batchNos = Arrays.stream(query("hcdm_adjsalsyn", "id,batchnumber", new QFilter("id", "in", synIds)))
                .collect(Collectors.toMap(syn -> syn.getLong("id"), syn -> syn.getString("batchnumber")));
        Map<Long, Set<String>> boIdBatchNos = new HashMap<>(16);
        for (DynamicObject detail : details) {
            String batchNo = batchNos.get(detail.getLong("adjsalsyn.id"));
            if (batchNo != null) {
                // The detail's record id is mapped back to the file boid, so batches are gathered
                // per boid like the bill numbers.
                boIdBatchNos.computeIfAbsent(recordBoIds.get(detail.getLong("salaryadjrecord.id")), k -> new TreeSet<>()).add(batchNo);
            }
        }
        // {0} takes the joined names and {1} the operation name.
        String billMsg = ResManager.loadKDString("存在进行中的定调薪申请单（{0}），档案不能{1}。", "SalaryAdjFileServiceHelper_0", "swc-hcdm-business");
        String synMsg = ResManager.loadKDString("存在未完成的定调薪同步记录（批次号：{0}），档案不能{1}。", "SalaryAdjFileServiceHelper_1", "swc-hcdm-business");
        Map<String, Map<Long, String>> result = new HashMap<>(2);
        // Callers read the two maps by these fixed keys, and a file that blocks nothing has no
        // entry in either map.
        result.put("apprBillRelateLog", toLog(fileBoIds, boIdBillNos, billMsg, opName));
        result.put("adjSalSynRelateLog", toLog(fileBoIds, boIdBatchNos, synMsg, opName));
        return result;
    }

    private static DynamicObject[] query(String entityNumber, String select, QFilter filter) {
        return new SWCDataServiceHelper(entityNumber).query(select, new QFilter[]{filter});
    }

    /**
     * File id to the text naming what its boid holds; a file that holds nothing gets no entry.
     */
    private static Map<Long, String> toLog(Map<Long, Long> fileBoIds, Map<Long, Set<String>> boIdNames, String template, String opName) {
        Map<Long, String> log = new HashMap<>(16);
        // File versions that share a boid each get the same text.
        fileBoIds.forEach((fileId, boId) -> {
            Set<String> names = boIdNames.get(boId);
            if (names != null) {
                // For example, with opName "删除" and names {B1, B2}, the text reads
                // "存在进行中的定调薪申请单（B1、B2），档案不能删除。".
                log.put(fileId, MessageFormat.format(template, String.join("、", names), opName));
            }
        });
        return log;
    }
}
