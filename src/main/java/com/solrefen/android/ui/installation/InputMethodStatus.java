package com.solrefen.android.ui.installation;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.solrefen.android.client.PackageRegistry;

public final class InputMethodStatus {

    /**
     * Returns the activation state of this input method (not enabled, enabled but not default, or set
     * as default).
     *
     * @param context used to access {@link InputMethodManager} and {@link android.provider.Settings.Secure}
     *                {@link android.provider.Settings}.
     * @return the activation state of this input method.
     */
    public static ActivationState getActivationState(Context context) {
        // Get the current default keyboard from system settings.
        final boolean isDefault;
        // The paid build cuts the default id at "/" when it contains "aitype" and then needs an
        // exact package match. For example, "pkg.aitype/.Ime" becomes "pkg.aitype".
        if (PackageRegistry.isPaidBuild(context)) {
            String currentDefaultImePackageName = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            String suffix = "aitype";
            if (currentDefaultImePackageName != null && currentDefaultImePackageName.contains(suffix)) {
                int end = currentDefaultImePackageName.indexOf("/");
                // The slash must be past index 1. Otherwise the whole id is compared and will not
                // match.
                if (end > 1) {
                    currentDefaultImePackageName = currentDefaultImePackageName.substring(0, end);
                }
            }
            isDefault = context.getPackageName().equals(currentDefaultImePackageName);
        } else {
            // The free build uses a prefix test, so any default id starting with this package name
            // counts.
            String defaultImeId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            isDefault = defaultImeId != null && defaultImeId.startsWith(context.getPackageName());
        }
        if (!isDefault) {
            // Check if this input method is at least enabled.
            boolean imeEnabled = false;
            final InputMethodManager imeManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only the package is compared, so any enabled input method from this package counts
            // as enabled.
            for (InputMethodInfo inputMethodInfo : imeManager.getEnabledInputMethodList()) {
                if (inputMethodInfo.getPackageName().equals(context.getPackageName())) {
                    imeEnabled = true;
                    break;
                }
            }
            return imeEnabled ? ActivationState.ENABLED_BUT_NOT_DEFAULT
                    : ActivationState.NOT_ENABLED;
        }
        return ActivationState.ENABLED_AND_SET_AS_DEFAULT;
    }

    /**
     * Returns whether or not this input method is enabled and set as default or not.
     * <p>
     * <p>
     * <p>Note that calling this method can be slow because it may involve several IPC calls.</p>
     *
     * @param context used to access {@link InputMethodManager} and {@link android.provider.Settings.Secure}
     *                {@link android.provider.Settings}.
     * @return {@code true} if this input method is already enabled and set as default.
     */
    public static boolean isEnabledAndDefault(Context context) {
        return getActivationState(context) == ActivationState.ENABLED_AND_SET_AS_DEFAULT;
    }
}
