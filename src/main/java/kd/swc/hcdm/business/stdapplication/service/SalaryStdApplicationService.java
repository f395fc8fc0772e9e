/*
 * Reports, per salary standard and item, whether the standard's row for that item uses ranks.
 * Every requested standard is loaded with its entry rows in one query, each requested item
 * defaults to false, and matching entry rows then overwrite the default.
 */
package kd.swc.hcdm.business.stdapplication.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬标准应用服务
 */
public class SalaryStdApplicationService {

    /**
     * Returns salary standard id to (item id to whether the standard's row of that item uses ranks).
     * An item that the standard lacks gives false.
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdToItemIds) {
        Map<Long, Map<Long, Boolean>> result = new HashMap<>(stdToItemIds.size());
        DynamicObject[] standards = new SWCDataServiceHelper("hcdm_salarystandard")
            .query("id,entryentity.standarditem,entryentity.userank", new QFilter[]{new QFilter("id", "in", stdToItemIds.keySet())});
        Map<Long, DynamicObject> standardMap = new HashMap<>(standards.length);
        for (DynamicObject standard : standards) {
            standardMap.put(standard.getLong("id"), standard);
        }
        stdToItemIds.forEach((stdId, itemIds) -> {
            Map<Long, Boolean> flags = new HashMap<>(itemIds.size());
            // The default means that a missing standard or a missing item reads false rather than
            // being absent.
            itemIds.forEach(itemId -> flags.put(itemId, Boolean.FALSE));
            DynamicObject standard = standardMap.get(stdId);
            if (standard != null) {
                for (DynamicObject row : standard.getDynamicObjectCollection("entryentity")) {
                    long itemId = row.getLong("standarditem.id");
                    // Rows for items that were not requested are ignored; if one item has two
                    // rows, the later row wins.
                    if (flags.containsKey(itemId)) {
                        flags.put(itemId, row.getBoolean("userank"));
                    }
                }
            }
            result.put(stdId, flags);
        });
        return result;
    }
}
