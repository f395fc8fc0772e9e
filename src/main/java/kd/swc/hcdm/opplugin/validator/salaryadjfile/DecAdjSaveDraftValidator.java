/*
 * Rejects bills that have no salary-file reference: after the parent checks run, every entity
 * whose adjfile field is empty gets one error message, loaded once and shared across the batch.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @ClassName: DecAdjSaveDraftValidator
 */
public class DecAdjSaveDraftValidator extends SWCDataBaseValidator {

	private static Log logger = LogFactory.getLog(DecAdjSaveDraftValidator.class);
	
	@Override
	public void validate() {
		// Parent validation runs first, so its messages are added before the adjfile ones.
		super.validate();
		ExtendedDataEntity[] dataEntities = getDataEntities();
		String adjfileNotExist = ResManager.loadKDString("定调薪档案不存在。", "DecAdjSaveDraftValidator_1",
                "swc-hcdm-opplugin", new Object[0]);
		for (ExtendedDataEntity person : dataEntities) {
			Object adjfile = person.getDataEntity().get("adjfile");
			// ObjectUtils.isEmpty counts null, empty strings, empty arrays, empty collections and
			// empty maps as empty, so any of these is reported as a missing file.
			if (ObjectUtils.isEmpty(adjfile)) {
				addErrorMessage(person, adjfileNotExist);
			}
		}
	}

	@Override
	public ValidateResult getValidateResult() {
		return super.getValidateResult();
	}
	
	
	private void writeErrorLog(ExtendedDataEntity personDataEntity, String errorMsg){
		DynamicObjectCollection entryCollect = personDataEntity.getDataEntity().getDynamicObjectCollection("adjapprdetailentry");
		for (DynamicObject object : entryCollect) {
			
		}
	}
}
