package com.solrefen.api.feature;

import com.solrefen.android.OnTaskEventListener;

import java.util.Properties;

/**
 * Creates feature implementations from a set of properties. DEFAULT creates nothing.
 */
public interface FeatureFactory {
    /**
     * Null-object default: it ignores the properties and always returns null, so callers must
     * handle a null result.
     */
    FeatureFactory DEFAULT = new FeatureFactory() {
        @Override
        public final Object create(Properties properties) {
            return null;
        }

        @Override
        public final void execute(OnTaskEventListener listener) {
        }
    };

    Object create(Properties properties);

    /** Runs the feature's task, telling the listener how it ended. */
    void execute(OnTaskEventListener listener);
}
