package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.model.ValidateResult;

/**
 * 候选人定薪申请工具
 */
public class CandidateSetSalApplyHelper {

    /**
     * Fills the escrow staff data on the person row in place; returns nothing.
     */
    public static void fillEscrowStaff(DynamicObject candSetSalPerson) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns application id to an existing adjustment file that the new file would clash with.
     */
    public static Map<Long, DynamicObject> getValidateRepeatAdjFileMap(DynamicObject[] applDys) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns the existing applications that contain these candidates, never null.
     */
    public static DynamicObject[] getCandidateSetSalApplByCandidateIds(Set<Long> candidateIds) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns onboarding bill id to depemp id, never null.
     */
    public static Map<Long, Long> getDepEmpIdByOnBrdBillId(Set<Long> onBrdBillIds) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns salary system version id to the salary system version, never null.
     */
    public static Map<Long, DynamicObject> getStdScmMapByVid(Set<Long> stdScmVids) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns onboarding bill id to the onboarding bill with the selected properties, never null.
     */
    public static Map<Long, DynamicObject> getOnBrdBillSelectPropsById(String selectProps, Set<Long> ids) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns the ids of globally shared salary structures, never null.
     */
    public static Set<Long> getGlobalShareSalaryStructureIdSet() {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns the result of the candidate enrollment status check.
     */
    public static ValidateResult<String> checkCandidateEnrollStatus(DynamicObject appl, DynamicObject onBrdBill) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns the ids of the salary structures the org may use.
     */
    public static Set<Long> getSalaryStructureByOrgId(long orgId) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns an error message, or an empty string when structure and salary system match.
     */
    public static String validSalStructAndStdScm(DynamicObject candSetSalPerson) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns the result of the salary system effective time check.
     */
    public static ValidateResult<String> checkStdScmEffectTimeAndEffectTime(DynamicObject appl) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns the result of the item bsed against effective time check.
     */
    public static ValidateResult<String> checkItemBsedAndEffectTime(DynamicObject appl) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns the result of the item bsed against bsled check.
     */
    public static ValidateResult<String> checkItemBsedAndBsled(DynamicObject appl) {
        throw new UnsupportedOperationException("Candidate salary application");
    }
}
