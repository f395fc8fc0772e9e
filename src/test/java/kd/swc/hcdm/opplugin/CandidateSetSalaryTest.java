/*
 * Runs the candidate salary-setting operations through OperationRunner. Each test starts from
 * application CS001, which passes every check, and breaks one piece at a time to get one
 * validation message. The default store links onboarding 30 to employment 40, structure 50 to
 * system 60 and item 70, and item 70 to standard 80. The default bill has one person row and one
 * detail row. Expected messages carry the severity tag and the bill number, and the tests expect
 * result.rows to hold only the bills that passed.
 */
package kd.swc.hcdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.OperationRunner;
import kd.bos.runner.OperationRunner.Result;

class CandidateSetSalaryTest {

    /**
     * Starts with a comma because it follows the last default store table. The test at
     * submitNeedsDeployedWorkflow shows that submit needs it.
     */
    private static final String WF_DEPLOYED = ", \"wf_procdef\": [{\"entitynumber\": \"hcdm_singlecandsetsalappl\", \"deployed\": true}]";

    /**
     * Runs the operation on a complete application CS001 and its stored data. Each extra part is appended to the
     * store, the header, the person row or the detail row; a key given again there replaces the default.
     */
    private static Result run(String op, String store, String head, String person, String rec) throws Exception {
        // The values are formatted in the order op, store, detail, person, head, which differs
        // from the parameter order. Each extra part must be empty or start with a comma, because
        // it follows the last default key at its place. Passing persetsalrec in person replaces
        // the whole detail list.
        return OperationRunner.run("""
            {"entity": "hcdm_singlecandsetsalappl", "operation": "%s",
             "plugin": "kd.swc.hcdm.opplugin.candidatesetsalappl.CandidateSetSalaryApplWFOp",
             "store": {"hom_onbrdinfo": [{"id": 30, "depemp": {"id": 40}, "effectdate": "2024-01-01", "enrollstatus": "2"}],
              "hcdm_salarystructure": [{"id": 50, "createorg": {"id": 10}, "country": {"id": 20}}],
              "hcdm_stdscm": [{"id": 60, "salarystructure": {"id": 50}, "status": "C", "enable": "1",
               "entryentity": [{"salstructurent": 50, "standarditem": 70, "excesscontrol": "2", "ismatchgraderank": "1"}]}],
              "hcdm_salarystandard": [{"id": 80, "entryentity": [{"standarditem": 70, "userank": true}]}]%s},
             "dataEntities": [{"id": 1, "billno": "CS001", "billstatus": "A", "org": {"id": 10}, "country": {"id": 20},
              "salaryadjrsn": {"id": 90}, "candsetsalperson": [{"candidate": {"id": 5, "name": "张三", "number": "C5"},
               "onbrdinfo": 30, "name": "张三", "employeeno": "E5", "depcytype": {"id": 1}, "adminorg": {"id": 1}, "empgroup": {"id": 1},
               "salarystructure": {"id": 50, "name": "标准结构", "country": {"id": 20}},
               "stdscmvid": {"id": 60, "name": "标准体系", "firstbsed": "2023-01-01"}, "setsalaryeffdt": "2024-02-01",
               "persetsalrec": [%s]%s}]%s}]}""".formatted(op, store, rec(rec), person, head));
    }

    /**
     * itembsed equals the person's setsalaryeffdt of 2024-02-01, so the default row passes the
     * date checks. Grade and rank are both set, which the system entry requires.
     */
    private static String rec(String extra) {
        return """
            {"seq": 1, "standarditem": {"id": 70, "name": "基本工资"}, "frequency": {"id": 1}, "amount": 5000, "currency": {"id": 1},
             "salarystd": {"id": 80}, "salarel": "1", "grade": 1, "rank": 1, "itembsed": "2024-02-01"%s}""".formatted(extra);
    }

    /**
     * Every file shares boid 300 and employment 40, so any file id matches the candidate. Org and
     * end date vary to decide between matching and conflicting, and the file number is "F" plus
     * the id.
     */
    private static String file(long id, long org, String bsled) {
        return """
            {"id": %d, "boid": 300, "number": "F%d", "iscurrentversion": true, "depemp": {"id": 40}, "org": {"id": %d},
             "country": {"id": 20}, "stdscm": {"id": 60}, "bsed": "2023-01-01", "bsled": "%s"}""".formatted(id, id, org, bsled);
    }

    @Test
    void saveStoresCompleteApplication() throws Exception {
        // This is the baseline: with nothing changed, there are no messages and the bill stays in
        // draft "A".
        Result result = run("save", "", "", "", "");
        assertEquals(List.of(), result.messages);
        assertEquals(1, result.rows.length);
        assertEquals("A", result.rows[0].getString("billstatus"));
    }

