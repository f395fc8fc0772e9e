/*
 * Supports candidate salary applications (hcdm_candsetsalappl). It reads onboarding bills, salary
 * systems, salary structures and existing adjustment files, and validates an application's dates
 * and enrollment status. Lookups go through queryById and queryIds, which turn query rows into
 * maps or sets keyed by id. The checks return a ValidateResult or a message string and stop at the
 * first failing row. getValidateRepeatAdjFileMap and checkCandidateEnrollStatus read only the
 * first person of candsetsalperson, while the date checks walk every person.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 候选人定薪申请工具
 */
public class CandidateSetSalApplyHelper {

    /**
     * Resource project under which every message of this class is loaded.
     */
    private static final String PROJECT = "swc-hcdm-business";

    /**
     * 入职单的入职状态：终止入职
     */
    private static final String ENROLL_STATUS_TERMINATED = "3";

    /**
     * Fills the escrow staff data on the person row in place; returns nothing.
     */
    public static void fillEscrowStaff(DynamicObject candSetSalPerson) {
        // 托管人员为入职单生成的任职经历
        long onBrdBillId = candSetSalPerson.getLong("onbrdinfo");
        // The single id is wrapped in a set to reuse the batch lookup.
        DynamicObject onBrdBill = getOnBrdBillSelectPropsById("id,depemp", Collections.singleton(onBrdBillId)).get(onBrdBillId);
        // A missing onboarding bill leaves the person row unchanged.
        if (onBrdBill != null) {
            candSetSalPerson.set("depemp", onBrdBill.getDynamicObject("depemp"));
        }
    }

