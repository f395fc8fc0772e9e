package kd.swc.hcdm.opplugin.validator.adjsalarysyn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;

/**
 * 定调薪同步明细推送校验
 */
public class AdjSalarySynDetailValidator extends AbstractValidator {

    /**
     * Adds an error for each entity that fails the check; returns nothing.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject detail = dataEntity.getDataEntity();
            // 同步失败且未放弃的明细才能重新推送
            if (!SalaryAdjSyncConstants.SYN_FAIL.equals(detail.getString("synstatus"))
                    || SalaryAdjSyncConstants.STATUS_GIVEUP.equals(detail.getString("status"))) {
                addErrorMessage(dataEntity, getErrorMessage(detail));
            }
        }
    }

    /**
     * Returns the message of a detail that can't be pushed again.
     */
    protected String getErrorMessage(DynamicObject detail) {
        return ResManager.loadKDString("{0}（{1}）：只有同步失败且未放弃的明细才能重新推送。", "AdjSalarySynDetailValidator_0",
                "swc-hcdm-opplugin", detail.getString("person.name"), detail.getString("employee.empnumber"));
    }
}
