/*
 * Holds an interaction exception that a validator raises later, together with custom parameters
 * (such as the list of messages) that several bills or batches add to before it is thrown.
 */
package kd.swc.hcdm.opplugin.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.operate.interaction.KDInteractionException;

/**
 * 互动异常包装
 */
public class InteractionExceptionWrapper {

    private final KDInteractionException exception;

    private final Map<String, Object> customParam = new HashMap<>(4);

    public InteractionExceptionWrapper(KDInteractionException exception) {
        this.exception = exception;
    }

    public KDInteractionException getException() {
        return exception;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
