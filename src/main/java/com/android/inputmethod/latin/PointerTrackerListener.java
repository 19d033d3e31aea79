/*
 * Callbacks through which PointerTracker has its view redraw or release a key, show key feedback,
 * and follow each pointer's update, pause, move and finish, plus a gesture reset.
 */
package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;

public abstract interface PointerTrackerListener
{
  public abstract void invalidateKey(AItypeKey key);

  public abstract void onKeyRelease(AItypeKey key);

  public abstract void showKey(PointerTracker tracker);

  public abstract void onPointerUpdate(PointerTracker tracker);

  public abstract void onPointerFinished(PointerTracker tracker);

  public abstract void onPointerPaused(PointerTracker tracker);

  public abstract void onPointerMoved(PointerTracker tracker);

  public abstract void onGestureReset();
}
