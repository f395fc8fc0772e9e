package kd.swc.hcdm.business.salaryadjfile;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪档案工具
 */
public class SalaryAdjFileHelper {

    /**
     * Returns true when the bsed-bsled ranges of the two files overlap.
     */
    public static boolean isCover(DynamicObject file, DynamicObject existingFile) {
        throw new UnsupportedOperationException("Salary adjustment file checks");
    }

    /**
     * Returns salary structure id to the ids of its salary systems, without permission filter, never null.
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIdsNoPerm(Set<Long> salaryStructureIds) {
        throw new UnsupportedOperationException("Salary adjustment file checks");
    }
}
