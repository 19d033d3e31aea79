/*
 * Multiplies by the density and rounds: at density 1.5, 10 dp gives 15 px, and 3 dp gives 4.5,
 * which Math.round makes 5. toPixels makes the same call.
 */
package com.evvofen.android.internal.d;

import android.content.Context;

/** Converts dp to whole pixels with the display density, rounding to the nearest pixel. */
public final class DpConverter {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
