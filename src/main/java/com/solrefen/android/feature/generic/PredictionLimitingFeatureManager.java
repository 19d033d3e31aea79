/*
 * Decides whether prediction runs by adding a fixed thirty-day trial length to the stored start
 * stamp. isPredictionEnabled checks the paid build first and only then reads that expiry, so
 * getTrialExpiryTime's precondition matters only on the free edition.
 */
package com.solrefen.android.feature.generic;

import android.content.Context;
import android.text.format.DateUtils;

import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;

/**
 * The free edition's trial: prediction is limited once TRIAL_LENGTH has passed since the trial
 * start that AppPreferences keeps (stamped on first read).
 */
public final class PredictionLimitingFeatureManager {
    public static final long TRIAL_LENGTH = 30 * DateUtils.DAY_IN_MILLIS;

    private PredictionLimitingFeatureManager() {
    }

    /** AppPreferences must be initialized. */
    public static long getTrialExpiryTime() {
        // Example: a start stamp T gives T + 2,592,000,000 ms, exactly thirty days later.
        return AppPreferences.getPixelingTimestamp() + TRIAL_LENGTH;
    }

    /** The paid edition always predicts; the free one only while its trial lasts. */
    public static boolean isPredictionEnabled(Context c) {
        // The comparison is strict, so at the exact expiry millisecond prediction is already off;
        // a paid build short-circuits and never reads AppPreferences.
        return PackageRegistry.isPaidBuild(c) || getTrialExpiryTime() > System.currentTimeMillis();
    }
}
