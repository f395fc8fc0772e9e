package kd.swc.hcdm.business.adjapprbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪申请单人员数据查询工具
 */
public class DecAdjApprGridHelper {

    private static final String ADJ_APPR_PERSON = "hcdm_adjapprperson";

    /**
     * Returns the person rows of the bill selected by the query parameter, in its order.
     */
    public static DynamicObject[] getAdjApprPersonData(String selectProperties, AdjApprPerQueryParam param) {
        QFilter filter = new QFilter("adjapprbill", "=", param.getAdjApprBillId());
        filter.and("id", "in", param.getAdjPersonIdList());
        return new SWCDataServiceHelper(ADJ_APPR_PERSON)
            .query(selectProperties, new QFilter[]{filter}, param.getDefaultOrderBy());
    }

    /**
     * Returns the ids of all person rows of the bill, never null.
     */
    public static List<Long> queryAllAdjPersonId(Long adjBillId) {
        DynamicObject[] persons = new SWCDataServiceHelper(ADJ_APPR_PERSON)
            .query("id", new QFilter[]{new QFilter("adjapprbill", "=", adjBillId)});
        return Arrays.stream(persons).map(person -> person.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Returns salary standard id to (standard item id to whether the item uses ranks), read from the database.
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlagDb(List<DynamicObject> adjApprPersons) {
        Map<Long, List<Long>> stdToItemIds = new HashMap<>(16);
        for (DynamicObject person : adjApprPersons) {
            for (DynamicObject row : person.getDynamicObjectCollection("entryentity")) {
                long stdId = row.getLong("salarystd.id");
                long itemId = row.getLong("standarditem.id");
                if (stdId > 0 && itemId > 0) {
                    stdToItemIds.computeIfAbsent(stdId, key -> new ArrayList<>(4)).add(itemId);
                }
            }
        }
        return DomainFactory.getInstance(SalaryStdApplicationService.class).getSalaryItemUseRankFlag(stdToItemIds);
    }

    /**
     * Returns whether the item of the entry row uses ranks according to the flags.
     */
    public static boolean checkItemUseRankDb(DynamicObject entryRow, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        Map<Long, Boolean> itemFlags = itemUseRankFlag.getOrDefault(entryRow.getLong("salarystd.id"), Collections.emptyMap());
        return Boolean.TRUE.equals(itemFlags.get(entryRow.getLong("standarditem.id")));
    }
}
