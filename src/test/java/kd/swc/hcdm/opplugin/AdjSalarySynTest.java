/*
 * Runs the three adjustment-sync plug-ins through OperationRunner and then reads the store back to
 * check the results. The in-memory store holds sync batch 10, its details, salary adjustment
 * records 1001 and 1002, and a data rule. The tests check detail statuses, the batch counters and
 * which records reached hsas_salaryadjrecv. Each test builds its JSON with sync and detail and
 * passes it to run. Only the batch org and status, the stored details and the selected entities
 * change from test to test.
 */
package kd.swc.hcdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.runner.OperationRunner;
import kd.bos.runner.OperationRunner.Result;

class AdjSalarySynTest {

    /**
     * Fully qualified plug-in class names; run passes one of them as the "plugin" key.
     */
    private static final String SYNC_OP = "kd.swc.hcdm.opplugin.adjsalarysyn.AdjSalarySynOp";
    private static final String DETAIL_OP = "kd.swc.hcdm.opplugin.adjsalarysyn.AdjSalarySynDetailOp";
    private static final String GIVEUP_OP = "kd.swc.hcdm.opplugin.adjsalarysyn.AdjSalarySynDetailGiveUpOp";
    /**
     * Unlike the validator messages, this text is expected in result.error rather than in
     * result.messages.
     */
    private static final String NO_SCOPE = "您无权操作当前同步批次的数据，请联系系统管理员。";

    /** Sync record 10 of the given org; the data rule allows org 1 only. */
    private static String sync(long org, String synStatus) {
        // The id is fixed at 10 and syntimes starts at 1, so a successful batch push is seen as 2.
        // The counters are not stored here; the tests expect the operation to write them.
        return """
            {"id": 10, "org": {"id": %d, "name": "总部"}, "country": {"id": 86, "name": "中国"},
             "batchnumber": "B001", "synstatus": "%s", "syntimes": 1}""".formatted(org, synStatus);
    }

    /**
     * The employee number is "E" plus the detail id, so detail 102 appears as E102 in messages.
     * The tests treat synstatus "1" as synced and "2" as failed, and status "2" as given up.
     */
    private static String detail(long id, long record, String synStatus, String status) {
        return """
            {"id": %d, "adjsalsyn": {"id": 10}, "salaryadjrecord": {"id": %d}, "person": {"name": "张三"},
             "employee": {"empnumber": "E%d"}, "synstatus": "%s", "status": "%s"}""".formatted(id, record, id, synStatus, status);
    }

    /** Runs the operation with sync record, details, salary adjustment record 1001 and the data rule stored. */
    private static Result run(String entity, String op, String plugin, String sync, String details, String dataEntities)
            throws Exception {
        // Details go into the store, while dataEntities holds only what the operation acts on,
        // which may be a subset. Record 1002 (datastatus -2, no adjfile) and any missing id, such
        // as 9999, are the invalid cases.
        return OperationRunner.run("""
            {"entity": "%s", "operation": "%s", "plugin": "%s",
             "store": {
               "perm_datarule": [{"id": 1, "entitynumber": "hcdm_adjsalsyn", "permitem": "47150e89000000ac",
                                  "field": "org", "op": "=", "value": 1}],
               "hcdm_salaryadjrecord": [{"id": 1001, "adjfile": {"id": 7}, "standarditem": {"id": 3},
                                         "bsed": "2024-01-01", "datastatus": "1"},
                                        {"id": 1002, "datastatus": "-2"}],
               "hcdm_adjsalsyn": [%s],
               "hcdm_adjsalsyndetail": [%s]},
             "dataEntities": [%s]}""".formatted(entity, op, plugin, sync, details, dataEntities));
    }

    /**
     * The first match is taken, so an id that is not stored throws ArrayIndexOutOfBoundsException
     * instead of failing an assertion.
     */
    private static DynamicObject row(String entity, long id) {
        return DataStore.query(entity, new QFilter("id", "=", id).toArray(), null)[0];
    }

    /**
     * All four values are compared as one list, so a failure shows every counter at once.
     */
    private static void assertCounts(String synStatus, int total, int success, int fail) {
        DynamicObject sync = row("hcdm_adjsalsyn", 10);
        assertEquals(List.of(synStatus, total, success, fail), List.of(sync.getString("synstatus"),
            sync.getInt("totalnum"), sync.getInt("successnum"), sync.getInt("failnum")));
    }

    /**
     * Collects the salaryadjrecord id of every received row; an empty list means nothing was
     * pushed.
     */
    private static List<Long> received() {
        return java.util.Arrays.stream(DataStore.query("hsas_salaryadjrecv", null, null))
            .map(r -> r.getLong("salaryadjrecord")).toList();
    }

    @Test
    void pushSyncRecordPushesItsUnsyncedDetails() throws Exception {
        // Detail 101 is failed and pending, 102 is already synced and 103 is failed but given up.
        // Only 101 should be pushed, giving total 3, success 2 (101 and 102) and fail 0, because
        // 103 is not counted as a failure.
        String details = String.join(",", detail(101, 1001, "2", "1"), detail(102, 1001, "1", "1"),
            detail(103, 1001, "2", "2"));
        // The same batch JSON is both stored and selected, so the operation updates stored row 10.
        Result result = run("hcdm_adjsalsyn", "push", SYNC_OP, sync(1, "3"), details, sync(1, "3"));

        assertEquals(List.of(), result.messages);
        assertNull(result.error);
        assertEquals("1", row("hcdm_adjsalsyndetail", 101).getString("synstatus"));
        assertEquals("2", row("hcdm_adjsalsyndetail", 103).getString("synstatus"));
        assertCounts("1", 3, 2, 0);
        assertEquals(2, row("hcdm_adjsalsyn", 10).getInt("syntimes"));
        assertEquals(List.of(1001L), received());
        assertEquals(7L, DataStore.query("hsas_salaryadjrecv", null, null)[0].getLong("adjfile"));
    }

