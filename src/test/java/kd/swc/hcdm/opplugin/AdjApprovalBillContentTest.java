/*
 * Runs AdjApprovalOp through OperationRunner and checks the messages, questions, rows and
 * billstatus that save, submit and donothing_submiteffect produce. Each test starts from a bill, a
 * detail row and a file that pass, then overrides single fields through merge so that one rule
 * fires at a time. Extra store tables and page variables are added as raw JSON fragments.
 */
package kd.swc.hcdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.runner.OperationRunner;

class AdjApprovalBillContentTest {

    /**
     * Baseline bill: a reason with attributiontype "2", a scheme with isapprwf true so that submit
     * is the matching operation, and totalperson 1 so that the no-persons check stays quiet.
     */
    private static final String BILL = """
        {"id": 1, "billno": "B001", "billname": "调薪单", "billstatus": "A", "isdraft": false, "country": 9,
         "salaryadjrsn": {"id": 2, "attributiontype": "2"}, "salaryadjscm": {"id": 3, "isapprwf": true}, "totalperson": 1}""";

    private static final String ROW = """
        {"id": 21, "seq": 1, "standarditem": {"id": 31, "name": "基本工资"}, "salarystd": {"id": 41, "currency": 1},
         "salargrel": "G1", "currency": 1, "salbsed": "2024-01-01", "salbsled": "2999-12-31"}""";

    /** The file and employment that the persons point at, valid over the rows' dates. */
    private static final String FILE = """
        "hcdm_adjfileinfo": [{"id": 300, "boid": 300, "number": "F01", "status": "C", "enable": "1", "iscurrentversion": true,
          "datastatus": "1", "bsed": "2020-01-01", "bsled": "2999-12-31", "empposorgrel": 400, "depemp": 500}],
        "hrpi_empposorgrel": [{"id": 400, "datastatus": "1"}]""";

    /**
     * Key of the over-standard question. The runner reports a question as key, title and text
     * joined by " | ", and a confirm result stored under this key answers it.
     */
    private static final String OVER_STANDARD = "AdjApprovalSaveValidator.checkIsOverStandard";

    @Test
    void operationsPassACleanBill() throws Exception {
        String persons = person(11, "张三", row("{}"));
        // Save leaves billstatus at "A" while submit moves it to "B". With isapprwf turned off,
        // the effect operation passes, and the test expects no rows back.
        OperationRunner.Result saved = run("save", "{}", persons, "", "");
        assertEquals(List.of(), saved.messages);
        assertEquals("A", saved.rows[0].getString("billstatus"));

        OperationRunner.Result submitted = run("submit", "{}", persons, "", "");
        assertEquals(List.of(), submitted.messages);
        assertNull(submitted.interaction);
        assertEquals("B", submitted.rows[0].getString("billstatus"));

        OperationRunner.Result effected = run("donothing_submiteffect", "{\"salaryadjscm\": {\"id\": 3, \"isapprwf\": false}}",
            persons, "", "");
        assertEquals(List.of(), effected.messages);
        assertEquals(0, effected.rows.length);
    }

    @Test
    void billNameMustBeFilledAndFree() throws Exception {
        // A different bill, id 2, already holding the name makes submit and the effect operation
        // fail. A stored row with the bill's own id 1 is not counted as a clash.
        String other = ", \"hcdm_adjapprbill\": [{\"id\": 2, \"billname\": \"调薪单\"}]";
        assertEquals(List.of("[Error] B001：“单据名称” 值 “调薪单” 已存在，请输入其他值。"),
            run("submit", "{}", "", other, "").messages);
        assertEquals(List.of("[Error] B001：“单据名称” 值 “调薪单” 已存在，请输入其他值。"),
            run("donothing_submiteffect", "{\"salaryadjscm\": {\"id\": 3, \"isapprwf\": false}}", "", other, "").messages);

        OperationRunner.Result own = run("submit", "{}", "", ", \"hcdm_adjapprbill\": [{\"id\": 1, \"billname\": \"调薪单\"}]", "");
        assertEquals(List.of(), own.messages);
        assertEquals("B", own.rows[0].getString("billstatus"));

        // A name made of one space is reported as the empty value already existing.
        assertEquals(List.of("[Error] B001：“单据名称” 空值已存在，请输入其他值。"),
            run("submit", "{\"billname\": \" \"}", "", "", "").messages);
        // 保存不校验单据名称
        assertEquals(List.of(), run("save", "{}", "", other, "").messages);
    }

