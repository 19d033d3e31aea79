/*
 * Writes client log messages to the Android log under the tag KeyboardClient, each prefixed with
 * the current thread name. The constructor sets a static debug flag when the installed versionName
 * contains dev in any letter case, and isLoggable reports that flag. Because the flag is static,
 * the most recently constructed logger decides it for all instances.
 */
package com.solrefen.android.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solrefen.api.ClientLogger;

import java.util.Locale;

public final class LogcatLogger implements ClientLogger {
    private static boolean debugEnabled;

    public LogcatLogger(Context context) {
        // Reset first, so a null context or failed lookup leaves debugging off rather than keeping
        // an earlier value.
        debugEnabled = false;
        if (context != null) {
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
                // Locale.ENGLISH keeps lower-casing independent of the device locale, so e.g.
                // 2.0-DEV still matches.
                if (versionName != null && versionName.toLowerCase(Locale.ENGLISH).contains("dev")) {
                    debugEnabled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    @Override
    public final void close() {
    }

    @Override
    public final void verbose(String message, Throwable t) {
        Log.d("KeyboardClient", formatMessage(message), t);
    }

    @Override
    public final void info(String message, Throwable t) {
        Log.e("KeyboardClient", formatMessage(message), t);
    }

    @Override
    public final void warn(String message, Throwable t) {
        Log.e("KeyboardClient", formatMessage(message), t);
    }

    @Override
    public final boolean isLoggable() {
        return debugEnabled;
    }

    @Override
    public final void debug(String message, Throwable t) {
        Log.w("KeyboardClient", formatMessage(message), t);
    }

    @Override
    public final void verbose(String message) {
        Log.d("KeyboardClient", formatMessage(message));
    }

    @Override
    public final void info(String message) {
        Log.e("KeyboardClient", formatMessage(message));
    }

    @Override
    public final void warn(String message) {
        Log.e("KeyboardClient", formatMessage(message));
    }

    @Override
    public final void debug(String message) {
        Log.i("KeyboardClient", formatMessage(message));
    }

    @Override
    public final void error(String message) {
        Log.w("KeyboardClient", formatMessage(message));
    }

    private static String formatMessage(String message) {
        // Joins thread name and message with ||, e.g. hello on thread main becomes main||hello.
        return Thread.currentThread().getName() + "||" + message;
    }
}
