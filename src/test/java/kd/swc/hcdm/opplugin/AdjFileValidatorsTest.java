/*
 * Runs single validators from the salary-adjustment-file package against hcdm_adjfileinfo entities
 * and checks their messages, returned rows or error text. run passes the class name, operation,
 * page variables, store tables and entities to OperationRunner as raw JSON fragments, so each test
 * supplies exactly the store rows a rule reads. The common, save, re-effect and disable validators
 * are each shown passing and then failing one rule at a time. The disable rules also read other
 * bills, sync details and records tied to the file.
 */
package kd.swc.hcdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.OperationRunner;

class AdjFileValidatorsTest {

    private static final String PKG = "kd.swc.hcdm.opplugin.validator.salaryadjfile.";

    /**
     * store and entities are the insides of a JSON object and of an array, so callers pass
     * fragments without braces or brackets.
     */
    private static OperationRunner.Result run(String validator, String op, String variables, String store, String entities)
            throws Exception {
        return OperationRunner.run("{\"entity\": \"hcdm_adjfileinfo\", \"operation\": \"" + op + "\", \"validators\": [\""
            + PKG + validator + "\"], \"variables\": {" + variables + "}, \"store\": {" + store + "}, \"dataEntities\": ["
            + entities + "]}");
    }

    @Test
    void commonValidatorChecksPersonEmploymentAndFirstDate() throws Exception {
        // Four files on the disable operation: F1's person has datastatus "-2", F2's employment
        // has it too, F3 starts one day before its scheme's firstbsed, and F4 starts on that date.
        OperationRunner.Result result = run("AdjFileCommonValidator", "disable", "", """
            "hrpi_person": [{"id": 1, "datastatus": "-2"}, {"id": 2, "datastatus": "1"}],
            "hrpi_empposorgrel": [{"id": 11, "datastatus": "-2"}, {"id": 12, "datastatus": "1"}]""", """
            {"id": 101, "number": "F1", "person": {"id": 1, "name": "张三", "number": "P1"}, "empposorgrel": 12},
            {"id": 102, "number": "F2", "person": 2, "empposorgrel": 11},
            {"id": 103, "number": "F3", "person": 2, "empposorgrel": 12, "bsed": "2023-12-31", "stdscm": {"id": 5, "firstbsed": "2024-01-01"}},
            {"id": 104, "number": "F4", "person": 2, "empposorgrel": 12, "bsed": "2024-01-01", "stdscm": {"id": 5, "firstbsed": "2024-01-01"}}""");
        // F1 gets a plain error naming its person, F2 and F3 get fatal errors, and F4 gets none,
        // so a start equal to firstbsed is allowed.
        assertEquals(List.of("[Error] F1：档案编号（F1）: 张三（P1）的入职已被撤销，不允许失效档案。",
            "[FatalError] F2：档案关联岗位的人员任职已废弃，请调整。",
            "[FatalError] F3：生效日期需晚于薪酬体系的最早生效日期（2024-01-01），请调整。"), result.messages);
    }

    /**
     * A new file with boid 0 on employment 30, scheme 5 and structure 7. It passes when the store
     * ties scheme 5 to structure 7.
     */
    private static final String NEW_FILE = """
        {"number": "F1", "boid": 0, "enable": "1", "bsed": "2024-06-01", "depemp": 30,
         "person": {"name": "张三"}, "employee": {"empnumber": "E1"}, "salaystructure": {"id": 7, "name": "总部结构"}, "stdscm": 5}""";

    @Test
    void saveValidatorLetsACleanFileBeSaved() throws Exception {
        OperationRunner.Result result = run("AdjFileSaveOpValidator", "save", "", "\"hcdm_stdscm\": [{\"id\": 5, \"salarystructure\": 7}]", NEW_FILE);
        assertEquals(List.of(), result.messages);
        assertEquals(1, result.rows.length);
        assertEquals("F1", result.rows[0].getString("number"));
    }

