/*
 * Runs shared checks on salary adjustment files, rejecting a file whose person's onboarding is
 * abandoned, whose empposorgrel relation is abandoned, or whose bsed falls before the referenced
 * stdscm's first effective date. validate first gathers person and relation ids from the batch and
 * looks up the abandoned ones with one call each. It then checks every record against those sets
 * and the dates. isAddBillNoForContent answers from the operation key.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;

/**
 * 定调薪档案的公共校验逻辑
 */
public class AdjFileCommonValidator extends AbstractValidator {

    /**
     * 保存类操作不在提示内容中追加单据编号
     * @return
     */
    public boolean isAddBillNoForContent() {
        String operationKey=getOperateKey();
        // Only the two save keys return false; every other key, including null, returns true.
        if("save".equals(operationKey)||"saveafteraudit".equals(operationKey)){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        ArrayList<Long> personIdList = new ArrayList<>();
        // Relation ids go into a set so each is looked up once; person ids are kept in a list and
        // may repeat.
        Set<Long> empposgrelIds = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            personIdList.add(dataEntity.getDataEntity().getLong("person.id"));
            empposgrelIds.add(dataEntity.getDataEntity().getLong("empposorgrel.id"));
        }

        // 人员已废弃校验
        Set<Long> abandonPersonIds = SalaryAdjFileServiceHelper.getAbandonIds("hrpi_person", personIdList);
        String msg = ResManager.loadKDString("档案编号（{0}）: {1}（{2}）的入职已被撤销，不允许{3}档案。", "AdjFileCommonValidator_0", "swc-hcdm-opplugin");
        String opName= getOperationName();
        // 员工任职废弃校验
        Set<Long> abandonEmpposgrelIds = SalaryAdjFileServiceHelper.getAbandonIds("hrpi_empposorgrel", empposgrelIds);
        String errorMsg = ResManager.loadKDString("档案关联岗位的人员任职已废弃，请调整。", "AdjFileCommonValidator_1", "swc-hcdm-opplugin");

        // 档案列表不允许对生效时间早于薪酬体系最早生效日期的档案进行维护
        String firstBsedMsg = ResManager.loadKDString("生效日期需晚于薪酬体系的最早生效日期（{0}），请调整。", "AdjFileCommonValidator_2", "swc-hcdm-opplugin");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject fileDy = dataEntity.getDataEntity();
            Long personId = fileDy.getLong("person.id");
            Long empposgrelId = fileDy.getLong("empposorgrel.id");
            // An abandoned person gives a normal error, while the two checks below add fatal
            // errors.
            if (abandonPersonIds.contains(personId)) {
                this.addErrorMessage(dataEntity, MessageFormat.format(msg, fileDy.getString("number"),
                        fileDy.getString("person.name"),fileDy.getString("person.number"),opName));
            }
            if (abandonEmpposgrelIds.contains(empposgrelId)) {
                this.addFatalErrorMessage(dataEntity, errorMsg);
            }

            Date fileBsed=fileDy.getDate("bsed");
            Date scmFirstBsed=fileDy.getDate("stdscm.firstbsed");
            // Skipped when either date is missing; the scheme date in the message uses the format
            // of the hcdm_stdscm firstbsed field.
            if(fileBsed!=null&&scmFirstBsed!=null&&SWCDateTimeUtils.dayBefore(fileBsed,scmFirstBsed)){
                this.addFatalErrorMessage(dataEntity, MessageFormat.format(firstBsedMsg, SWCInteDateTimeUtil.formatDate("hcdm_stdscm", "firstbsed", scmFirstBsed)));
            }
        }
    }
}