    @Test
    void countryFieldsMustBeFilled() throws Exception {
        // The country demands exctable, exchangeratedate and salaryadjscm. The bill already has a
        // scheme, so only the other two are listed, by caption and joined with "、".
        String country = ", \"bd_country\": [{\"id\": 9, \"mustinputfields\": \"exctable,exchangeratedate,salaryadjscm\"}]";
        OperationRunner.Result result = run("save", "{\"totalperson\": 0}", "", country, "");
        // 国家必录字段未填时不再做其他校验
        assertEquals(List.of("[Error] B001：请填写：汇率表、汇率日期。"), result.messages);
        assertEquals(0, result.rows.length);

        assertEquals(List.of(), run("save", "{\"exctable\": 5, \"exchangeratedate\": \"2024-01-01\"}", "", country, "").messages);
    }

    @Test
    void operationMustMatchTheScheme() throws Exception {
        // Submit needs a scheme with isapprwf true, and the effect operation needs isapprwf false.
        // With no scheme, the effect operation is refused with its own message.
        assertEquals(List.of("[Error] B001：定调薪方案中申请单审批配置未启用审批流，则需点击提交并生效按钮进行审批。"),
            run("submit", "{\"salaryadjscm\": {\"id\": 3, \"isapprwf\": false}}", "", "", "").messages);
        assertEquals(List.of("[Error] B001：定调薪方案中申请单审批配置为启用审批流，则需点击提交按钮触发审批流。"),
            run("donothing_submiteffect", "{}", "", "", "").messages);
        assertEquals(List.of("[Error] B001：若未选择定调薪方案，则将触发审批流程，需点击“提交”按钮。"),
            run("donothing_submiteffect", "{\"salaryadjscm\": null}", "", "", "").messages);
        // 定薪单据不对照方案
        assertEquals(List.of(), run("donothing_submiteffect",
            "{\"salaryadjscm\": null, \"salaryadjrsn\": {\"id\": 2, \"attributiontype\": \"1\"}}", "", "", "").messages);
    }

    @Test
    void billNeedsPersons() throws Exception {
        // The message names the bill by billname and falls back to the caption “单据名称” when the
        // name is empty. It says 定薪 for attributiontype "1" and 调薪 for "2".
        assertEquals(List.of("[FatalError] B001：“调薪单”中无调薪人员。"), run("save", "{\"totalperson\": 0}", "", "", "").messages);
        assertEquals(List.of("[FatalError] B001：“单据名称”中无定薪人员。"), run("save",
            "{\"totalperson\": 0, \"billname\": \"\", \"salaryadjrsn\": {\"id\": 2, \"attributiontype\": \"1\"}}", "", "", "").messages);
    }

