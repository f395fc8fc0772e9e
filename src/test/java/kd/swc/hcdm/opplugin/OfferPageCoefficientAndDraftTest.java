/*
 * Makes three separate OperationRunner runs, each on its own entity: an offer page save through
 * its plug-in, and a coefficient table unaudit and a draft approval person save through named
 * validators. Each test checks the messages and the rows that are kept.
 */
package kd.swc.hcdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.OperationRunner;

class OfferPageCoefficientAndDraftTest {

    @Test
    void offerPageSaveNeedsOrgAndStructure() throws Exception {
        OperationRunner.Result result = OperationRunner.run("""
            {"entity": "hcdm_candecidedpage", "operation": "save",
             "plugin": "kd.swc.hcdm.opplugin.candidate.CandidateOfferPageSaveOp",
             "dataEntities": [{"id": 1}, {"id": 2, "salaryadjorg": {"id": 5}, "salarystructure": 6}]}""");
        // Bill 1 has neither org nor structure, so it gets two messages without a bill prefix;
        // only bill 2 is kept.
        assertEquals(List.of("[Error] 请填写“定薪组织”。", "[Error] 请填写“薪酬结构”。"), result.messages);
        assertEquals(1, result.rows.length);
        assertEquals(2L, result.rows[0].getLong("id"));
    }

    @Test
    void coefficientTableWithCoefficientsCannotBeUnaudited() throws Exception {
        // The "sql" section gives table 10 two coefficient rows and table 11 none.
        OperationRunner.Result result = OperationRunner.run("""
            {"entity": "hcdm_coefficienttab", "operation": "unaudit",
             "validators": ["kd.swc.hcdm.opplugin.validator.coefficient.CoefficientTabUnAuditValidator"],
             "sql": {"t_hcdm_coefficient": [{"fid": 1, "fcoefficienttabid": 10}, {"fid": 2, "fcoefficienttabid": 10}]},
             "dataEntities": [{"id": 10, "number": "T10", "name": "一线"}, {"id": 11, "number": "T11", "name": "二线", "status": "C"}]}""");
        assertEquals(List.of("[FatalError] T10：“薪酬标准系数表-一线”已关联系数，无法反审核。"), result.messages);
        // Table 11 passes and goes from status "C" to "A".
        assertEquals(List.of(11L, "A"), List.of(result.rows[0].getLong("id"), result.rows[0].getString("status")));
    }

    @Test
    void draftPersonNeedsAdjustmentFile() throws Exception {
        OperationRunner.Result result = OperationRunner.run("""
            {"entity": "hcdm_adjapprperson", "operation": "save",
             "validators": ["kd.swc.hcdm.opplugin.validator.salaryadjfile.DecAdjSaveDraftValidator"],
             "dataEntities": [{"id": 1, "adjfile": {"id": 3}}, {"id": 2}]}""");
        // Only person 1 names a file, and file 3 is not stored; person 2, with no file, gets no
        // message.
        assertEquals(List.of("[Error] 定调薪档案不存在。"), result.messages);
    }
}
