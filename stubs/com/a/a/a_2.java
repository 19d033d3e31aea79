// Stand-in for an outside view helper (no registry serves it): sets a view's alpha.
package com.a.a;

import android.view.View;

public final class a_2 {
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
