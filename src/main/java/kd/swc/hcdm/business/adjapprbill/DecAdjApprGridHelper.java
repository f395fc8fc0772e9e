package kd.swc.hcdm.business.adjapprbill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;

/**
 * 定调薪申请单人员数据查询工具
 */
public class DecAdjApprGridHelper {

    /**
     * Returns the person rows of the bill selected by the query parameter, in its order.
     */
    public static DynamicObject[] getAdjApprPersonData(String selectProperties, AdjApprPerQueryParam param) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 1");
    }

    /**
     * Returns the ids of all person rows of the bill, never null.
     */
    public static List<Long> queryAllAdjPersonId(Long adjBillId) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 1");
    }

    /**
     * Returns salary standard id to (standard item id to whether the item uses ranks), read from the database.
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlagDb(List<DynamicObject> adjApprPersons) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 1");
    }

    /**
     * Returns whether the item of the entry row uses ranks according to the flags.
     */
    public static boolean checkItemUseRankDb(DynamicObject entryRow, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 1");
    }
}
