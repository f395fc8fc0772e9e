package kd.swc.hcdm.opplugin.validator.adjsalarysyn;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 定调薪同步明细放弃校验
 */
public class AdjSalarySynDetailGiveUpValidator extends AbstractValidator {

    /**
     * Adds an error for each entity that fails the check; returns nothing.
     */
    @Override
    public void validate() {
        throw new UnsupportedOperationException("Salary adjustment sync");
    }
}
