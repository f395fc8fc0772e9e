/*
 * Operation plugin for the sync records themselves. It loads the header fields, including the
 * total, fail and success counters and the needrepush flag. It checks data scope on each record's
 * own id and runs AdjSalarySynValidator, and after the transaction step it passes the records to
 * SalaryAdjSyncFacade.pushSyncDataBySyncs. Unlike the two detail plugins, its scope message is
 * returned as formatted text rather than thrown.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.opplugin.validator.CustomDataScopeValidator;
import kd.swc.hcdm.opplugin.validator.adjsalarysyn.AdjSalarySynValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 薪酬调薪同步统一操作插件
 */
public class AdjSalarySynOp extends SWCCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        /**
         * 初始化验证属性
         */
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("org");
        fieldKeys.add("country");
        fieldKeys.add("salaryadjevent");
        fieldKeys.add("batchnumber");
        fieldKeys.add("syntypes");
        fieldKeys.add("synstatus");
        fieldKeys.add("syntime");
        fieldKeys.add("modifier");
        fieldKeys.add("adjsalarysynset");
        fieldKeys.add("totalnum");
        fieldKeys.add("failnum");
        fieldKeys.add("successnum");
        fieldKeys.add("errormsg");
        fieldKeys.add("needrepush");
        fieldKeys.add("syntimes");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 调薪同步公共数据权限验证
        String msg = ResManager.loadKDString("你没有{0}-{1}定调薪同步数据的操作权限。", "AdjSalarySynOp_0",
                "swc-hcdm-opplugin", new Object[0]);
        // msg has two placeholders: {0} takes org.name and {1} takes country.name. For example,
        // org East and country CN format as 你没有East-CN定调薪同步数据的操作权限。 org and country are listed in
        // onPreparePropertys so these names can be read here.
        args.addValidator(new CustomDataScopeValidator("0VO5EV13=I9W", "hcdm_adjsalsyn",
                "47150e89000000ac", "28").ofIdGenFunc(data -> data.getDataEntity().getLong("id")).ofMsgGenFunc(data ->
                MessageFormat.format(msg, data.getDataEntity().getString("org.name"),
                        data.getDataEntity().getString("country.name"))));

        args.addValidator(new AdjSalarySynValidator());
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] objs = e.getDataEntities();
        // An empty batch returns before any push is attempted.
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }

        //在事务后重新推送数据
        SalaryAdjSyncFacade.pushSyncDataBySyncs(objs);
    }
}
