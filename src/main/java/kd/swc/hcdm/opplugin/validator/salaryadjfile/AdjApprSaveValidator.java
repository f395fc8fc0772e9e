/*
 * Deprecated subclass of SWCDataBaseValidator that declares nothing, so it behaves exactly like
 * its parent.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

@Deprecated
public class AdjApprSaveValidator extends SWCDataBaseValidator {

}
