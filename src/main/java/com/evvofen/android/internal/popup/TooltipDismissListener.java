/*
 * Declares an empty interface; Tooltip uses it as the type of its dismiss listener field.
 */
package com.evvofen.android.internal.popup;

public interface TooltipDismissListener {
}
