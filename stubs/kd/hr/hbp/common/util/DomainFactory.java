/*
 * Stand-in for the platform's service factory: one instance per class, made with its no-argument constructor.
 */
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DomainFactory {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private DomainFactory() {
    }

    public static <T> T getInstance(Class<T> type) {
        return type.cast(INSTANCES.computeIfAbsent(type, DomainFactory::create));
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
