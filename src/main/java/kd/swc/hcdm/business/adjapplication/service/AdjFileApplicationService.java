package kd.swc.hcdm.business.adjapplication.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;

/**
 * 定调薪档案应用服务
 */
public class AdjFileApplicationService {

    /**
     * Returns boid to the latest disable record of that file, never null.
     */
    public Map<Long, DynamicObject> getMaxDisableDate(String entityNumber, List<Long> boIds) {
        throw new UnsupportedOperationException("Salary adjustment file checks");
    }

    /**
     * Returns file id to the valid decision and adjustment salary records of that file, never null.
     */
    public Map<Long, List<DynamicObject>> getDecideAdjSalaryObj(Set<Long> fileIds, boolean flag) {
        throw new UnsupportedOperationException("Salary adjustment file checks");
    }

    /**
     * Returns file id to whether the file's employment relation is still usable.
     */
    public Map<Long, Boolean> checkEmpposorgrelAvailable(List<Long> fileIds) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }

    /**
     * Returns unionId to the file version matching each parameter's date range.
     */
    public Map<String, AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }

    /**
     * Returns file id to the latest bsed of its salary records.
     */
    public Map<Long, Date> getMaxBsedOfRecordForDecType(Set<Long> adjFileIds) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }

    /**
     * Returns file id to (standard item id to the latest bsed of its salary records).
     */
    public Map<Long, Map<Long, Date>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> fileItemIdMap) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }
}
