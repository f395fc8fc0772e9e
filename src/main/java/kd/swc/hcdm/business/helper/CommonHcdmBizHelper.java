package kd.swc.hcdm.business.helper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪通用业务工具
 */
public class CommonHcdmBizHelper {

    /**
     * Returns depemp id to the mutable set of bill numbers of in-progress approval bills.
     */
    public static Map<Long, Set<String>> getInvalidAdjBillByDepEmpId(Set<Long> depEmpIds) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }

    /**
     * Returns file id to its in-progress initialization records.
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByAdjFileId(Set<Long> adjFileIds) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }

    /**
     * Returns file id to its candidate salary applications in the given statuses.
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMapByAdjFile(Set<Long> adjFileIds, Set<String> billStatuses) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }

    /**
     * Returns depemp id to the approval bills that block a candidate application.
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByDepEmpIdForCandApplValidation(Set<Long> depEmpIds) {
        throw new UnsupportedOperationException("Candidate salary application");
    }

    /**
     * Returns depemp id to its existing salary adjustment records.
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByDepEmpId(Set<Long> depEmpIds) {
        throw new UnsupportedOperationException("Candidate salary application");
    }
}
