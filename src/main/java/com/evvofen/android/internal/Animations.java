package com.evvofen.android.internal;

/**
 * Animation style ids; Tooltip passes TOOLTIP_SHOW to setAnimationStyle when it first shows.
 */
public final class Animations {
        public static final int TOOLTIP_SHOW = 2131427472;
        public static final int TOOLTIP_HIDE = 2131427471;
}
