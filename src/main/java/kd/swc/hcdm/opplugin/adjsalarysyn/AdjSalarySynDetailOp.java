/*
 * Operation plugin for sync detail rows that loads the detail fields and checks data scope on each
 * row's parent sync record. It also runs AdjSalarySynDetailValidator. Once the transaction step is
 * over, it hands the whole batch to SalaryAdjSyncFacade.pushSyncDataByDetails. It saves nothing
 * itself, and the push receives the entities exactly as the operation loaded them.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.opplugin.validator.CustomDataScopeValidator;
import kd.swc.hcdm.opplugin.validator.adjsalarysyn.AdjSalarySynDetailValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 薪酬调薪同步明细统一操作插件
 */
public class AdjSalarySynDetailOp extends SWCCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        /**
         * 初始化验证属性
         */
        List<String> fieldKeys = args.getFieldKeys();
        // These keys decide which fields are present on the entities seen by the validators and by
        // pushSyncDataByDetails. adjsalsyn is also read by the scope check.
        fieldKeys.add("person");
        fieldKeys.add("employee");
        fieldKeys.add("status");
        fieldKeys.add("synstatus");
        fieldKeys.add("adjsalsyn");
        fieldKeys.add("errormsg");
        fieldKeys.add("syntype");
        fieldKeys.add("salaryadjrecordboid");
        fieldKeys.add("salaryadjrecord.id");
        fieldKeys.add("errormessage");
        fieldKeys.add("batchnumber");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 调薪同步记录公共数据权限验证
        String msg = ResManager.loadKDString("您无权操作当前同步批次的数据，请联系系统管理员。", "AdjSalarySynDetailOp_0", "swc-hcdm-opplugin", new Object[0]);
        // This is the same scope check as the give-up plugin: the checked id is the parent
        // adjsalsyn, and a failure's message function throws KDBizException with msg.
        args.addValidator(new CustomDataScopeValidator("0VO5EV13=I9W", "hcdm_adjsalsyn",
                "47150e89000000ac", "28").ofIdGenFunc(data -> data.getDataEntity().getLong("adjsalsyn"))
                  .ofMsgGenFunc(data -> {
                      throw new KDBizException(msg);
                  }));

        args.addValidator(new AdjSalarySynDetailValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] objs = e.getDataEntities();

        // An empty batch returns early, so pushSyncDataByDetails is never called without rows.
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }

        // 在事务后重新推送数据
        SalaryAdjSyncFacade.pushSyncDataByDetails(objs);
    }

}
