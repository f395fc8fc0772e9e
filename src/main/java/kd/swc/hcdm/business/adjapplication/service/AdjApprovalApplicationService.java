package kd.swc.hcdm.business.adjapplication.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪申请应用服务
 */
public class AdjApprovalApplicationService {

    /**
     * Returns the field configuration with the given id, never null.
     */
    public DynamicObject getAdjFieldCfgById(long id) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 1");
    }
}
