// Stand-in for the offer SDK's entry point (an outside ad service, not rebuilt).
// It loads no offers: none is ever ready, so the listener is never called and showing does nothing.
package com.ironsource.mobilcore;

import android.content.Context;

public final class y {
    private static ag readyListener;

    private y() {
    }

    /** Initialises the SDK. */
    public static void a(Context context, String devHash, aa logLevel, z flow) {
    }

    /** Sets the listener told when an offer is ready. */
    public static void a(ag listener) {
        readyListener = listener;
    }

    /** Shows the ready offer; there is none here. */
    public static void d() {
    }
}
