/*
 * Rejects data entities that fall outside the current user's data rule for one app, entity and
 * permission item. Callers build it with the constructor and then chain ofIdGenFunc and
 * ofMsgGenFunc. validate maps each entity to an id and asks the store which of those ids satisfy
 * the rule. Every entity whose id is not returned gets the generated message.
 */
package kd.swc.hcdm.opplugin.validator;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * 自定义数据范围权限校验
 */
public class CustomDataScopeValidator extends AbstractValidator {

    /**
     * appId, entityNumber and permItemId together select the data rule, and entityNumber also
     * names the entity that is queried for allowed ids.
     */
    private final String appId;

    private final String entityNumber;

    private final String permItemId;

    /**
     * validate calls this twice for each entity, once to collect ids and once to test them, so it
     * must return the same id both times.
     */
    private Function<ExtendedDataEntity, Long> idGenFunc;

    private Function<ExtendedDataEntity, String> msgGenFunc;

    public CustomDataScopeValidator(String appId, String entityNumber, String permItemId, String p4) {
        this.appId = appId;
        this.entityNumber = entityNumber;
        this.permItemId = permItemId;
    }

    /**
     * Returns this validator after storing the function that gives the id whose scope is checked.
     */
    public CustomDataScopeValidator ofIdGenFunc(Function<ExtendedDataEntity, Long> idGenFunc) {
        this.idGenFunc = idGenFunc;
        return this;
    }

    /**
     * Returns this validator after storing the function that gives the message of a failed entity.
     */
    public CustomDataScopeValidator ofMsgGenFunc(Function<ExtendedDataEntity, String> msgGenFunc) {
        this.msgGenFunc = msgGenFunc;
        return this;
    }

    /**
     * Adds the generated message for each entity outside the user's data scope; returns nothing.
     */
    @Override
    public void validate() {
        // 当前用户的数据规则，为空表示不限制
        QFilter rule = SWCPermissionServiceHelper.getDataRule(appId, entityNumber, permItemId);
        // Without a rule the user is unrestricted, so neither function is called; when a rule
        // exists, both functions must already be set.
        if (rule == null) {
            return;
        }
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // A set is used, so entities that map to the same id are queried once but are still each
        // tested below.
        Set<Long> ids = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            ids.add(idGenFunc.apply(dataEntity));
        }
        // 规则范围内的数据id
        Set<Long> allowedIds = new HashSet<>(ids.size());
        // One query filters the collected ids by the rule. For example, ids {5, 6} with a rule
        // that matches only 5 yield {5}, so the entity that maps to 6 gets the message.
        QFilter filter = new QFilter("id", "in", ids).and(rule);
        for (DynamicObject row : new SWCDataServiceHelper(entityNumber).query("id", filter.toArray())) {
            allowedIds.add(row.getLong("id"));
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (!allowedIds.contains(idGenFunc.apply(dataEntity))) {
                addErrorMessage(dataEntity, msgGenFunc.apply(dataEntity));
            }
        }
    }
}
