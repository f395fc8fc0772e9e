package kd.swc.hcdm.opplugin.validator.candidatesetsalappl;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 候选人定薪申请刷新校验
 */
public class CandSetSalApplRefreshValidator extends AbstractValidator {

    /**
     * Adds an error for each entity that fails the check; returns nothing.
     */
    @Override
    public void validate() {
        throw new UnsupportedOperationException("Candidate salary application");
    }
}