    @Test
    void billWithoutPersonRowDoesNotStopTheBatch() throws Exception {
        // The head part closes bill 1 and opens bill CS002 with an empty person list; the
        // template's closing brace ends it. Both bills are expected back with no message.
        Result result = run("save", "", "}, {\"id\": 2, \"billno\": \"CS002\", \"billstatus\": \"A\", \"org\": {\"id\": 10}, "
            + "\"country\": {\"id\": 20}, \"salaryadjrsn\": {\"id\": 90}, \"candsetsalperson\": []", "", "");
        assertEquals(List.of(), result.messages);
        assertEquals(2, result.rows.length);
    }

    @Test
    void submitNeedsDeployedWorkflow() throws Exception {
        // No store and no workflow: each bill gets its own message and none is returned.
        Result result = OperationRunner.run("""
            {"entity": "hcdm_singlecandsetsalappl", "operation": "submit",
             "plugin": "kd.swc.hcdm.opplugin.candidatesetsalappl.CandidateSetSalaryApplWFOp",
             "dataEntities": [{"id": 1, "billno": "CS001"}, {"id": 2, "billno": "CS002"}]}""");
        assertEquals(List.of("[Error] CS001：工作流未配置，无法提交。", "[Error] CS002：工作流未配置，无法提交。"), result.messages);
        assertEquals(0, result.rows.length);

        result = run("submit", WF_DEPLOYED, "", "", "");
        assertEquals(List.of(), result.messages);
        assertEquals("B", result.rows[0].getString("billstatus"));
    }

    @Test
    void submitEffectOnlyFromDraft() throws Exception {
        // Overriding billstatus with "G" is refused; only "A" may submit and take effect, and the
        // bill then ends at "C".
        Result result = run("submiteffect", "", ", \"billstatus\": \"G\"", "", "");
        assertEquals(List.of("[Error] CS001：只有暂存的数据可提交并生效。"), result.messages);
        assertEquals(0, result.rows.length);

        result = run("submiteffect", "", "", "", "");
        assertEquals(List.of(), result.messages);
        assertEquals("C", result.rows[0].getString("billstatus"));
    }

    @Test
    void workflowValidationSavesBill() throws Exception {
        Result result = run("donothing_wfvalidate", "", "", "", "");
        assertEquals(List.of(), result.messages);
        assertEquals(1, result.rows.length);
    }

    @Test
    void refreshFillsEmploymentOfDraftsOnly() throws Exception {
        // Refresh uses another entity and plug-in. Bills in "A" and "G" are refreshed and "B" is
        // refused, so rows[1] is bill 3, which gets depemp 40 from onboarding 30.
        Result result = OperationRunner.run("""
            {"entity": "hcdm_candsetsalappl", "operation": "refresh",
             "plugin": "kd.swc.hcdm.opplugin.candidatesetsalappl.CandSetSalApplRefreshOp",
             "store": {"hom_onbrdinfo": [{"id": 30, "depemp": {"id": 40}}]},
             "dataEntities": [{"id": 1, "billno": "CS001", "billstatus": "A", "candsetsalperson": [{"onbrdinfo": 30}]},
              {"id": 2, "billno": "CS002", "billstatus": "B", "candsetsalperson": [{"onbrdinfo": 30}]},
              {"id": 3, "billno": "CS003", "billstatus": "G", "candsetsalperson": [{"onbrdinfo": 30}]}]}""");
        assertEquals(List.of("[Error] CS002：只有暂存或待重新提交的单据允许刷新。"), result.messages);
        assertEquals(2, result.rows.length);
        assertEquals(3L, result.rows[1].getLong("id"));
        assertEquals(40L, result.rows[1].getDynamicObjectCollection("candsetsalperson").get(0).getLong("depemp.id"));
    }

    @Test
    void candidateNeedsOnboardingAndNoOtherApplication() throws Exception {
        // Stored application 2 has the same candidate 5, which is a FatalError.
        Result result = run("save", ", \"hcdm_candsetsalappl\": [{\"id\": 2, \"candsetsalperson\": [{\"candidate\": {\"id\": 5, \"name\": \"张三\"}}]}]", "", "", "");
        assertEquals(List.of("[FatalError] CS001：候选人张三已存在候选人定薪申请单，无法新建。"), result.messages);

        // The store key given again replaces the whole default onboarding table, so onboarding 30
        // now has only enrollstatus "3".
        result = run("save", ", \"hom_onbrdinfo\": [{\"id\": 30, \"enrollstatus\": \"3\"}]", "", "", "");
        assertEquals(List.of("[Error] CS001：候选人张三已终止入职，无法定薪。"), result.messages);

        // Onboarding 31 is not stored.
        result = run("save", "", "", ", \"onbrdinfo\": 31", "");
        assertEquals(List.of("[Error] CS001：候选人张三的入职单不存在，无法定薪。"), result.messages);
    }

