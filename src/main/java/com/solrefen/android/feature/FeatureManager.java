/*
 * Overrides createFeature of the base FeatureManager to return null for every task and class, so
 * any lookup through this subclass yields no feature.
 */
package com.solrefen.android.feature;

import com.solrefen.api.feature.FeatureTask;

/**
 * The app's feature manager, loaded by name (&lt;package&gt;.feature.FeatureManager) from
 * AItypeApp. This build ships no feature plug-ins, so no task has an implementation and callers
 * fall back to FeatureFactory.DEFAULT or skip the task.
 */
public final class FeatureManager extends com.solrefen.api.feature.FeatureManager {

    @Override
    protected Object createFeature(FeatureTask task, Class clazz) {
        return null;
    }
}
