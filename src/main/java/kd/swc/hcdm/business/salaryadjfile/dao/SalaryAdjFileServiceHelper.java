package kd.swc.hcdm.business.salaryadjfile.dao;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪档案数据服务
 */
public class SalaryAdjFileServiceHelper {

    /**
     * Returns the ids among the given ones that are abandoned in the entity, never null.
     */
    public static Set<Long> getAbandonIds(String entityNumber, Collection<Long> ids) {
        throw new UnsupportedOperationException("Salary adjustment file checks");
    }

    /**
     * Returns the adjustment files linked to these depemps, never null.
     */
    public static DynamicObject[] queryFileDataByDepempId(String selectFields, Set<Long> depempIds) {
        throw new UnsupportedOperationException("Salary adjustment file checks");
    }

    /**
     * Returns the maps "apprBillRelateLog" and "adjSalSynRelateLog" of file id to the relation text.
     */
    public static Map<String, Map<Long, String>> buildAdjFileRelateLog(Set<Long> fileIds, String opName) {
        throw new UnsupportedOperationException("Salary adjustment file checks");
    }
}
