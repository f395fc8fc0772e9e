package kd.swc.hcdm.opplugin.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.operate.interaction.KDInteractionException;

/**
 * 待抛出的交互异常及其自定义参数
 */
public class InteractionExceptionWrapper {

    private final KDInteractionException exception;

    private final Map<String, Object> customParam;

    public InteractionExceptionWrapper(KDInteractionException exception) {
        this.exception = exception;
        this.customParam = new HashMap<>(16);
    }

    /**
     * Returns the pending interaction exception.
     */
    public KDInteractionException getException() {
        return exception;
    }

    /**
     * Returns the mutable map of custom parameters, never null.
     */
    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
