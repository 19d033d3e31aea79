/*
 * Abstract FeatureManager subclass that adds a lastUpdateTime field starting at -1.
 */
package com.solrefen.api.feature;

public abstract class TimeSensitiveFeatureManager extends FeatureManager {
    private long lastUpdateTime = -1L;
}
