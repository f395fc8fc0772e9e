/*
 * Pushes salary adjustment records to payroll again through sync records and their details, then
 * recounts each sync record's status. pushSyncDataBySyncs updates the push count and time, saves
 * them, and passes the open details to pushSyncDataByDetails. That method loads the records, marks
 * each detail success or failure, sends the live records to SalaryAdjReceiveServiceHelper.receive,
 * saves the details, and recounts every sync record it touched. The details are saved before the
 * recount because updateSyncRecStatus reads them from storage again.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsas.business.servicehelper.SalaryAdjReceiveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪同步门面
 */
public class SalaryAdjSyncFacade {

    private static final String SYNC_ENTITY = "hcdm_adjsalsyn";

    private static final String DETAIL_ENTITY = "hcdm_adjsalsyndetail";

    /**
     * Pushes the sync records again; returns nothing.
     */
    public static void pushSyncDataBySyncs(DynamicObject[] syncRecords) {
        List<Long> syncIds = new ArrayList<>(syncRecords.length);
        Date now = new Date();
        for (DynamicObject syncRecord : syncRecords) {
            // The count goes up even when the sync record has no open detail left.
            syncRecord.set("syntimes", syncRecord.getInt("syntimes") + 1);
            syncRecord.set("syntime", now);
            syncIds.add(syncRecord.getLong("id"));
        }
        // The save comes before the detail query, so the new count and time are stored even when
        // nothing is pushed.
        new SWCDataServiceHelper(SYNC_ENTITY).save(syncRecords);
        // 未同步成功且未放弃的明细
        QFilter filter = new QFilter("adjsalsyn", "in", syncIds).and("synstatus", "!=", SalaryAdjSyncConstants.SYN_SUCCESS)
                .and("status", "!=", SalaryAdjSyncConstants.STATUS_GIVEUP);
        DynamicObject[] details = new SWCDataServiceHelper(DETAIL_ENTITY).query(
                "id,adjsalsyn,salaryadjrecord,synstatus,status,errormsg", filter.toArray());
        // With no open details there is no push and no recount.
        if (details.length > 0) {
            pushSyncDataByDetails(details);
        }
    }

    /**
     * Pushes the sync details again; returns nothing.
     */
    public static void pushSyncDataByDetails(DynamicObject[] details) {
        List<Long> recordIds = new ArrayList<>(details.length);
        for (DynamicObject detail : details) {
            recordIds.add(detail.getLong("salaryadjrecord.id"));
        }
        Map<Long, DynamicObject> recordMap = new HashMap<>(details.length);
        for (DynamicObject record : new SWCDataServiceHelper("hcdm_salaryadjrecord").query("*",
                new QFilter("id", "in", recordIds).toArray())) {
            recordMap.put(record.getLong("id"), record);
        }
        String errorMsg = ResManager.loadKDString("定调薪记录不存在或已废弃。", "SalaryAdjSyncFacade_0", "swc-hcdm-business");
        List<DynamicObject> pushRecords = new ArrayList<>(details.length);
        Set<Long> syncIds = new LinkedHashSet<>();
        for (DynamicObject detail : details) {
            DynamicObject record = recordMap.get(detail.getLong("salaryadjrecord.id"));
            // A missing or abandoned (datastatus -2) record fails its detail with the message
            // above.
            if (record == null || "-2".equals(record.getString("datastatus"))) {
                detail.set("synstatus", SalaryAdjSyncConstants.SYN_FAIL);
                detail.set("errormsg", errorMsg);
            } else {
                pushRecords.add(record);
                // The detail is marked success before receive runs; if receive throws, the save
                // below is not reached and no status is stored.
                detail.set("synstatus", SalaryAdjSyncConstants.SYN_SUCCESS);
                detail.set("errormsg", "");
            }
            // The LinkedHashSet recounts each sync record once, in the order it was first seen.
            syncIds.add(detail.getLong("adjsalsyn"));
        }
        // 推送到薪资核算
        if (!pushRecords.isEmpty()) {
            SalaryAdjReceiveServiceHelper.receive(pushRecords);
        }
        new SWCDataServiceHelper(DETAIL_ENTITY).save(details);
        for (Long syncId : syncIds) {
            updateSyncRecStatus(syncId);
        }
    }

    /**
     * Recomputes the status of the sync record from its details; returns nothing.
     */
    public static void updateSyncRecStatus(long adjSalSynId) {
        SWCDataServiceHelper syncHelper = new SWCDataServiceHelper(SYNC_ENTITY);
        DynamicObject syncRecord = syncHelper.queryOne("id,synstatus,totalnum,successnum,failnum",
                new QFilter("id", "=", adjSalSynId).toArray());
        // An unknown id changes nothing.
        if (syncRecord == null) {
            return;
        }
        DynamicObject[] details = new SWCDataServiceHelper(DETAIL_ENTITY).query("synstatus,status",
                new QFilter("adjsalsyn", "=", adjSalSynId).toArray());
        int successNum = 0;
        int failNum = 0;
        int unsyncedNum = 0;
        for (DynamicObject detail : details) {
            // 已放弃的明细既不算成功也不算失败
            if (SalaryAdjSyncConstants.STATUS_GIVEUP.equals(detail.getString("status"))) {
                continue;
            }
            String synStatus = detail.getString("synstatus");
            if (SalaryAdjSyncConstants.SYN_SUCCESS.equals(synStatus)) {
                successNum++;
            } else {
                // A status other than success or fail counts as unsynced but not as failed.
                failNum += SalaryAdjSyncConstants.SYN_FAIL.equals(synStatus) ? 1 : 0;
                unsyncedNum++;
            }
        }
        // For example, details in success, fail and given-up give successNum 1 and unsyncedNum 1,
        // so SYN_PART, with totalnum 3 and failnum 1. No unsynced detail gives SYN_SUCCESS, and
        // unsynced details with no success give SYN_FAIL.
        String synStatus = unsyncedNum == 0 ? SalaryAdjSyncConstants.SYN_SUCCESS
                : successNum == 0 ? SalaryAdjSyncConstants.SYN_FAIL : SalaryAdjSyncConstants.SYN_PART;
        syncRecord.set("totalnum", details.length);
        syncRecord.set("successnum", successNum);
        syncRecord.set("failnum", failNum);
        syncRecord.set("synstatus", synStatus);
        syncHelper.save(syncRecord);
    }
}