    @Test
    void detailRowsNeedTheirFields() throws Exception {
        // Field config 7 makes actualamount must-input and currency optional. Save therefore
        // reports only 金额, even though currency, item and date are also null.
        String store = """
            , "hcdm_adjfieldcfg": [{"id": 7, "entryentity": [{"adjdetailfield": {"fieldnumber": "actualamount", "mustinput": "1"}},
                {"adjdetailfield": {"fieldnumber": "currency", "mustinput": "0"}}]}]""";
        String persons = person(11, "张三", row("{\"currency\": null, \"standarditem\": null, \"salbsed\": null}"));
        assertEquals(List.of("[FatalError] B001：请填写调薪明细信息中张三（E11）的“金额”字段。"),
            run("save", "{\"adjfieldcfg\": 7}", persons, store, "").messages);
        // The effect operation also demands the item and then the effective date after 金额, while
        // currency stays optional.
        assertEquals(List.of("[FatalError] B001：请填写调薪明细信息中张三（E11）的“金额”字段。",
                "[FatalError] B001：请填写调薪明细信息中张三（E11）的“定调薪项目”字段。",
                "[FatalError] B001：请填写调薪明细信息中张三（E11）的“生效日期”字段。"),
            run("donothing_submiteffect", "{\"adjfieldcfg\": 7, \"salaryadjscm\": {\"id\": 3, \"isapprwf\": false}}",
                persons, store, "").messages);

        // 匹配薪等薪档时必填薪等；标准表的项目启用薪档时还必填薪档
        String gradeRank = "\"ismatchgraderank\": \"1\", \"calctype\": \"1\", \"standarditem\": {\"id\": 32, \"name\": \"岗位工资\"}";
        // Both persons need 薪等. Only 张三 also needs 薪档, because his standard 42 has userank true
        // for item 32, while 李四 keeps standard 41, where userank is false.
        persons = person(11, "张三", row("{" + gradeRank + ", \"salarystd\": {\"id\": 42}}")) + ","
            + person(12, "李四", row("{" + gradeRank + ", \"id\": 22}"));
        store = ", \"hcdm_salarystandard\": [{\"id\": 42, \"entryentity\": [{\"standarditem\": 32, \"userank\": true}]},"
            + " {\"id\": 41, \"entryentity\": [{\"standarditem\": 32, \"userank\": false}]}]";
        assertEquals(List.of("[FatalError] B001：请填写调薪明细信息中张三（E11）的“薪等”字段。",
                "[FatalError] B001：请填写调薪明细信息中张三（E11）的“薪档”字段。",
                "[FatalError] B001：请填写调薪明细信息中李四（E12）的“薪等”字段。"),
            run("save", "{}", persons, store, "").messages);
    }

    @Test
    void amountOverTheStandard() throws Exception {
        // excesscontrol "2" refuses an over-standard amount outright, with a fatal error naming
        // the person, the number and the item.
        String forbidden = person(11, "张三", row("{\"excesscontrol\": \"2\", \"overstandardtype\": \"2\"}"));
        assertEquals(List.of("[FatalError] B001：张三（E11）：基本工资的金额超标准，请调整。"),
            run("save", "{}", forbidden, "", "").messages);

        // 明细行按序号排列
        String allowed = person(11, "张三", row("{\"id\": 22, \"seq\": 2, \"excesscontrol\": \"1\", \"overstandardtype\": \"1\", "
            + "\"standarditem\": {\"id\": 32, \"name\": \"岗位工资\"}}") + ","
            + row("{\"excesscontrol\": \"1\", \"overstandardtype\": \"2\"}"));
        // With excesscontrol "1" the save asks instead, giving no messages and no rows. The seq 2
        // 岗位工资 row is supplied first yet is listed second, and the lines are joined by <br/>.
        OperationRunner.Result asked = run("save", "{}", allowed, "", "");
        assertEquals(List.of(), asked.messages);
        assertEquals(OVER_STANDARD + " | 定调薪项目已超标准，是否继续？ | 张三（E11）：基本工资的金额超标准。<br/>张三（E11）：岗位工资的金额超标准。",
            asked.interaction);
        assertEquals(0, asked.rows.length);

        // The answer is passed as interactionconfirmresult, a JSON string that maps the key to
        // "true". The same save then completes with one row.
        OperationRunner.Result answered = run("save", "{}", allowed, "",
            "\"interactionconfirmresult\": \"{\\\"" + OVER_STANDARD + "\\\": \\\"true\\\"}\"");
        assertNull(answered.interaction);
        assertEquals(List.of(), answered.messages);
        assertEquals(1, answered.rows.length);
    }

