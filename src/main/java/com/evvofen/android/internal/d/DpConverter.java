package com.evvofen.android.internal.d;

import android.content.Context;

/**
 * Converts density-independent pixels to whole screen pixels for the context's display.
 */
public final class DpConverter {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
