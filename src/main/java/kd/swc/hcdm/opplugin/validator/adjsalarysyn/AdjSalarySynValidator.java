/*
 * Blocks a push-again of sync records that have nothing left to sync. Each record whose synstatus
 * is neither SYN_FAIL nor SYN_PART gets an error naming its batchnumber, while failed or partly
 * synced records pass.
 */
package kd.swc.hcdm.opplugin.validator.adjsalarysyn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;

/**
 * 定调薪同步记录推送校验
 */
public class AdjSalarySynValidator extends AbstractValidator {

    /**
     * Adds an error for each entity that fails the check; returns nothing.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject syncRecord = dataEntity.getDataEntity();
            // The constant is on the left of equals, so a null status counts as neither state and
            // is reported instead of throwing.
            String synStatus = syncRecord.getString("synstatus");
            // 同步失败或部分同步的记录才有未同步的明细
            if (!SalaryAdjSyncConstants.SYN_FAIL.equals(synStatus) && !SalaryAdjSyncConstants.SYN_PART.equals(synStatus)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("同步批次“{0}”没有未同步的明细，无需重新推送。",
                        "AdjSalarySynValidator_0", "swc-hcdm-opplugin", syncRecord.getString("batchnumber")));
            }
        }
    }
}
