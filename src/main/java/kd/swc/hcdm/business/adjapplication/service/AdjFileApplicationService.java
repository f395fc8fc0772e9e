/*
 * Reads adjustment file versions (hcdm_adjfileinfo) and salary adjustment records
 * (hcdm_salaryadjrecord) in bulk and folds them into maps keyed by boid or file id. Two private
 * queries are shared: queryFileVersions feeds the relation check and the version match, and
 * queryRecords feeds both latest-bsed methods. Each public method runs its own queries and keeps
 * no state between calls. Most queries leave out abandoned rows, those with datastatus -2.
 */
package kd.swc.hcdm.business.adjapplication.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案应用服务
 */
public class AdjFileApplicationService {

    /**
     * Returns boid to the latest disable record of that file, never null.
     * The disable record is the version with status D, not abandoned, and the latest bsed; its bsed is the disable date.
     */
    public Map<Long, DynamicObject> getMaxDisableDate(String entityNumber, List<Long> boIds) {
        // Versions arrive sorted by bsed ascending, so each put overwrites the earlier row and the
        // row with the latest bsed stays. For boid 7 with disabled versions starting day 3 and day
        // 9, the day 9 row is kept. Boids without a disabled version get no entry.
        Map<Long, DynamicObject> result = new HashMap<>(16);
        DynamicObject[] versions = new SWCDataServiceHelper(entityNumber).query("boid,bsed,status", new QFilter[]{
                new QFilter("boid", "in", boIds).and("status", "=", "D").and("datastatus", "!=", "-2")}, "bsed asc");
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
        // Several file ids may share one boid, so each boid collects every requested id that
        // carries it.
        Map<Long, List<Long>> boIdFileIds = new HashMap<>(16);
        for (DynamicObject file : files) {
            boIdFileIds.computeIfAbsent(file.getLong("boid"), k -> new ArrayList<>()).add(file.getLong("id"));
        }
        // Records point at files through the boid, so the boid set, not the requested ids, filters
        // them.
        QFilter filter = new QFilter("adjfile.id", "in", boIdFileIds.keySet());
        if (flag) {
            filter.and("datastatus", "!=", "-2");
        }
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord")
                .query("adjfile.id,salaryadjrsn.attributiontype,bsed", new QFilter[]{filter});
        for (DynamicObject record : records) {
            // Every returned record's adjfile.id was in the filter, so get() finds a list here.
            // The record is copied into the list of each file id sharing that boid.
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
        Map<Long, Long> fileRelMap = new HashMap<>(16);
        // The given ids are matched against boid in queryFileVersions, and the result is keyed by
        // that boid.
        for (DynamicObject version : queryFileVersions(fileIds)) {
            // 优先取当前版本的任职
            long boid = version.getLong("boid");
            // The first version of a boid fills the slot, and any version flagged current then
            // replaces it. This lets the current version's relation win whatever the query order.
            if (!fileRelMap.containsKey(boid) || version.getBoolean("iscurrentversion")) {
                fileRelMap.put(boid, version.getLong("empposorgrel.id"));
            }
        }
        Set<Long> abandonIds = SalaryAdjFileServiceHelper.getAbandonIds("hrpi_empposorgrel", fileRelMap.values());
        Map<Long, Boolean> result = new HashMap<>(fileRelMap.size());
        // A relation id of 0 means no relation and counts as unusable, as does any id returned by
        // getAbandonIds.
        fileRelMap.forEach((fileId, relId) -> result.put(fileId, relId > 0 && !abandonIds.contains(relId)));
        return result;
    }

    /**
     * Returns unionId to the file version matching each parameter's date range.
     */
    public Map<String, AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params) {
        // Versions are grouped by boid once, so each parameter only scans its own file's versions.
        Map<Long, List<DynamicObject>> versionMap = new HashMap<>(16);
        List<Long> boids = new ArrayList<>(params.size());
        params.forEach(param -> boids.add(param.getAdjFileBoId()));
        for (DynamicObject version : queryFileVersions(boids)) {
            versionMap.computeIfAbsent(version.getLong("boid"), key -> new ArrayList<>()).add(version);
        }
        Map<String, AdjfileMatchResult> result = new HashMap<>(params.size());
        for (AdjFileMatchParam param : params) {
            AdjfileMatchResult matchResult = new AdjfileMatchResult();
            List<DynamicObject> versions = versionMap.get(param.getAdjFileBoId());
            DynamicObject match = null;
            boolean coverUnable = false;
            // A boid with no versions yields an empty scan, so the error can still be chosen
            // below.
            for (DynamicObject version : versions == null ? List.<DynamicObject>of() : versions) {
                Date bsed = version.getDate("bsed");
                Date bsled = version.getDate("bsled");
                boolean disabled = "D".equals(version.getString("status"));
                // 覆盖生效日期且未失效的版本为匹配版本；与日期范围重叠的失效版本不可用
                if (!disabled && !bsed.after(param.getBsed()) && (bsled == null || !bsled.before(param.getBsed()))) {
                    // When several active versions cover bsed, the last one in query order is
                    // kept.
                    match = version;
                } else if (disabled && !bsed.after(param.getBsled()) && (bsled == null || !bsled.before(param.getBsed()))) {
                    coverUnable = true;
                }
            }
            // Checks run in priority order: no versions, then no active version covering bsed,
            // then a disabled version overlapping bsed to bsled. Example: the range is day 10 to
            // day 20, an active version runs day 1 to day 15, and a disabled version is open-ended
            // from day 16. The active version covers day 10 and matches, but the disabled one
            // starts before day 20, so COVER_UNABLE_FILE is returned without a version.
            if (versions == null) {
                matchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.ADJFILE_NOT_FOUND);
            } else if (match == null) {
                matchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.BSED_NOTMATCH_FILE);
            } else if (coverUnable) {
                matchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE);
            } else {
                matchResult.setAdjfileVersion(match);
            }
            // Parameters sharing a unionId overwrite each other, and the last one wins.
            result.put(param.getUnionId(), matchResult);
        }
        return result;
    }

    /**
     * Returns file id to the latest bsed of its salary records.
     */
    public Map<Long, Date> getMaxBsedOfRecordForDecType(Set<Long> adjFileIds) {
        Map<Long, Date> result = new HashMap<>(16);
        for (DynamicObject record : queryRecords(adjFileIds)) {
            // merge keeps the later of two dates, so for records on day 4 and day 9 the file gets
            // day 9. queryRecords has already dropped rows without bsed, so after() never sees
            // null.
            result.merge(record.getLong("adjfile.id"), record.getDate("bsed"), (a, b) -> a.after(b) ? a : b);
        }
        return result;
    }

    /**
     * Returns file id to (standard item id to the latest bsed of its salary records).
     */
    public Map<Long, Map<Long, Date>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> fileItemIdMap) {
        Map<Long, Map<Long, Date>> result = new HashMap<>(16);
        for (DynamicObject record : queryRecords(fileItemIdMap.keySet())) {
            long fileId = record.getLong("adjfile.id");
            long itemId = record.getLong("standarditem.id");
            // Only items listed for the file count. get() always finds a set because records were
            // queried for exactly these keys.
            if (fileItemIdMap.get(fileId).contains(itemId)) {
                result.computeIfAbsent(fileId, key -> new HashMap<>(16))
                        .merge(itemId, record.getDate("bsed"), (a, b) -> a.after(b) ? a : b);
            }
        }
        return result;
    }

    /**
     * Returns the versions (not abandoned) of the files with these boids.
     */
    private static DynamicObject[] queryFileVersions(List<Long> boids) {
        QFilter filter = new QFilter("boid", "in", boids).and("datastatus", "!=", "-2");
        return new SWCDataServiceHelper("hcdm_adjfileinfo").query("boid,status,bsed,bsled,iscurrentversion,empposorgrel", filter.toArray());
    }

    /**
     * Returns the salary adjustment records (not abandoned, with a bsed) of these files.
     */
    private static DynamicObject[] queryRecords(Set<Long> adjFileIds) {
        QFilter filter = new QFilter("adjfile.id", "in", adjFileIds).and("datastatus", "!=", "-2");
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query("adjfile,standarditem,bsed", filter.toArray());
        // Rows with no bsed are dropped here so callers can compare dates without null checks.
        return Arrays.stream(records).filter(record -> record.getDate("bsed") != null).toArray(DynamicObject[]::new);
    }
}
