/*
 * Operation plugin that reloads a salary-setting application in full and saves it again.
 * onPreparePropertys replaces the field list with three groups: every header property, every
 * property of the candsetsalperson entry, and every property of the persetsalrec entry nested in
 * it. multilanguagetext and names ending in _id are skipped. After CandSetSalApplRefreshValidator,
 * beginOperationTransaction fills escrow staff on each person row through
 * CandidateSetSalApplyHelper and saves every application as hcdm_candsetsalappl.
 */
package kd.swc.hcdm.opplugin.candidatesetsalappl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.opplugin.validator.candidatesetsalappl.CandSetSalApplRefreshValidator;

/**
 * 定薪申请刷新数据插件，用于刷新所有的引用数据
 */
public class CandSetSalApplRefreshOp extends AbstractOperationServicePlugIn {

    private static Log LOGGER = LogFactory.getLog(CandSetSalApplRefreshOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {

        //清除所有字段属性
        args.getFieldKeys().clear();

        // 获取字段并逐条处理
        List<String> fieldsNameList = Lists.newArrayListWithExpectedSize(billEntityType.getFields().size());
        // billEntityType is the operation's entity type inherited from
        // AbstractOperationServicePlugIn. Its properties include the candsetsalperson entry
        // itself, which passes the header filter and is added by name before being expanded below.
        DataEntityPropertyCollection collection = billEntityType.getProperties();

        // 初始化字段名称
        collection.forEach(entityProperty -> {
            String propertyName = entityProperty.getName();

            // The header filter drops multilanguagetext, any name ending in _id (a property named
            // org_id is skipped) and any name starting with show. The entry filters below apply
            // only the first two tests, so show-prefixed row fields are kept.
            if ((!HRStringUtils.equals(propertyName, "multilanguagetext")) && (!propertyName.endsWith("_id")) &&
                    (!propertyName.startsWith("show"))) {

                fieldsNameList.add(propertyName);
            }
        });

        // 定薪名单实体
        EntryProp personProperty = (EntryProp) collection.get("candsetsalperson");
        // The cast requires candsetsalperson to be an entry property, otherwise it throws
        // ClassCastException. Its item type supplies the row properties, which become keys such as
        // candsetsalperson.name.
        DynamicObjectType personType = personProperty.getDynamicCollectionItemPropertyType();
        DataEntityPropertyCollection personProperties = personType.getProperties();
        personProperties.forEach(entityProperty -> {
            String propertyName = entityProperty.getName();

            if ((!HRStringUtils.equals(propertyName, "multilanguagetext")) && (!propertyName.endsWith("_id"))) {
                fieldsNameList.add("candsetsalperson." + propertyName);
            }
        });

        // 定薪项目实体
        EntryProp itemProperty = (EntryProp) personProperties.get("persetsalrec");
        // persetsalrec is looked up among the person row's properties, so it is an entry nested in
        // candsetsalperson. Its keys still use only the persetsalrec. prefix, e.g.
        // persetsalrec.amount.
        DynamicObjectType itemType = itemProperty.getDynamicCollectionItemPropertyType();
        DataEntityPropertyCollection itemProperties = itemType.getProperties();
        itemProperties.forEach(entityProperty -> {
            String propertyName = entityProperty.getName();

            if ((!HRStringUtils.equals(propertyName, "multilanguagetext")) && (!propertyName.endsWith("_id"))) {
                fieldsNameList.add("persetsalrec." + propertyName);
            }
        });

        // 添加所有字段
        args.getFieldKeys().addAll(fieldsNameList);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CandSetSalApplRefreshValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        DynamicObject[] applyDyns = args.getDataEntities();

        // 补充定薪名单的托管人员信息

        for (DynamicObject applyDyn : applyDyns) {
            // Each person row is changed in place, so the single save below writes the filled
            // escrow fields together with the reloaded data.
            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");

            for (DynamicObject personDyn : personDyns) {
                CandidateSetSalApplyHelper.fillEscrowStaff(personDyn);
            }
        }

        // The save runs inside the operation transaction, only after every application in the
        // batch has been filled.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalappl");
        serviceHelper.save(applyDyns);
    }
}
