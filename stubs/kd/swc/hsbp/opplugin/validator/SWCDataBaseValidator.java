/* Stand-in of the host platform: the compensation layer's validator base; it checks nothing itself. */
package kd.swc.hsbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class SWCDataBaseValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
