package kd.swc.hcdm.opplugin.candidate;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hcdm.opplugin.validator.canditate.CandidateOfferPageSaveValidator;

/**
 * Save operation plugin whose only work is registering CandidateOfferPageSaveValidator; it loads
 * no extra fields and adds no transaction steps.
 */
public class CandidateOfferPageSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new CandidateOfferPageSaveValidator());
    }
}
