package com.android.inputmethod.latin;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Keeps only a weak reference to its owner, so pending messages never keep it alive. getOuter may
 * return null once it is collected.
 */
public class WeakOuterHandler<T> extends Handler {
    private final WeakReference<T> outerRef;

    /**
     * Create a handler which holds a weak reference to outerInstance.
     */
    public WeakOuterHandler(T outerInstance) {
        if (outerInstance == null) {
            throw new NullPointerException("outerInstance is null");
        }
        outerRef = new WeakReference<T>(outerInstance);
    }

    /**
     * Return the outer instance if it is still referenced, else null.
     */
    public final T getOuter() {
        return outerRef.get();
    }
}
