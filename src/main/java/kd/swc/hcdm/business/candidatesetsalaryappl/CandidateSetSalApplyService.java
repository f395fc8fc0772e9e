/*
 * Links each candidate salary application's first person row to an existing salary adjustment
 * file, or reports a conflict when more than one file fits. Rows that still lack a file are
 * collected, their onboarding bills are turned into depemp ids by CandidateSetSalApplyHelper, and
 * the current, non-abandoned files of those depemps are loaded in one query. Each row is then
 * matched in memory by depemp, org, country and salary system. The rows are changed in place and
 * nothing is saved here.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 候选人定薪申请服务
 */
public class CandidateSetSalApplyService {

    /**
     * Returns the first person row of each application to its match error message.
     * The flag is not read.
     */
    public static Map<DynamicObject, String> matchAndSetExistFile(List<DynamicObject> applys, boolean flag) {
        Map<DynamicObject, String> result = new HashMap<>(applys.size());
        // 每单第一行未关联档案的定薪名单 → 申请单
        Map<DynamicObject, DynamicObject> personToAppl = new LinkedHashMap<>(applys.size());
        Set<Long> onBrdBillIds = new HashSet<>(applys.size());
        for (DynamicObject appl : applys) {
            DynamicObjectCollection rows = appl.getDynamicObjectCollection("candsetsalperson");
            // Empty applications are skipped, and rows that already have a file are left alone, so
            // an existing link is never overwritten.
            if (!rows.isEmpty() && rows.get(0).getDynamicObject("salaryadjfile") == null) {
                personToAppl.put(rows.get(0), appl);
                // The set keeps one id when several applications share an onboarding bill, so the
                // helper is asked once per bill.
                onBrdBillIds.add(rows.get(0).getLong("onbrdinfo"));
            }
        }
        Map<Long, Long> depEmpIdMap = CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(onBrdBillIds);
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] files = SalaryAdjFileServiceHelper.queryFileDataByDepempId("id,boid,number,depemp,org,country,stdscm",
                new HashSet<>(depEmpIdMap.values()));
        personToAppl.forEach((person, appl) -> {
            Long depEmpId = depEmpIdMap.get(person.getLong("onbrdinfo"));
            List<DynamicObject> matched = new ArrayList<>(1);
            for (DynamicObject file : files) {
                // A null depEmpId means the onboarding bill has no depemp, so the row can match no
                // file; the file's stdscm is compared with the row's stdscmvid.
                if (depEmpId != null && file.getLong("depemp.id") == depEmpId
                        && file.getLong("org.id") == appl.getLong("org.id")
                        && file.getLong("country.id") == appl.getLong("country.id")
                        && file.getLong("stdscm.id") == person.getLong("stdscmvid.id")) {
                    matched.add(file);
                }
            }
            // A single match is linked; no match leaves the row as it was and adds nothing to the
            // result.
            if (matched.size() == 1) {
                // 档案以 boid 引用
                DynamicObject fileRef = fileHelper.generateEmptyDynamicObject();
                fileRef.set("id", matched.get(0).getLong("boid"));
                fileRef.set("number", matched.get(0).getString("number"));
                person.set("salaryadjfile", fileRef);
            } else if (matched.size() > 1) {
                List<String> numbers = new ArrayList<>(matched.size());
                matched.forEach(file -> numbers.add(file.getString("number")));
                // For example, files numbered F1 and F2 both match, so the message lists "F1、F2".
                result.put(person, ResManager.loadKDString("候选人{0}匹配到多个定调薪档案（{1}），请核实后再试。",
                        "CandidateSetSalApplyService_0", "swc-hcdm-business", person.getString("candidate.name"),
                        String.join("、", numbers)));
            }
        });
        // Only rows with several matches are keys, so an empty map means no conflict.
        return result;
    }
}