    @Test
    void saveValidatorRules() throws Exception {
        String stdscm = "\"hcdm_stdscm\": [{\"id\": 5, \"salarystructure\": 7}]";
        // 无编号时需有可用的编码规则
        String noNumber = NEW_FILE.replace("\"F1\"", "\"\"");
        assertEquals(List.of("[Error] 定调薪档案无可用的编码规则，请检查“编码规则配置”。"),
            run("AdjFileSaveOpValidator", "save", "", stdscm, noNumber).messages);
        assertEquals(List.of(), run("AdjFileSaveOpValidator", "save", "",
            stdscm + ", \"bos_coderule\": [{\"id\": 1, \"bizobject\": \"hcdm_adjfileinfo\", \"enable\": \"1\"}]", noNumber).messages);
        // 库中状态须为暂存或已审核，且可用
        String stored = "\"hcdm_adjfileinfo\": [{\"id\": 1, \"boid\": 1, \"status\": \"%s\", \"bsed\": \"2024-01-01\"}], " + stdscm;
        // Giving the entity id 1 and boid 1 makes it match the stored row, whose status is filled
        // in per case.
        String storedFile = NEW_FILE.replace("\"boid\": 0", "\"id\": 1, \"boid\": 1");
        String cannotModify = "[FatalError] 档案编号：F1 只有定调薪档案状态为暂存、已审核才能进行操作。";
        // The entity carries no status, so the stored "D" decides here. A stored "C" is refused
        // below only because the entity's enable is "0".
        assertEquals(List.of(cannotModify), run("AdjFileSaveOpValidator", "save", "", stored.formatted("D"), storedFile).messages);
        assertEquals(List.of(cannotModify), run("AdjFileSaveOpValidator", "save", "", stored.formatted("C"),
            storedFile.replace("\"enable\": \"1\"", "\"enable\": \"0\"")).messages);
        assertEquals(List.of(), run("AdjFileSaveOpValidator", "save", "", stored.formatted("C"), storedFile).messages);
        // 生效日期不得早于最近一次失效日期
        assertEquals(List.of("[FatalError] 档案编号（F1）：档案再次生效时生效日期需在上一次失效日期之后（2024-06-02）。"),
            run("AdjFileSaveOpValidator", "save", "", """
                "hcdm_adjfileinfo": [{"id": 2, "boid": 1, "status": "D", "bsed": "2024-06-02"},
                  {"id": 3, "boid": 1, "status": "D", "bsed": "2024-03-01"}], """ + stdscm,
                NEW_FILE.replace("\"boid\": 0", "\"boid\": 1")).messages);
        // 薪酬体系须属于薪酬结构，API 调用不校验
        String otherScm = "\"hcdm_stdscm\": [{\"id\": 6, \"salarystructure\": 7}]";
        // Scheme 5 is absent from the store, which holds only scheme 6 under structure 7, so the
        // file is reported as outside 总部结构.
        assertEquals(List.of("[FatalError] 工号E1：张三的基本信息，薪酬体系不属于“总部结构”，请调整。"),
            run("AdjFileSaveOpValidator", "save", "", otherScm, NEW_FILE).messages);
        assertEquals(List.of(), run("AdjFileSaveOpValidator", "save", "\"isfromapiservice\": \"true\"", otherScm, NEW_FILE).messages);
        // 同一任职经历上已有重叠的档案；已废弃、非当前版本或不重叠的档案不算
        assertEquals(List.of("[FatalError] 李四（E2）：已被关联到定调薪档案F20且生失效日期为2024-06-01至2999-12-31，不允许日期重复，请调整后再试。"),
            run("AdjFileSaveOpValidator", "save", "", stdscm + """
                , "hcdm_adjfileinfo": [
                  {"id": 19, "boid": 19, "number": "F19", "depemp": 30, "bsed": "2023-01-01", "bsled": "2024-05-31", "iscurrentversion": true},
                  {"id": 21, "boid": 21, "number": "F21", "depemp": 30, "bsed": "2024-01-01", "iscurrentversion": true, "datastatus": "-2"},
                  {"id": 22, "boid": 22, "number": "F22", "depemp": 30, "bsed": "2024-01-01", "iscurrentversion": false},
                  {"id": 20, "boid": 20, "number": "F20", "depemp": 30, "bsed": "2024-06-01", "iscurrentversion": true,
                   "person": {"name": "李四"}, "employee": {"empnumber": "E2"}}]""", NEW_FILE).messages);
        // 同一次保存中同一任职经历的第二个档案失败
        OperationRunner.Result twice = run("AdjFileSaveOpValidator", "save", "", stdscm, NEW_FILE + ", " + NEW_FILE.replace("F1", "F2"));
        // The second file fails against the first one in the same batch, so the message names F1
        // and 张三 with F1's dates, and only one row comes back.
        assertEquals(List.of("[FatalError] 张三（E1）：已被关联到定调薪档案F1且生失效日期为2024-06-01至2999-12-31，不允许日期重复，请调整后再试。"),
            twice.messages);
        assertEquals(1, twice.rows.length);
        // 未关联任职经历的档案之间不比较
        String noDepemp = NEW_FILE.replace("\"depemp\": 30,", "");
        assertEquals(2, run("AdjFileSaveOpValidator", "save", "", stdscm, noDepemp + ", " + noDepemp.replace("F1", "F2")).rows.length);
    }

