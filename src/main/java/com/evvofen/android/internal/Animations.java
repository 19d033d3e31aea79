/*
 * Holds int identifiers for the tooltip show and hide animations as fixed numbers, and dialog and
 * popup styles taken from the generated R class.
 */
package com.evvofen.android.internal;

import com.solrefen.android.R;

public final class Animations {
        public static final int TOOLTIP_SHOW = 2131427472;
        public static final int TOOLTIP_HIDE = 2131427471;
        public static final int dialogTheme = R.style.DialogTheme;
        public static final int dialogAnimation = R.style.DialogAnimation;
        public static final int popupAnimation = R.style.PopupAnimation;
}
