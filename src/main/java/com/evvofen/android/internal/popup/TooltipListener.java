/*
 * Callback that Tooltip calls with itself and the clicked item's list index.
 */
package com.evvofen.android.internal.popup;

public interface TooltipListener {
  public void onItemClick(Tooltip menu, int pos);
}
