/*
 * Operation plugin for the onboarding salary-setting application. It loads header fields, selected
 * candsetsalperson row fields and the persetsalrec rows, then registers CandidateValidator. Only
 * for the donothing_wfvalidate operation key does it save the entities, and it does so before the
 * transaction step executes.
 */
package kd.swc.hcdm.opplugin.candidatesetsalappl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hcdm.opplugin.validator.candidatesetsalappl.CandidateValidator;

/**
 * 入职定薪申请单据操作插件
 */
public class CandidateSetSalaryApplWFOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("billno");
        fieldKeys.add("org");
        fieldKeys.add("country");
        fieldKeys.add("salaryadjrsn");
        fieldKeys.add("billstatus");

        fieldKeys.add("candsetsalperson.depcytype");
        fieldKeys.add("candsetsalperson.salarystructure");
        fieldKeys.add("candsetsalperson.stdscmvid");
        // firstbsed is read from the record referenced by stdscmvid, not from the person row
        // itself, so the reference and its sub-field are listed separately.
        fieldKeys.add("candsetsalperson.stdscmvid.firstbsed");
        fieldKeys.add("candsetsalperson.adminorg");
        fieldKeys.add("candsetsalperson.empgroup");
        fieldKeys.add("candsetsalperson.setsalaryeffdt");
        fieldKeys.add("candsetsalperson.candidate");
        fieldKeys.add("candsetsalperson.onbrdinfo");
        fieldKeys.add("candsetsalperson.name");
        fieldKeys.add("candsetsalperson.employeeno");
        fieldKeys.add("candsetsalperson.salaryadjfile");

        // The entry is listed under its own key as well as under each of its row fields.
        fieldKeys.add("persetsalrec");
        fieldKeys.add("persetsalrec.seq");
        fieldKeys.add("persetsalrec.frequency");
        fieldKeys.add("persetsalrec.itembsed");
        fieldKeys.add("persetsalrec.itembsled");
        fieldKeys.add("persetsalrec.standarditem");
        fieldKeys.add("persetsalrec.salarystd");
        fieldKeys.add("persetsalrec.currency");
        fieldKeys.add("persetsalrec.amount");
        fieldKeys.add("persetsalrec.issend");
        fieldKeys.add("persetsalrec.grade");
        fieldKeys.add("persetsalrec.rank");
        fieldKeys.add("persetsalrec.overstandardtype");
        fieldKeys.add("persetsalrec.salarypercent");
        fieldKeys.add("persetsalrec.salaryseeprate");
        fieldKeys.add("persetsalrec.salarel");

        fieldKeys.add("isdraft");

        fieldKeys.add("candsetsalperson.depemp");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CandidateValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        String operationKey = beforeOperationArgs.getOperationKey();
        // Only donothing_wfvalidate triggers the save, and every other operation key passes
        // through without a write. Putting the constant first in equals means a null key simply
        // compares false.
        if ("donothing_wfvalidate".equals(operationKey)) {
            DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();
            // This saves the loaded entities in a separate call before the operation's transaction
            // step. Only the fields listed in onPreparePropertys are present on these entities.
            SaveServiceHelper.save(dataEntities);
        }
    }
}
