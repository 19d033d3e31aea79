/*
 * Records where a pointer went down and derives two distance limits from a key's diagonal, so
 * PointerTracker can spot a long, mostly sideways slide or a move that stays near the down point.
 * The slide test reads the path length the caller accumulates, not straight-line distance.
 */
package com.android.inputmethod.latin;

final class DownPointTracker
{
  private int downX;
  private int downY;
  private int slideThreshold;
  private int maxRadius;
  int accumulatedDistance;

  public final void setKeyGeometry(int keyWidth, int keyHeight)
  {
    float diagonal = (float)Math.hypot(keyWidth, keyHeight);
    // A 60×80 key has diagonal 100, giving a slide threshold near 53 and a radius near 114 after
    // truncation to int.
    slideThreshold = ((int)(diagonal * 0.53F));
    maxRadius = ((int)(diagonal * 1.14F));
  }

  public final void setDownPoint(int x, int y)
  {
    downX = x;
    downY = y;
  }

  public final boolean isMajorSlide(int x, int y)
  {
    boolean isMostlyHorizontal = Math.abs(x - downX) >= Math.abs(y - downY);
    return (isMostlyHorizontal) && (accumulatedDistance >= slideThreshold);
  }

  final int distanceFromDown(int x, int y)
  {
    return PointerTracker.getDistance(x, y, downX, downY);
  }

  public final boolean isWithinRadius(int x, int y)
  {
    int distanceFromDown = distanceFromDown(x, y);
    return distanceFromDown < maxRadius;
  }
}
