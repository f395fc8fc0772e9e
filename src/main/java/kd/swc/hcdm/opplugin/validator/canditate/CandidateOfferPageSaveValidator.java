/*
 * Checks on save that each candidate offer page record references a salary adjustment org and a
 * salary structure, and adds one error for each missing reference. The field display names come
 * from the hcdm_candecidedpage metadata, so each message names the empty field.
 */
package kd.swc.hcdm.opplugin.validator.canditate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 保存时校验定薪组织和薪酬结构必填
 *
 **/
public class CandidateOfferPageSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch returns here, before any metadata lookup.
        if (ArrayUtils.isEmpty(dataEntities)) return;
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("hcdm_candecidedpage");
        DynamicProperty orgPro = (DynamicProperty)entityType.getProperty("salaryadjorg");
        DynamicProperty structPro = (DynamicProperty)entityType.getProperty("salarystructure");
        for ( ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject dy = dataEntity.getDataEntity();
            Long salaryAdjOrg = dy.getLong("salaryadjorg.id");
            Long salaryStructureId = dy.getLong("salarystructure.id");
            // An id of null or 0 counts as not filled; the two checks are independent, so a record
            // missing both gets two messages.
            if (salaryAdjOrg == null || salaryAdjOrg == 0L){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“%s”。", "CandidateOfferPageSaveValidator_0", "swc-hcdm-opplugin", new Object[]{orgPro.getDisplayName().toString()}));
            }
            if (salaryStructureId == null || salaryStructureId == 0L){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“%s”。", "CandidateOfferPageSaveValidator_0", "swc-hcdm-opplugin", new Object[]{structPro.getDisplayName().toString()}));
            }
        }

    }
}
