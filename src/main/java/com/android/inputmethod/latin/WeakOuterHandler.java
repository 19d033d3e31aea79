package com.android.inputmethod.latin;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Keeps only a weak reference to its owner, so pending messages never keep it alive. getOuter may
 * return null once it is collected.
 */
public class WeakOuterHandler extends Handler {
    private final WeakReference outerRef;

    /**
     * Create a handler which holds a weak reference to outerInstance.
     */
    public WeakOuterHandler(Object outerInstance) {
        if (outerInstance == null) {
            throw new NullPointerException("outerInstance is null");
        }
        outerRef = new WeakReference(outerInstance);
    }

    /**
     * Return the outer instance if it is still referenced, else null.
     */
    public final Object getOuter() {
        return outerRef.get();
    }
}
