/*
 * Saves one adjustment or decision bill for 张三 on file F100 and checks the rules that look at
 * other stored records. The long run builds a store in which every lookup succeeds: the bill, its
 * person, a current file version, its employment, an earlier record of item 7 and a rate in table
 * 9. Tests append tables that displace these rows. The short run fixes the type to "2" and the
 * detail to ENTRY.
 */
package kd.swc.hcdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.OperationRunner;

/**
 * The approval bill's checks against other records: rates, employment, other bills, effective dates,
 * candidate applications and initialization records.
 */
class AdjApprovalOtherRecordsTest {

    /**
     * Prefix of every fatal message raised for bill B1.
     */
    private static final String F = "[FatalError] B1：";

    /**
     * The row converts from the standard's currency 1 to currency 2 at 0.14 from 2024-07-01. The
     * rate stored by run matches this, so no rate rule fires by default.
     */
    private static final String ENTRY = """
        {"id": 111, "standarditem": {"id": 7, "name": "基本工资"}, "salargrel": "1",
         "salarystd": {"id": 8, "currency": {"id": 1, "name": "人民币"}}, "currency": {"id": 2, "name": "美元"},
         "exchangerate": 0.14, "salbsed": "2024-07-01"}""";

    /** Person 张三 of bill B1 on file F100, with the given detail rows. */
    private static final String PERSON = """
        {"id": 11, "adjapprbill": 1, "name": "张三", "number": "E1",
         "adjfile": {"id": 100, "number": "F100", "depemp": {"id": 50}}, "entryentity": [%s]}""";

    /** Saves bill B1 (type "1" decision, "2" adjustment) with person 张三 on file F100; more store rows replace the good ones. */
    private static OperationRunner.Result run(String type, String bill, String entries, String more, String variables)
            throws Exception {
        // type fills both the reason id and attributiontype. bill is spliced after
        // exchangeratedate, so a non-empty value must start with a comma.
        String billJson = """
            {"id": 1, "billno": "B1", "billname": "调薪单", "billstatus": "A", "totalperson": 1,
             "salaryadjrsn": {"id": %s, "attributiontype": "%s"}, "exchangeratedate": "2024-06-01" %s}"""
            .formatted(type, type, bill);
        return OperationRunner.run("""
            {"entity": "hcdm_adjapprbill", "operation": "save",
             "plugin": "kd.swc.hcdm.opplugin.salaryadjfile.AdjApprovalOp",
             "variables": {%s},
             "store": {
              "hcdm_adjapprbill": [%s],
              "hcdm_adjapprperson": [%s],
              "hcdm_adjfileinfo": [{"id": 100, "boid": 100, "status": "C", "bsed": "2024-01-01", "bsled": "2999-12-31",
                "iscurrentversion": true, "empposorgrel": 60}],
              "hrpi_empposorgrel": [{"id": 60}],
              "hcdm_salaryadjrecord": [{"id": 1, "adjfile": 100, "standarditem": 7, "bsed": "2024-01-01"}],
              "bd_exrate": [{"id": 1, "exctable": 9, "orgcur": 1, "cur": 2, "effectdate": "2024-01-01", "excval": 0.14}]
              %s},
             "dataEntities": [%s]}""".formatted(variables, billJson, PERSON.formatted(entries), more, billJson));
    }

    private static OperationRunner.Result run(String bill, String more) throws Exception {
        return run("2", bill, ENTRY, more, "");
    }

    @Test
    void billPassesOnGoodData() throws Exception {
        // Other bills and candidate applications in status "C" on the same file or employment, and
        // a record with initstatus "2", leave the save with no messages and no question.
        String others = """
            , "hcdm_adjapprbill": [{"id": 1, "billno": "B1", "billstatus": "A"}, {"id": 3, "billno": "B3", "billstatus": "C"}],
            "hcdm_adjapprperson": [%s, {"id": 31, "adjapprbill": 3, "adjfile": {"id": 100, "depemp": {"id": 50}}}],
            "hcdm_candsetsalappl": [{"id": 5, "billno": "C5", "billstatus": "C", "candsetsalperson": [{"salaryadjfile": 100}]}],
            "hcdm_salaryadjrecord": [{"id": 1, "adjfile": 100, "standarditem": 7, "bsed": "2024-01-01", "initstatus": "2"}]"""
            .formatted(PERSON.formatted(ENTRY));
        OperationRunner.Result result = run(", \"exctable\": 9", others);
        assertEquals(List.of(), result.messages);
        assertNull(result.interaction);
        assertEquals(2, result.rows.length);
    }

