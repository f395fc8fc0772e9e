/*
 * Allows the refresh operation only on candidate salary-setting applications whose billstatus is
 * "A" or "G". Each entity is checked on its own, and any other status gets one localised error.
 */
package kd.swc.hcdm.opplugin.validator.candidatesetsalappl;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 候选人定薪申请刷新校验
 */
public class CandSetSalApplRefreshValidator extends AbstractValidator {

    /**
     * Adds an error for each entity that fails the check; returns nothing.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // A null status is unequal to both literals, so it is rejected.
            String billStatus = dataEntity.getDataEntity().getString("billstatus");
            // 仅暂存或待重新提交的单据可刷新
            if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有暂存或待重新提交的单据允许刷新。",
                        "CandSetSalApplRefreshValidator_0", "swc-hcdm-opplugin"));
            }
        }
    }
}
