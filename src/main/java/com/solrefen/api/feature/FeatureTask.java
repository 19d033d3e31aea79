package com.solrefen.api.feature;

/**
 * Enumerates the tasks a feature implementation can be queried for
 */
public enum FeatureTask {
    /**
     * Passed to FeatureManager.getFeature to choose which implementation the loaded manager
     * creates.
     */
    ON_START_INPUT_TASK, ON_CREATE_TASK, ON_FINISH_INPUT_TASK, ON_FIRST_KEYSTROKE_TASK, ON_FIRST_LAUNCH_TASK, ON_UPGRADE_TASK
}
