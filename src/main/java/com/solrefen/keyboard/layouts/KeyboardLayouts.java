/*
 * Lists ten theme layout ids in one fixed array indexed 0 to 9; an index outside that range throws
 * ArrayIndexOutOfBoundsException.
 */
package com.solrefen.keyboard.layouts;

import com.solrefen.android.LayoutIds;

/** The built-in keyboard theme layouts, in the order of the "pref_keyboard_layout" index. */
public final class KeyboardLayouts {
    public static final int[] LAYOUTS = {
        LayoutIds.firstThemeLayout, LayoutIds.secondThemeLayout, LayoutIds.thirdThemeLayout, LayoutIds.fourthThemeLayout,
        LayoutIds.fifthThemeLayout, LayoutIds.sixthThemeLayout, LayoutIds.seventhThemeLayout, LayoutIds.eighthThemeLayout,
        LayoutIds.ninthThemeLayout, LayoutIds.tenthThemeLayout
    };

    /**
     * No instances: only the static array is used.
     */
    private KeyboardLayouts() {
    }
}
