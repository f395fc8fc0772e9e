package kd.swc.hcdm.business.stdapplication.service;

import java.util.List;
import java.util.Map;

/**
 * 薪酬标准应用服务
 */
public class SalaryStdApplicationService {

    /**
     * Returns salary standard id to (item id to whether the standard uses ranks for it).
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdToItemIds) {
        throw new UnsupportedOperationException("Candidate salary application");
    }
}
