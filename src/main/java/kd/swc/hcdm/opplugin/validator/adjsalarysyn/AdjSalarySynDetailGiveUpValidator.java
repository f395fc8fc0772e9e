package kd.swc.hcdm.opplugin.validator.adjsalarysyn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪同步明细放弃校验: the same rule as a push again, 同步失败且未放弃的明细才能放弃
 */
public class AdjSalarySynDetailGiveUpValidator extends AdjSalarySynDetailValidator {

    /**
     * Returns the message of a detail that can't be given up.
     */
    @Override
    protected String getErrorMessage(DynamicObject detail) {
        return ResManager.loadKDString("{0}（{1}）：只有同步失败且未放弃的明细才能放弃。", "AdjSalarySynDetailGiveUpValidator_0",
                "swc-hcdm-opplugin", detail.getString("person.name"), detail.getString("employee.empnumber"));
    }
}