    @Test
    void pushDetailsFailsThoseWithoutValidRecord() throws Exception {
        // Detail 101 points to valid record 1001, 102 to the absent 9999 and 103 to the discarded
        // 1002. Detail 104 is stored already synced but not selected. The expected counts are
        // total 4, success 2 (101 and 104) and fail 2, with batch status "3".
        String failed = String.join(",", detail(101, 1001, "2", "1"), detail(102, 9999, "2", "1"),
            detail(103, 1002, "2", "1"));
        Result result = run("hcdm_adjsalsyndetail", "push", DETAIL_OP, sync(1, "2"),
            failed + "," + detail(104, 1001, "1", "1"), failed);

        assertEquals(List.of(), result.messages);
        assertEquals("1", row("hcdm_adjsalsyndetail", 101).getString("synstatus"));
        for (long id : new long[]{102, 103}) {
            DynamicObject detail = row("hcdm_adjsalsyndetail", id);
            assertEquals("2", detail.getString("synstatus"));
            assertEquals("定调薪记录不存在或已废弃。", detail.getString("errormsg"));
        }
        assertCounts("3", 4, 2, 2);
        assertEquals(List.of(1001L), received());
    }

    @Test
    void givingUpLastFailedDetailLeavesRecordSynced() throws Exception {
        // Gives up 101 in batch 10 and 201 in batch 20 in one run, so each batch must get its own
        // counters. Batch 10 then has total 2, success 1 and fail 0; batch 20 keeps 202 failed, so
        // its failnum is 1.
        String failed = detail(101, 1001, "2", "1");
        // 同步记录20的两条失败明细放弃一条
        String[] other = {detail(201, 1001, "2", "1").replace("{\"id\": 10}", "{\"id\": 20}"),
            detail(202, 1001, "2", "1").replace("{\"id\": 10}", "{\"id\": 20}")};
        // Batch 20 is stored with only an id and an org of 1, which is inside the data rule.
        Result result = run("hcdm_adjsalsyndetail", "giveup", GIVEUP_OP, sync(1, "3") + ", {\"id\": 20, \"org\": 1}",
            String.join(",", failed, detail(102, 1001, "1", "1"), other[0], other[1]), failed + "," + other[0]);

        assertNull(result.error);
        assertEquals("2", row("hcdm_adjsalsyndetail", 101).getString("status"));
        assertCounts("1", 2, 1, 0);
        assertEquals(1, row("hcdm_adjsalsyn", 20).getInt("failnum"));
        assertEquals(List.of(), received());
    }

    @Test
    void recordOutsideDataRuleIsRefused() throws Exception {
        String failed = detail(101, 1001, "2", "1");
        // Org 2 is outside the data rule. The batch push reports a message naming the org and
        // country.
        Result result = run("hcdm_adjsalsyn", "push", SYNC_OP, sync(2, "2"), failed, sync(2, "2"));
        assertEquals(List.of("[Error] 你没有总部-中国定调薪同步数据的操作权限。"), result.messages);

        // The detail push of the same batch ends with result.error instead, and the detail stays
        // failed.
        result = run("hcdm_adjsalsyndetail", "push", DETAIL_OP, sync(2, "2"), failed, failed);
        assertEquals(NO_SCOPE, result.error);
        assertEquals("2", row("hcdm_adjsalsyndetail", 101).getString("synstatus"));
        assertEquals(List.of(), received());
    }

    @Test
    void validatorsRefuseWhatCannotBePushedOrGivenUp() throws Exception {
        String synced = detail(102, 1001, "1", "1");
        String givenUp = detail(103, 1001, "2", "2");
        String details = synced + "," + givenUp;

        // A batch whose details are all synced or given up is refused, and syntimes stays at 1.
        Result result = run("hcdm_adjsalsyn", "push", SYNC_OP, sync(1, "1"), details, sync(1, "1"));
        assertEquals(List.of("[Error] 同步批次“B001”没有未同步的明细，无需重新推送。"), result.messages);
        assertEquals(1, row("hcdm_adjsalsyn", 10).getInt("syntimes"));

        // One message per refused detail is expected, in the order the details are given.
        result = run("hcdm_adjsalsyndetail", "push", DETAIL_OP, sync(1, "3"), details, details);
        assertEquals(List.of("[Error] 张三（E102）：只有同步失败且未放弃的明细才能重新推送。",
            "[Error] 张三（E103）：只有同步失败且未放弃的明细才能重新推送。"), result.messages);

        result = run("hcdm_adjsalsyndetail", "giveup", GIVEUP_OP, sync(1, "3"), details, details);
        assertEquals(List.of("[Error] 张三（E102）：只有同步失败且未放弃的明细才能放弃。",
            "[Error] 张三（E103）：只有同步失败且未放弃的明细才能放弃。"), result.messages);
        // Status stays "1", so the refused give-up wrote nothing.
        assertEquals("1", row("hcdm_adjsalsyndetail", 102).getString("status"));
        assertEquals(List.of(), received());
    }
}
