/*
 * Hooks validation into the approval bill's operations by adding a DecAdjCommonValidator and then
 * an AdjApprovalSaveValidator when the framework asks this plugin for its validators.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjApprovalSaveValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.DecAdjCommonValidator;

/**
 * 定调薪申请单操作插件
 */
public class AdjApprovalOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new DecAdjCommonValidator());
        e.addValidator(new AdjApprovalSaveValidator());
    }
}
