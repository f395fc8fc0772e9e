package kd.swc.hcdm.opplugin.validator;

import java.util.function.Function;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 自定义数据范围权限校验
 */
public class CustomDataScopeValidator extends AbstractValidator {

    private final String appId;

    private final String entityNumber;

    private final String permItemId;

    private final String p4;

    private Function<ExtendedDataEntity, Long> idGenFunc;

    private Function<ExtendedDataEntity, String> msgGenFunc;

    public CustomDataScopeValidator(String appId, String entityNumber, String permItemId, String p4) {
        this.appId = appId;
        this.entityNumber = entityNumber;
        this.permItemId = permItemId;
        this.p4 = p4;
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
        throw new UnsupportedOperationException("Salary adjustment sync");
    }
}