    /**
     * File F1 as stored: audited up to 2024-05-31, then a current "D" version from 2024-06-01,
     * both on employment 30.
     */
    private static final String DISABLED = """
        "hcdm_adjfileinfo": [{"id": 1, "boid": 1, "number": "F1", "status": "C", "bsed": "2023-01-01", "bsled": "2024-05-31", "depemp": 30},
          {"id": 2, "boid": 1, "number": "F1", "status": "D", "bsed": "2024-06-01", "depemp": 30, "iscurrentversion": true}""";

    private static final String DISABLED_FILE = """
        {"id": 2, "boid": 1, "number": "F1", "status": "D", "bsed": "2024-06-01", "depemp": 30}""";

    @Test
    void againEffectValidatorPassesOnTheDisableDate() throws Exception {
        // var_bsed carries the new start, and a start equal to the disabling date of 2024-06-01
        // passes.
        assertEquals(List.of(), run("SalaryAdjFileAgainEffectValidator", "againeffect", "\"var_bsed\": \"2024-06-01\"",
            DISABLED + "]", DISABLED_FILE).messages);
    }

    @Test
    void againEffectValidatorRules() throws Exception {
        assertEquals(List.of("[FatalError] 档案编号(F1)：只有已失效的数据允许生效。"), run("SalaryAdjFileAgainEffectValidator",
            "againeffect", "\"var_bsed\": \"2024-06-01\"", DISABLED + "]", DISABLED_FILE.replace("\"D\"", "\"C\"")).messages);
        // A start of 2024-05-31, one day before the disabling date of 2024-06-01, is refused.
        assertEquals(List.of("[FatalError] 档案编号（F1）：生效日期需晚于或等于失效日期（2024-06-01）。"), run("SalaryAdjFileAgainEffectValidator",
            "againeffect", "\"var_bsed\": \"2024-05-31\"", DISABLED + "]", DISABLED_FILE).messages);
        // 已废弃的失效版本不算
        assertEquals(List.of(), run("SalaryAdjFileAgainEffectValidator", "againeffect", "\"var_bsed\": \"2024-06-01\"", DISABLED
            + ", {\"id\": 3, \"boid\": 1, \"status\": \"D\", \"bsed\": \"2024-09-01\", \"datastatus\": \"-2\"}]", DISABLED_FILE).messages);
        // An impossible date ends the run with the parse error text instead of a validation
        // message.
        assertEquals("Unparseable date: \"2024-13-45\"", run("SalaryAdjFileAgainEffectValidator",
            "againeffect", "\"var_bsed\": \"2024-13-45\"", DISABLED + "]", DISABLED_FILE).error);
        // F9 ends on 2024-06-01, the new start, and is reported as overlapping. An end on the
        // start day therefore overlaps, while F19's end on the day before a 2024-06-01 start did
        // not.
        assertEquals(List.of("[FatalError] 李四（E2）：已被关联到定调薪档案F9且生失效日期为2023-01-01至2024-06-01，不允许日期重复，请调整后再试。"),
            run("SalaryAdjFileAgainEffectValidator", "againeffect", "\"var_bsed\": \"2024-06-01\"", DISABLED + """
                , {"id": 9, "boid": 9, "number": "F9", "depemp": 30, "bsed": "2023-01-01", "bsled": "2024-06-01", "iscurrentversion": true,
                   "person": {"name": "李四"}, "employee": {"empnumber": "E2"}}]""", DISABLED_FILE).messages);
    }

    private static final String AUDITED = """
        "hcdm_adjfileinfo": [{"id": 2, "boid": 1, "number": "F1", "status": "C", "bsed": "2024-01-01"}]""";

    private static final String AUDITED_FILE = """
        {"id": 2, "boid": 1, "number": "F1", "status": "C", "bsed": "2024-01-01", "person": {"name": "张三", "number": "P1"}}""";

