package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 候选人定薪申请服务
 */
public class CandidateSetSalApplyService {

    /**
     * Returns the first person row of each application to its match error message.
     */
    public static Map<DynamicObject, String> matchAndSetExistFile(List<DynamicObject> applys, boolean flag) {
        throw new UnsupportedOperationException("Candidate salary application");
    }
}
