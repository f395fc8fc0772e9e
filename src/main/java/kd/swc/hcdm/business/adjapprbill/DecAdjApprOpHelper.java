package kd.swc.hcdm.business.adjapprbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;

/**
 * 定调薪申请单操作工具
 */
public class DecAdjApprOpHelper {

    /**
     * Returns the person rows whose exchange rate changed since they were stored, never null.
     */
    public static DynamicObjectCollection getExRateChangedRowFromDb(DynamicObject bill, AdjAttributionType attributionType, DynamicObject[] adjApprPersons) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }
}
