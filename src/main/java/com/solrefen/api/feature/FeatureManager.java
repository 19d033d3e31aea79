package com.solrefen.api.feature;

import com.solrefen.api.ClientLogger;

/**
 * Loads a FeatureManager implementation by name and queries it for feature task implementations.
 */
public abstract class FeatureManager {
    /**
     * One process-wide instance, written by initialize and read by the static query methods.
     */
    private static FeatureManager instance;

    protected FeatureManager() {
    }

    /**
     * Attempts to instantiate the manager by class name &lt;packageName&gt;.feature.FeatureManager.
     * @param packageName   The packageName under which FeatureManager exists
     * @param logger an optional logger
     */
    @SuppressWarnings("unchecked")
    public static void initialize(String packageName, ClientLogger logger) {
        // A repeated call only logs a message; it still replaces the existing instance when the
        // new load succeeds.
        if (instance != null && logger != null) {
            logger.debug("Duplicate FeatureManager initialization.");
        }

        try {
            String actualName = packageName + ".feature.FeatureManager";
            // The named class needs an accessible no-arg constructor. instance is assigned only
            // after that succeeds, so on any caught Exception the previous instance, possibly
            // null, stays in place.
            instance = (FeatureManager) Class.forName(actualName).newInstance();
            if (logger != null) {
                logger.debug(actualName + " loaded.");
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.warn("Failed to load FeatureManager", e);
            }
        }
    }

    /**
     *
     * @return    true; throws IllegalStateException if the FeatureManager has not been initialized.
     */
    public static boolean isInitialized() {
        // Never returns false: if the manager is not initialized this throws, so callers get
        // either true or an exception.
        if (instance == null) {
            throw new IllegalStateException("FeatureManager must be initialized before queried.");
        }

        return instance != null;

    }

    /**
     * The loaded manager; like isInitialized, throws IllegalStateException when none is loaded.
     */
    public static FeatureManager getInstance() {
        isInitialized();
        return instance;
    }

    public static boolean init() {
        return isInitialized();
    }

    public static boolean prepare() {
        return isInitialized();
    }

    /**
     * Query for a feature implementation of the specified feature task.
     *
     * @param task   One of the features available
     * @param clazz  The type of the feature task implementation
     * @return       The implementation created by the loaded manager, or null.
     */
    @SuppressWarnings("unchecked")
    public static Object getFeature(FeatureTask task, Class clazz) {
        if (instance == null) {
            throw new IllegalStateException("FeatureManager must be initialized before queried.");
        }
        return instance.createFeature(task, clazz);
    }

    protected abstract Object createFeature(FeatureTask task, Class clazz);
}