    @Test
    void missingRateIsRefusedOnlyWhenOneIsNeeded() throws Exception {
        // Table 9's only rate now takes effect on 2024-06-02, after the bill's rate date of
        // 2024-06-01. Table 8's earlier rate belongs to another table, so no usable rate exists.
        String lateRate = """
            , "bd_exrate": [{"id": 1, "exctable": 9, "orgcur": 1, "cur": 2, "effectdate": "2024-06-02", "excval": 0.14},
              {"id": 2, "exctable": 8, "orgcur": 1, "cur": 2, "effectdate": "2024-01-01", "excval": 0.14}]""";
        assertEquals(List.of(F + "张三（E1）：汇率表中未找到人民币->美元的汇率，请前往基础资料-公共数据-汇率进行设置。"),
            run(", \"exctable\": 9", lateRate).messages);
        // No rate is needed without exctable, or when the row's currency equals the standard's, so
        // the save passes.
        assertEquals(List.of(), run("", lateRate).messages);
        assertEquals(List.of(), run("2", ", \"exctable\": 9", ENTRY.replace("\"id\": 2, \"name\": \"美元\"", "\"id\": 1"),
            lateRate, "").messages);
    }

    @Test
    void changedRateAsksAndTheAnswerSetsRecalculation() throws Exception {
        // On the bill date of 2024-06-01 the latest rate is 0.15, effective from 2024-05-01. It
        // differs from the row's 0.14, so the save asks about recalculation.
        String newRate = """
            , "bd_exrate": [{"id": 1, "exctable": 9, "orgcur": 1, "cur": 2, "effectdate": "2024-01-01", "excval": 0.14},
              {"id": 2, "exctable": 9, "orgcur": 1, "cur": 2, "effectdate": "2024-05-01", "excval": 0.15}]""";
        OperationRunner.Result asked = run(", \"exctable\": 9", newRate);
        assertEquals("DecAdjApprBaseValidator.checkExRateChanged | 所选汇率日期的汇率在“保存”发生变化，是否继续？ | "
            + "F100: 张三（E1）定调薪前后币种不一致，实际调幅（金额）、金额、薪酬比率（CR）、薪酬渗透率（PR）将根据最新汇率重新进行计算。",
            asked.interaction);
        assertEquals(List.of(), asked.messages);
        // Here the question comes with no messages, and the row is still returned.
        assertEquals(1, asked.rows.length);

        // Confirming the key stores re_calcrate_confirmed "true" in the operation options instead
        // of raising the question again.
        OperationRunner.Result answered = run("2", ", \"exctable\": 9", ENTRY, newRate,
            "\"interactionconfirmresult\": \"{\\\"DecAdjApprBaseValidator.checkExRateChanged\\\": \\\"true\\\"}\"");
        assertNull(answered.interaction);
        assertEquals("true", answered.option.getVariableValue("re_calcrate_confirmed", ""));
    }

    @Test
    void abandonedEmploymentIsRefused() throws Exception {
        // Employment 60 with datastatus "-2" is reported, with the person's number after the
        // literal 工号.
        assertEquals(List.of(F + "工号（E1）：档案关联任职已废弃，请调整档案基本信息。"),
            run("", ", \"hrpi_empposorgrel\": [{\"id\": 60, \"datastatus\": \"-2\"}]").messages);
    }

