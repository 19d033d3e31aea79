/*
 * Drives the redraw loop of a FillTextDrawable. Each message 1 advances the drawable's animation
 * until it reports done, then invalidates the drawable on its view, and the drawable's draw posts
 * the next message.
 */
package com.solrefen.android.animation;

import android.os.Message;
import android.view.View;

import com.android.inputmethod.latin.WeakOuterHandler;

public final class DrawableRedrawHandler
  extends WeakOuterHandler
{
  public DrawableRedrawHandler(FillTextDrawable drawable)
  {
    super(drawable);
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    FillTextDrawable drawable = (FillTextDrawable)getOuter();
    if (drawable != null)
    {
      View view = drawable.getView();
      // A hidden or collected view ends the loop: with no invalidate there is no draw, so no
      // further message is posted.
      if ((view != null) && (view.isShown()))
      {
        switch (message.what)
        {
        case 1: 
          if (!drawable.animationDone) {
            drawable.advanceAnimation();
          }
          view.invalidateDrawable(drawable);
          break;
        default: 
          break;
        }
      }
    }
    else
    {
      // The drawable has been collected, so pending redraw messages are dropped.
      removeMessages(1);
    }
  }
}