    /**
     * Builds a record of file 1 with the given attributiontype, bsed and datastatus. The messages
     * show "1" as 定薪 and "2" as 调薪.
     */
    private static String record(int id, String type, String bsed, String datastatus) {
        return "{\"id\": " + id + ", \"adjfile\": 1, \"salaryadjrsn\": {\"attributiontype\": \"" + type + "\"}, \"bsed\": \"" + bsed
            + "\", \"datastatus\": \"" + datastatus + "\"}";
    }

    @Test
    void unableValidatorPassesACleanFile() throws Exception {
        // A 调薪 record starting on the disabling date of 2024-12-31 does not block it.
        assertEquals(List.of(), run("SalaryAdjFileUnableValidator", "disable", "\"var_bsled\": \"2024-12-31\"", AUDITED
            + ", \"hcdm_salaryadjrecord\": [" + record(70, "2", "2024-12-31", "1") + "]", AUDITED_FILE).messages);
    }

    @Test
    void unableValidatorRules() throws Exception {
        String bsled = "\"var_bsled\": \"2024-12-31\"";
        assertEquals(List.of("[FatalError] 档案编号(F1)：只有已审核的数据允许失效。"),
            run("SalaryAdjFileUnableValidator", "disable", bsled, AUDITED, AUDITED_FILE.replace("\"C\"", "\"A\"")).messages);
        String formatError = "[FatalError] 档案编号(F1)：失效日期格式错误，请检查输入的日期格式。";
        // A missing var_bsed and a slash-separated date get the same format error.
        assertEquals(List.of(formatError), run("SalaryAdjFileUnableValidator", "disable", "", AUDITED, AUDITED_FILE).messages);
        assertEquals(List.of(formatError), run("SalaryAdjFileUnableValidator", "disable", "\"var_bsled\": \"2024/12/31\"",
            AUDITED, AUDITED_FILE).messages);
        // 档案、定薪、调薪生效日期晚于失效日期，按此顺序列出；已废弃的记录不算
        assertEquals(List.of("[FatalError] 档案编号(F1)：失效日期早于定调薪档案、定薪、调薪生效日期。无法进行失效操作。"),
            run("SalaryAdjFileUnableValidator", "disable", bsled, AUDITED.replace("2024-01-01", "2025-01-01")
                + ", \"hcdm_salaryadjrecord\": [" + record(70, "2", "2025-03-01", "1") + ", " + record(71, "1", "2025-02-01", "1") + "]",
                AUDITED_FILE.replace("2024-01-01", "2025-01-01")).messages);
        // With the 定薪 record at datastatus "-2", only 调薪 is left. In the previous case all three
        // were listed in the order file, 定薪, 调薪, although the records are supplied with 调薪 first.
        assertEquals(List.of("[FatalError] 档案编号(F1)：失效日期早于调薪生效日期。无法进行失效操作。"),
            run("SalaryAdjFileUnableValidator", "disable", bsled, AUDITED + ", \"hcdm_salaryadjrecord\": ["
                + record(70, "2", "2025-03-01", "1") + ", " + record(71, "1", "2025-02-01", "-2") + "]", AUDITED_FILE).messages);
        // 进行中的申请单、未同步完成的同步明细
        assertEquals(List.of("[FatalError] 档案编号(F1)：张三P1存在进行中的定调薪申请单（B50），档案不能失效。",
            "[FatalError] 档案编号(F1)：张三P1存在未完成的定调薪同步记录（批次号：S80），档案不能失效。"),
            run("SalaryAdjFileUnableValidator", "disable", bsled, AUDITED + ", \"hcdm_salaryadjrecord\": [" + record(70, "2", "2024-03-01", "1") + """
                ], "hcdm_adjapprbill": [{"id": 50, "billno": "B50", "billstatus": "B"}, {"id": 51, "billno": "B51", "billstatus": "C"}],
                "hcdm_adjapprperson": [{"id": 60, "adjapprbill": 50, "adjfile": 1}, {"id": 61, "adjapprbill": 51, "adjfile": 1}],
                "hcdm_adjsalsyn": [{"id": 80, "batchnumber": "S80"}, {"id": 81, "batchnumber": "S81"}, {"id": 82, "batchnumber": "S82"}],
                "hcdm_adjsalsyndetail": [{"id": 90, "adjsalsyn": 80, "salaryadjrecord": 70, "synstatus": "2", "status": "1"},
                  {"id": 91, "adjsalsyn": 81, "salaryadjrecord": 70, "synstatus": "1", "status": "1"},
                  {"id": 92, "adjsalsyn": 82, "salaryadjrecord": 70, "synstatus": "2", "status": "2"}]""", AUDITED_FILE).messages);
    }
}