    @Test
    void anotherBillInProgressOnTheEmploymentIsRefused() throws Exception {
        // Bill B2 in "B" holds another file, 101, on the same employment 50, and it blocks the
        // save. B3 in "E" on file 100 is not reported, so the in-progress check goes by
        // employment.
        String others = """
            , "hcdm_adjapprbill": [{"id": 2, "billno": "B2", "billstatus": "B"}, {"id": 3, "billno": "B3", "billstatus": "E"}],
            "hcdm_adjapprperson": [%s, {"id": 21, "adjapprbill": 2, "adjfile": {"id": 101, "depemp": {"id": 50}}},
             {"id": 31, "adjapprbill": 3, "adjfile": {"id": 100, "depemp": {"id": 50}}}]""".formatted(PERSON.formatted(ENTRY));
        assertEquals(List.of(F + "档案编号F100: 张三（E1） 在单据编号（B2）员工定调薪申请单中已有正在进行中的定调薪。"),
            run("", others).messages);
    }

    @Test
    void effectiveDateMustLieInAnEnabledVersionAndAfterTheLatestRecord() throws Exception {
        // The current version ends on 2024-12-31, and a "D" version of the same boid starts on
        // 2025-01-01. That start lies inside the open-ended range beginning 2024-07-01.
        String split = """
            , "hcdm_adjfileinfo": [{"id": 100, "boid": 100, "status": "C", "bsed": "2024-01-01", "bsled": "2024-12-31",
              "iscurrentversion": true, "empposorgrel": 60}, {"id": 102, "boid": 100, "status": "D", "bsed": "2025-01-01"}]""";
        assertEquals(List.of(F + "工号（E1）：当前生效日期范围内，存在定调薪档案失效不可用，不可进行定调薪，请调整。"),
            run("", split).messages);
        // Moving the start to 2023-07-01, before the file's start of 2024-01-01, gives the
        // lapsed-file message instead.
        assertEquals(List.of(F + "工号（E1）：当前所选生效日期下，定调薪档案已失效，不可进行定调薪，请调整。"),
            run("2", "", ENTRY.replace("2024-07-01", "2023-07-01"), "", "").messages);

        // a record of another item counts for a decision bill (per file), not for an adjustment bill (per item)
        String records = """
            , "hcdm_salaryadjrecord": [{"id": 1, "adjfile": 100, "standarditem": 6, "bsed": "2024-07-01"},
              {"id": 2, "adjfile": 100, "standarditem": 7, "bsed": "2024-08-01", "datastatus": "-2"}]""";
        // Equal dates fail, so the start must be strictly later than the latest record. These
        // records replace the default 2024-01-01 one, and the 2024-08-01 record with datastatus
        // "-2" is ignored.
        String notAfter = F + "工号（E1）：定调薪生效日期（2024-07-01）必须大于上一次定调薪生效日期（2024-07-01）。";
        assertEquals(List.of(notAfter), run("1", "", ENTRY, records, "").messages);
        assertEquals(List.of(), run("", records).messages);
        assertEquals(List.of(notAfter), run("", records.replace("\"standarditem\": 6", "\"standarditem\": 7")).messages);
    }

    @Test
    void candidateApplicationInTransitIsRefused() throws Exception {
        String applications = """
            , "hcdm_candsetsalappl": [{"id": 5, "billno": "C5", "billstatus": "C", "candsetsalperson": [{"salaryadjfile": 100}]},
              {"id": 6, "billno": "C6", "billstatus": "B", "candsetsalperson": [{"salaryadjfile": 100}]},
              {"id": 7, "billno": "C7", "billstatus": "D", "candsetsalperson": [{"salaryadjfile": 101}]}]""";
        // Only C6, in "B" on file 100, is reported. C5 in "C" on the same file and C7 on file 101
        // are not.
        assertEquals(List.of(F + "张三（E1）存在在途的候选人定薪申请单（C6），无法进行定调薪。"),
            run("", applications).messages);
    }

    @Test
    void recordsInInitializationAreRefused() throws Exception {
        // This store row replaces the default record, so only its initstatus "1" blocks the save.
        assertEquals(List.of(F + "张三（E1）：存在正在进行中的初始化数据，需初始化完成后才能进行定调薪。"),
            run("", ", \"hcdm_salaryadjrecord\": [{\"id\": 1, \"adjfile\": 100, \"initstatus\": \"1\"}]").messages);
    }
}
