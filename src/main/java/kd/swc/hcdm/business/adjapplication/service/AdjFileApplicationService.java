package kd.swc.hcdm.business.adjapplication.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案应用服务
 */
public class AdjFileApplicationService {

    /**
     * Returns boid to the latest disable record of that file, never null.
     * The disable record is the version with status D and the latest bsed; its bsed is the disable date.
     */
    public Map<Long, DynamicObject> getMaxDisableDate(String entityNumber, List<Long> boIds) {
        Map<Long, DynamicObject> result = new HashMap<>(16);
        DynamicObject[] versions = new SWCDataServiceHelper(entityNumber).query("boid,bsed,status",
                new QFilter[]{new QFilter("boid", "in", boIds).and("status", "=", "D")}, "bsed asc");
        for (DynamicObject version : versions) {
            result.put(version.getLong("boid"), version);
        }
        return result;
    }

    /**
     * Returns file id to the valid decision and adjustment salary records of that file, never null.
     * The records point at the file by its boid; flag true leaves out abandoned records.
     */
    public Map<Long, List<DynamicObject>> getDecideAdjSalaryObj(Set<Long> fileIds, boolean flag) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,boid",
                new QFilter[]{new QFilter("id", "in", fileIds)});
        Map<Long, List<Long>> boIdFileIds = new HashMap<>(16);
        for (DynamicObject file : files) {
            boIdFileIds.computeIfAbsent(file.getLong("boid"), k -> new ArrayList<>()).add(file.getLong("id"));
        }
        QFilter filter = new QFilter("adjfile.id", "in", boIdFileIds.keySet());
        if (flag) {
            filter.and("datastatus", "!=", "-2");
        }
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord")
                .query("adjfile.id,salaryadjrsn.attributiontype,bsed", new QFilter[]{filter});
        for (DynamicObject record : records) {
            for (Long fileId : boIdFileIds.get(record.getLong("adjfile.id"))) {
                result.computeIfAbsent(fileId, k -> new ArrayList<>()).add(record);
            }
        }
        return result;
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