    @Test
    void repeatedItemAndEndBeforeStart() throws Exception {
        // Two rows of item 31 for the same person give one message, which names file F01 and the
        // item.
        String repeated = person(11, "张三", row("{}") + "," + row("{\"id\": 22, \"seq\": 2}"));
        assertEquals(List.of("[FatalError] B001：档案F01:定调薪项目基本工资重复，请调整。"), run("save", "{}", repeated, "", "").messages);

        // The message prints both dates, with the person's number E11 after the literal 工号.
        String inverted = person(11, "张三", row("{\"salbsed\": \"2024-05-01\", \"salbsled\": \"2024-04-30\"}"));
        assertEquals(List.of("[FatalError] B001：工号（E11）：定调薪生效日期（2024-05-01）不能大于失效日期（2024-04-30）。"),
            run("save", "{}", inverted, "", "").messages);
    }

    @Test
    void statusAndViewPickTheChecks() throws Exception {
        String country = ", \"bd_country\": [{\"id\": 9, \"mustinputfields\": \"exctable\"}]";
        // 列表提交不校验国家必录字段和人员
        OperationRunner.Result listed = run("submit", "{\"totalperson\": 0}", "", country, "\"listpageflag\": \"true\"");
        assertEquals(List.of(), listed.messages);
        assertEquals("B", listed.rows[0].getString("billstatus"));
        // 列表提交仅校验非草稿单据
        String noWf = "\"salaryadjscm\": {\"id\": 3, \"isapprwf\": false}";
        // The scheme rule from operationMustMatchTheScheme still fires for a non-draft bill
        // submitted from the list.
        assertEquals(List.of("[Error] B001：定调薪方案中申请单审批配置未启用审批流，则需点击提交并生效按钮进行审批。"),
            run("submit", "{" + noWf + "}", "", "", "\"listpageflag\": \"true\"").messages);
        assertEquals(List.of(), run("submit", "{\"isdraft\": true, " + noWf + "}", "", "", "\"listpageflag\": \"true\"").messages);
        // 已提交单据仅在审批页面保存时校验明细
        String inverted = person(11, "张三", row("{\"salbsed\": \"2024-05-01\", \"salbsled\": \"2024-04-30\"}"));
        // Both saves lack the exctable that the country demands, yet neither reports it. The
        // approval page brings back only the date error.
        assertEquals(List.of(), run("save", "{\"billstatus\": \"B\"}", inverted, country, "").messages);
        assertEquals(List.of("[FatalError] B001：工号（E11）：定调薪生效日期（2024-05-01）不能大于失效日期（2024-04-30）。"),
            run("save", "{\"billstatus\": \"B\"}", inverted, country, "\"approvewfpageflag\": \"true\"").messages);
    }

    /**
     * billChanges is merged over BILL. A non-empty store must begin with a comma because it
     * follows FILE inside the store object, and variables is the inside of a JSON object.
     */
    private static OperationRunner.Result run(String operation, String billChanges, String persons, String store,
            String variables) throws Exception {
        return OperationRunner.run("""
            {"entity": "hcdm_adjapprbill", "operation": "%s", "plugin": "kd.swc.hcdm.opplugin.salaryadjfile.AdjApprovalOp",
             "variables": {%s}, "store": {"hcdm_adjapprperson": [%s], %s %s}, "dataEntities": [%s]}"""
            .formatted(operation, variables, persons, FILE, store, merge(BILL, billChanges)));
    }

    /**
     * Builds a stored person of bill 1 on file 300, numbered "E" plus the id, so id 11 gives the
     * E11 seen in the messages.
     */
    private static String person(long id, String name, String rows) {
        return """
            {"id": %d, "adjapprbill": 1, "name": "%s", "number": "E%d",
             "adjfile": {"id": 300, "number": "F01", "depemp": 500}, "entryentity": [%s]}""".formatted(id, name, id, rows);
    }

    private static String row(String changes) {
        return merge(ROW, changes);
    }

    /**
     * Only top-level keys are replaced. A nested object such as salaryadjscm is replaced whole, so
     * an override restates every field it keeps, as the isapprwf overrides restate id 3.
     */
    private static String merge(String base, String changes) {
        JsonObject object = JsonParser.parseString(base).getAsJsonObject();
        JsonParser.parseString(changes).getAsJsonObject().entrySet().forEach(e -> object.add(e.getKey(), e.getValue()));
        return object.toString();
    }
}
