package kd.swc.hcdm.business.adjapplication.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪申请应用服务
 */
public class AdjApprovalApplicationService {

    /**
     * Returns the field configuration with the given id, never null; a missing one comes back empty.
     */
    public DynamicObject getAdjFieldCfgById(long id) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfieldcfg");
        DynamicObject adjFieldCfg = helper.queryOne(
            "id,entryentity.adjdetailfield.fieldnumber,entryentity.adjdetailfield.mustinput",
            new QFilter[]{new QFilter("id", "=", id)});
        return adjFieldCfg == null ? helper.generateEmptyDynamicObject() : adjFieldCfg;
    }
}
