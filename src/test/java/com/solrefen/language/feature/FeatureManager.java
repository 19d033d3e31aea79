package com.solrefen.language.feature;

import com.solrefen.api.feature.FeatureTask;

/** Test feature manager with no plug-ins, loaded by name as the app's own would be. */
public final class FeatureManager extends com.solrefen.api.feature.FeatureManager {
    @Override
    protected Object createFeature(FeatureTask task, Class clazz) {
        return null;
    }
}
