// Stand-in for the Google Analytics v2 internal logger that al.java calls; not rebuilt.
package com.google.analytics.tracking.android;

import android.util.Log;

final class ai {
    static void f(String message) {
        Log.w("GAV2", message);
    }
}