    @Test
    void employeeWithApprovalBillOrRecordsIsRefused() throws Exception {
        // The approval bill's file has employment 40, the same as onboarding 30, which links it to
        // the candidate. Bill status "B" is refused and "E" is accepted.
        String person = ", \"hcdm_adjapprperson\": [{\"id\": 1, \"adjapprbill\": {\"id\": 7}, \"adjfile\": {\"id\": 300, \"depemp\": {\"id\": 40}}}]";
        Result result = run("save", person + ", \"hcdm_adjapprbill\": [{\"id\": 7, \"billstatus\": \"B\"}]", "", "", "");
        assertEquals(List.of("[Error] CS001：E5张三已存在员工定调薪申请单，无法创建候选人定薪申请单。"), result.messages);
        result = run("save", person + ", \"hcdm_adjapprbill\": [{\"id\": 7, \"billstatus\": \"E\"}]", "", "", "");
        assertEquals(List.of(), result.messages);

        // A record on file 300 with datastatus "1" is refused, while "-2" is accepted.
        String records = ", \"hcdm_adjfileinfo\": [{\"id\": 300, \"boid\": 300, \"depemp\": {\"id\": 40}}], \"hcdm_salaryadjrecord\": ";
        result = run("save", records + "[{\"id\": 1, \"adjfile\": {\"id\": 300}, \"datastatus\": \"1\"}]", "", "", "");
        assertEquals(List.of("[Error] CS001：E5张三已存在定调薪记录，无法创建候选人定薪申请单。"), result.messages);
        result = run("save", records + "[{\"id\": 1, \"adjfile\": {\"id\": 300}, \"datastatus\": \"-2\"}]", "", "", "");
        assertEquals(List.of(), result.messages);
    }

    @Test
    void requiredFieldsAndRepeatedItem() throws Exception {
        // The four blanks give four FatalErrors in order: head, person, then detail. Save does not
        // report the blank item effective date.
        Result result = run("save", "", ", \"salaryadjrsn\": null", ", \"stdscmvid\": null, \"setsalaryeffdt\": null",
            ", \"currency\": null, \"itembsed\": null");
        assertEquals(List.of("[FatalError] CS001：请填写“定薪类型”。", "[FatalError] CS001：请填写“薪酬体系”。",
            "[FatalError] CS001：请填写“默认定薪生效日期”。", "[FatalError] CS001：请填写“定薪明细信息”第1行：定薪币种。"), result.messages);

        // Submit-and-effect reports the same blank item effective date that save let through.
        result = run("submiteffect", "", "", "", ", \"itembsed\": null");
        assertEquals(List.of("[FatalError] CS001：请填写“定薪明细信息”第1行：生效日期。"), result.messages);

        // Rows seq 1 and seq 2 both use item 70, so the bill is refused as a whole.
        result = run("save", "", "", ", \"persetsalrec\": [" + rec("") + "," + rec(", \"seq\": 2") + "]", "");
        assertEquals(List.of("[Error] CS001：申请单中的同一个候选人存在相同的定调薪项目。"), result.messages);
    }

    @Test
    void structureAndSystemMustFitOrgCountryAndDataRule() throws Exception {
        // The structure's country 21 differs from the bill's country 20.
        Result result = run("save", "", "", ", \"salarystructure\": {\"id\": 50, \"country\": {\"id\": 21}}", "");
        assertEquals(List.of("[Error] CS001：申请单中薪酬管理属地和薪酬结构不匹配。"), result.messages);

        // Structure 50 is created by org 11 while the bill's org is 10. Only with isglobalshare
        // true does it pass the data-range check.
        String otherOrg = ", \"hcdm_salarystructure\": [{\"id\": 50, \"createorg\": {\"id\": 11}, \"isglobalshare\": %s}]";
        result = run("save", otherOrg.formatted("false"), "", "", "");
        assertEquals(List.of("[FatalError] CS001：没有“候选人定薪申请”页面“薪酬结构”数据范围权限。"), result.messages);
        result = run("save", otherOrg.formatted("true"), "", "", "");
        assertEquals(List.of(), result.messages);

        // System 60 now belongs to structure 51, not to the person's 50.
        result = run("save", ", \"hcdm_stdscm\": [{\"id\": 60, \"salarystructure\": {\"id\": 51}}]", "", "", "");
        assertEquals(List.of("[FatalError] CS001：薪酬体系“标准体系”不属于薪酬结构“标准结构”。"), result.messages);

        // A data rule on stdscmvid allowing only id 61 excludes system 60.
        result = run("save", ", \"perm_datarule\": [{\"id\": 1, \"entitynumber\": \"hcdm_singlecandsetsalappl\", "
            + "\"bdprop\": \"stdscmvid\", \"field\": \"id\", \"op\": \"=\", \"value\": 61}]", "", "", "");
        assertEquals(List.of("[FatalError] CS001：薪酬体系数据不可用，或无薪酬体系数据权限。"), result.messages);
    }