    /**
     * Returns application id to an existing adjustment file that the new file would clash with.
     */
    public static Map<Long, DynamicObject> getValidateRepeatAdjFileMap(DynamicObject[] applDys) {
        Map<Long, DynamicObject> result = new HashMap<>(applDys.length);
        // Only the first person of each application is read, so one onboarding bill is collected
        // per application.
        Set<Long> onBrdBillIds = new HashSet<>(applDys.length);
        for (DynamicObject appl : applDys) {
            DynamicObjectCollection persons = appl.getDynamicObjectCollection("candsetsalperson");
            if (!persons.isEmpty()) {
                onBrdBillIds.add(persons.get(0).getLong("onbrdinfo"));
            }
        }
        // Bills without a depemp are missing from this map. Their applications find no depemp id
        // below and are never reported.
        Map<Long, Long> depEmpIdMap = getDepEmpIdByOnBrdBillId(onBrdBillIds);
        // 当前版本的档案
        DynamicObject[] files = SalaryAdjFileServiceHelper.queryFileDataByDepempId(
                "id,boid,number,depemp,org,country,stdscm,bsed,bsled", new HashSet<>(depEmpIdMap.values()));
        // 失效日期晚的在前
        Arrays.sort(files, Comparator.comparing((DynamicObject file) -> file.getDate("bsled"),
                Comparator.nullsFirst(Comparator.naturalOrder())).reversed());
        // Because the comparator is reversed after nullsFirst, dated files come first by latest
        // bsled and open-ended files with a null bsled come last. Files with bsled day 30, day 10
        // and null are visited in that order, and the first clash wins.
        for (DynamicObject appl : applDys) {
            DynamicObjectCollection persons = appl.getDynamicObjectCollection("candsetsalperson");
            if (persons.isEmpty()) {
                continue;
            }
            DynamicObject person = persons.get(0);
            Long depEmpId = depEmpIdMap.get(person.getLong("onbrdinfo"));
            for (DynamicObject file : files) {
                // A file of the same depemp clashes when its org, country or salary system differs
                // from the application's org and country and the person's stdscmvid. A file
                // agreeing on all three is not a clash. Example: a file with the same depemp and
                // org but another country is reported.
                if (depEmpId != null && file.getLong("depemp.id") == depEmpId
                        && (file.getLong("org.id") != appl.getLong("org.id")
                        || file.getLong("country.id") != appl.getLong("country.id")
                        || file.getLong("stdscm.id") != person.getLong("stdscmvid.id"))) {
                    // The result is keyed by application id, so each application holds at most one
                    // file.
                    result.put(appl.getLong("id"), file);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the existing applications that contain these candidates, never null.
     */
    public static DynamicObject[] getCandidateSetSalApplByCandidateIds(Set<Long> candidateIds) {
        return new SWCDataServiceHelper("hcdm_candsetsalappl").query("id,candsetsalperson.candidate",
                new QFilter[]{new QFilter("candsetsalperson.candidate.id", "in", candidateIds)});
    }

    /**
     * Returns onboarding bill id to depemp id, never null.
     */
    public static Map<Long, Long> getDepEmpIdByOnBrdBillId(Set<Long> onBrdBillIds) {
        Map<Long, Long> result = new HashMap<>(onBrdBillIds.size());
        getOnBrdBillSelectPropsById("id,depemp", onBrdBillIds).forEach((id, bill) -> {
            // A depemp id of 0 means the bill has none, and such bills are left out.
            if (bill.getLong("depemp.id") != 0L) {
                result.put(id, bill.getLong("depemp.id"));
            }
        });
        return result;
    }

    /**
     * Returns salary system version id to the salary system version, never null.
     */
    public static Map<Long, DynamicObject> getStdScmMapByVid(Set<Long> stdScmVids) {
        // Result keys are the ids of hcdm_stdscm rows. The entries are loaded with their
        // structure, item, excess control and grade-rank match flag.
        return queryById("hcdm_stdscm", "id,entryentity.salstructurent,entryentity.standarditem,"
                + "entryentity.excesscontrol,entryentity.ismatchgraderank", stdScmVids);
    }

    /**
     * Returns onboarding bill id to the onboarding bill with the selected properties, never null.
     */
    public static Map<Long, DynamicObject> getOnBrdBillSelectPropsById(String selectProps, Set<Long> ids) {
        return queryById("hom_onbrdinfo", selectProps, ids);
    }

    /**
     * Returns the ids of globally shared salary structures, never null.
     */
    public static Set<Long> getGlobalShareSalaryStructureIdSet() {
        // Only the isglobalshare flag filters here; no org restriction applies.
        return queryIds("hcdm_salarystructure", new QFilter("isglobalshare", "=", Boolean.TRUE));
    }

    /**
     * Returns the result of the candidate enrollment status check.
     */
    public static ValidateResult<String> checkCandidateEnrollStatus(DynamicObject appl, DynamicObject onBrdBill) {
        // The application must have at least one person, since get(0) reads the candidate name
        // used by both messages.
        String name = appl.getDynamicObjectCollection("candsetsalperson").get(0).getString("candidate.name");
        // The null check comes first so that enrollstatus is read only on an existing bill.
        if (onBrdBill == null) {
            return new ValidateResult<>(false, ResManager.loadKDString("候选人{0}的入职单不存在，无法定薪。",
                    "CandidateSetSalApplyHelper_0", PROJECT, name));
        }
        if (ENROLL_STATUS_TERMINATED.equals(onBrdBill.getString("enrollstatus"))) {
            return new ValidateResult<>(false, ResManager.loadKDString("候选人{0}已终止入职，无法定薪。",
                    "CandidateSetSalApplyHelper_1", PROJECT, name));
        }
        // Success carries a null message.
        return new ValidateResult<>(true, null);
    }

    /**
     * Returns the ids of the salary structures the org may use.
     */
    public static Set<Long> getSalaryStructureByOrgId(long orgId) {
        // Matches only the structures whose creating org equals orgId.
        return queryIds("hcdm_salarystructure", new QFilter("createorg.id", "=", orgId));
    }

    /**
     * Returns an error message, or an empty string when structure and salary system match.
     */
    public static String validSalStructAndStdScm(DynamicObject candSetSalPerson) {
        DynamicObject stdScm = new SWCDataServiceHelper("hcdm_stdscm").queryOne("id,salarystructure",
                new QFilter[]{new QFilter("id", "=", candSetSalPerson.getLong("stdscmvid.id"))});
        // A missing salary system fails the same way as a mismatch. For example, a system
        // belonging to structure 11 against a person's structure 12 yields the message.
        if (stdScm != null && stdScm.getLong("salarystructure.id") == candSetSalPerson.getLong("salarystructure.id")) {
            return "";
        }
        return ResManager.loadKDString("薪酬体系“{0}”不属于薪酬结构“{1}”。", "CandidateSetSalApplyHelper_2", PROJECT,
                candSetSalPerson.getString("stdscmvid.name"), candSetSalPerson.getString("salarystructure.name"));
    }

    /**
     * Returns the result of the salary system effective time check.
     */
    public static ValidateResult<String> checkStdScmEffectTimeAndEffectTime(DynamicObject appl) {
        for (DynamicObject person : appl.getDynamicObjectCollection("candsetsalperson")) {
            Date effectDate = person.getDate("setsalaryeffdt");
            Date firstBsed = person.getDate("stdscmvid.firstbsed");
            // The first person whose effective date falls before the salary system's first bsed,
            // as judged by SWCDateTimeUtils.dayBefore, ends the check with a failure.
            if (SWCDateTimeUtils.dayBefore(effectDate, firstBsed)) {
                return new ValidateResult<>(false, ResManager.loadKDString(
                        "默认定薪生效日期{0}不能早于薪酬体系的生效日期{1}。", "CandidateSetSalApplyHelper_3", PROJECT,
                        format(effectDate), format(firstBsed)));
            }
        }
        return new ValidateResult<>(true, null);
    }

    /**
     * Returns the result of the item bsed against effective time check.
     */
    public static ValidateResult<String> checkItemBsedAndEffectTime(DynamicObject appl) {
        for (DynamicObject person : appl.getDynamicObjectCollection("candsetsalperson")) {
            Date effectDate = person.getDate("setsalaryeffdt");
            for (DynamicObject record : person.getDynamicObjectCollection("persetsalrec")) {
                // Every detail row's item bsed is compared with its own person's default effective
                // date, and the message names the row by seq.
                if (SWCDateTimeUtils.dayBefore(record.getDate("itembsed"), effectDate)) {
                    return new ValidateResult<>(false, ResManager.loadKDString(
                            "“定薪明细信息”第{0}行：生效日期{1}不能早于默认定薪生效日期{2}。", "CandidateSetSalApplyHelper_4",
                            PROJECT, record.getInt("seq"), format(record.getDate("itembsed")), format(effectDate)));
                }
            }
        }
        return new ValidateResult<>(true, null);
    }

    /**
     * Returns the result of the item bsed against bsled check.
     */
    public static ValidateResult<String> checkItemBsedAndBsled(DynamicObject appl) {
        for (DynamicObject person : appl.getDynamicObjectCollection("candsetsalperson")) {
            for (DynamicObject record : person.getDynamicObjectCollection("persetsalrec")) {
                // Fails on the first row whose item bsled lies before its item bsed.
                if (SWCDateTimeUtils.dayBefore(record.getDate("itembsled"), record.getDate("itembsed"))) {
                    return new ValidateResult<>(false, ResManager.loadKDString(
                            "“定薪明细信息”第{0}行：失效日期{1}不能早于生效日期{2}。", "CandidateSetSalApplyHelper_5",
                            PROJECT, record.getInt("seq"), format(record.getDate("itembsled")),
                            format(record.getDate("itembsed"))));
                }
            }
        }
        return new ValidateResult<>(true, null);
    }

    /**
     * Rows are keyed by id. Requested ids with no row are absent, so callers get null for them.
     */
    private static Map<Long, DynamicObject> queryById(String entity, String selectProps, Set<Long> ids) {
        Map<Long, DynamicObject> result = new HashMap<>(ids.size());
        for (DynamicObject row : new SWCDataServiceHelper(entity).query(selectProps,
                new QFilter[]{new QFilter("id", "in", ids)})) {
            result.put(row.getLong("id"), row);
        }
        return result;
    }

    /**
     * Collects the ids of all rows matching the filter into a set.
     */
    private static Set<Long> queryIds(String entity, QFilter filter) {
        Set<Long> result = new HashSet<>(16);
        for (DynamicObject row : new SWCDataServiceHelper(entity).query("id", new QFilter[]{filter})) {
            result.add(row.getLong("id"));
        }
        return result;
    }

    /**
     * Dates in messages are shown as yyyy-MM-dd.
     */
    private static String format(Date date) {
        return SWCDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
