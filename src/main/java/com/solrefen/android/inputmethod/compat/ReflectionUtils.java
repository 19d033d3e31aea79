/*
 * Wraps reflective method lookup so callers get null, not an exception, when the running platform
 * lacks a method.
 */
package com.solrefen.android.inputmethod.compat;

import java.lang.reflect.Method;

/**
 * Looks up platform members that not every API level has.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * The public method of the class with these parameter types, or null when this platform lacks it.
     */
    public static Method getMethod(Class<?> targetClass, String name, Class<?>... parameterTypes) {
        try {
            // Finds public methods only, inherited ones included; a SecurityException is not
            // caught and still propagates.
            return targetClass.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