    @Test
    void amountGradeAndRankFollowTheSystem() throws Exception {
        // With the system entry's excesscontrol "2", a detail with overstandardtype "2" is refused
        // as over standard.
        Result result = run("save", "", "", "", ", \"overstandardtype\": \"2\"");
        assertEquals(List.of("[Error] CS001：工号“E5”候选人姓名“张三”的定调薪项目基本工资的金额超标准，请调整。"), result.messages);

        // ismatchgraderank "1" together with userank true requires both grade and rank.
        result = run("save", "", "", "", ", \"grade\": null, \"rank\": null");
        assertEquals(List.of("[FatalError] CS001：请填写“定薪明细信息”第1行：薪等。",
            "[FatalError] CS001：请填写“定薪明细信息”第1行：薪档。"), result.messages);
        // userank false drops the rank requirement, leaving only grade.
        result = run("save", ", \"hcdm_salarystandard\": [{\"id\": 80, \"entryentity\": [{\"standarditem\": 70, \"userank\": false}]}]",
            "", "", ", \"grade\": null, \"rank\": null");
        assertEquals(List.of("[FatalError] CS001：请填写“定薪明细信息”第1行：薪等。"), result.messages);
    }

    @Test
    void matchedFileIsSetAndConflictingFileRefused() throws Exception {
        // A file of the bill's org 10 that is still open gets set on the person as salaryadjfile,
        // by its boid 300.
        Result result = run("save", ", \"hcdm_adjfileinfo\": [" + file(301, 10, "2999-12-31") + "]", "", "", "");
        assertEquals(List.of(), result.messages);
        assertEquals(300L, result.rows[0].getDynamicObjectCollection("candsetsalperson").get(0).getLong("salaryadjfile.id"));

        // Two matching files are refused, and both numbers are listed.
        result = run("save", ", \"hcdm_adjfileinfo\": [" + file(301, 10, "2999-12-31") + "," + file(302, 10, "2999-12-31") + "]", "", "", "");
        assertEquals(List.of("[Error] CS001：候选人张三匹配到多个定调薪档案（F301、F302），请核实后再试。"), result.messages);

        // A file of org 11 that covers the default date conflicts. Only the prefix is checked
        // because the message continues.
        result = run("save", ", \"hcdm_adjfileinfo\": [" + file(301, 11, "2999-12-31") + "]", "", "", "");
        assertEquals(1, result.messages.size());
        assertTrue(result.messages.get(0).startsWith("[Error] CS001：张三（C5）已存在定调薪档案F301且生失效日期为2023-01-01至2999-12-31，"));
        // The same file ending 2024-01-31, before the date 2024-02-01, no longer conflicts.
        result = run("save", ", \"hcdm_adjfileinfo\": [" + file(301, 11, "2024-01-31") + "]", "", "", "");
        assertEquals(List.of(), result.messages);
    }

    @Test
    void effectiveDatesAreChecked() throws Exception {
        // The system starts 2024-03-01, after the default date 2024-02-01. Only this one message
        // is expected, although the item date is also earlier.
        Result result = run("save", "", "", ", \"stdscmvid\": {\"id\": 60, \"firstbsed\": \"2024-03-01\"}", ", \"itembsed\": \"2024-01-15\"");
        assertEquals(List.of("[Error] CS001：默认定薪生效日期2024-02-01不能早于薪酬体系的生效日期2024-03-01。"), result.messages);

        // Both date errors of the same row are reported together, in this order.
        result = run("save", "", "", "", ", \"itembsed\": \"2024-01-15\", \"itembsled\": \"2024-01-10\"");
        assertEquals(List.of("[Error] CS001：“定薪明细信息”第1行：生效日期2024-01-15不能早于默认定薪生效日期2024-02-01。",
            "[Error] CS001：“定薪明细信息”第1行：失效日期2024-01-10不能早于生效日期2024-01-15。"), result.messages);
    }
}
