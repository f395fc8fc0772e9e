/*
 * Operation plugin for sync detail rows. It loads the person, employee, status and parent sync
 * fields, then runs a data-scope check against each row's parent sync record and
 * AdjSalarySynDetailGiveUpValidator. Inside the transaction it saves the rows as
 * hcdm_adjsalsyndetail. Afterwards it asks SalaryAdjSyncFacade to refresh the status of every
 * distinct parent sync record the rows point to.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.opplugin.validator.CustomDataScopeValidator;
import kd.swc.hcdm.opplugin.validator.adjsalarysyn.AdjSalarySynDetailGiveUpValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 薪酬调薪同步放弃统一操作插件
 */
public class AdjSalarySynDetailGiveUpOp extends SWCCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        /**
         * 初始化验证属性
         */
        List<String> fieldKeys = args.getFieldKeys();
        // adjsalsyn has to stay in this list, because both the scope validator's id function and
        // endOperationTransaction read it from every row.
        fieldKeys.add("person.name");
        fieldKeys.add("employee.empnumber");
        fieldKeys.add("status");
        fieldKeys.add("synstatus");
        fieldKeys.add("adjsalsyn");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 调薪同步记录公共数据权限验证
        String msg = ResManager.loadKDString("您无权操作当前同步批次的数据，请联系系统管理员。", "AdjSalarySynDetailGiveUpOp_0", "swc-hcdm-opplugin", new Object[0]);
        // The id function passes the parent sync record id (adjsalsyn), not the detail row id, so
        // access is judged per sync batch. The message function throws KDBizException carrying msg
        // instead of returning text.
        args.addValidator(new CustomDataScopeValidator("0VO5EV13=I9W", "hcdm_adjsalsyn",
                "47150e89000000ac", "28").ofIdGenFunc(data -> data.getDataEntity().getLong("adjsalsyn"))
                  .ofMsgGenFunc(data -> {
                      throw new KDBizException(msg);
                  }));

        args.addValidator(new AdjSalarySynDetailGiveUpValidator());
    }

    /**
     * 批量保存同步明细数据
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // The whole batch is saved in one call before endOperationTransaction runs, so the status
        // refresh sees the rows after this save.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        DynamicObject[] objs = args.getDataEntities();
        helper.save(objs);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] objs = args.getDataEntities();
        // Each sync record that the rows belong to is recounted once. An empty batch skips the update.
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }
        // 更新同步记录状态
        Arrays.stream(objs).map(obj -> obj.getLong("adjsalsyn")).distinct().forEach(SalaryAdjSyncFacade::updateSyncRecStatus);

    }
}
