package kd.swc.hcdm.business.adjapprbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;

/**
 * 定调薪申请单校验工具
 */
public class DecAdjApprValidateHelper {

    /**
     * Returns one message per missing must-input field on the persons' entry rows, never null.
     */
    public static List<String> validateEntryRowMustInputForPerson(DynamicObject[] adjApprPersons, List<String> mustInputFields, AdjAttributionType attributionType) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 1");
    }
}
