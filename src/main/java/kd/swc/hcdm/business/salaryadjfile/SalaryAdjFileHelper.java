package kd.swc.hcdm.business.salaryadjfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 定调薪档案工具
 */
public class SalaryAdjFileHelper {

    /**
     * Returns true when the bsed-bsled ranges of the two files overlap.
     * A null bsled runs open-ended; both ends count as part of the range.
     */
    public static boolean isCover(DynamicObject file, DynamicObject existingFile) {
        return !SWCDateTimeUtils.dayBefore(file.getDate("bsled"), existingFile.getDate("bsed"))
                && !SWCDateTimeUtils.dayBefore(existingFile.getDate("bsled"), file.getDate("bsed"));
    }

    /**
     * Returns salary structure id to the ids of its salary systems, without permission filter, never null.
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIdsNoPerm(Set<Long> salaryStructureIds) {
        Map<Long, Set<Long>> result = new HashMap<>(16);
        DynamicObject[] stdscms = new SWCDataServiceHelper("hcdm_stdscm").query("id,salarystructure.id",
                new QFilter[]{new QFilter("salarystructure.id", "in", salaryStructureIds)});
        for (DynamicObject stdscm : stdscms) {
            result.computeIfAbsent(stdscm.getLong("salarystructure.id"), k -> new HashSet<>()).add(stdscm.getLong("id"));
        }
        return result;
    }
}
