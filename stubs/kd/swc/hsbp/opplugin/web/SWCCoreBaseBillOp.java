/* Stand-in of the host platform: the compensation layer's bill operation plug-in base. */
package kd.swc.hsbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class SWCCoreBaseBillOp extends AbstractOperationServicePlugIn {
}
