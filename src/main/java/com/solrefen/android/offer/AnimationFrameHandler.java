/*
 * Runs a twelve-frame image animation and an offer timeout on one handler for an OfferPopup.
 * Message 5 shows the next frame and reposts itself every 100 ms. Message 1 dismisses the popup,
 * and message 100 clears the start-delay flag. The popup and the image view are held weakly, so
 * messages do nothing once either is collected. setImageView must have stored a view before a
 * reset.
 */
package com.solrefen.android.offer;

import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.solrefen.android.DrawableIds;
import com.android.inputmethod.latin.WeakOuterHandler;

import java.lang.ref.WeakReference;

public final class AnimationFrameHandler
  extends WeakOuterHandler
{
  private final int[] frames = { DrawableIds.offerAnimationFrame1, DrawableIds.offerAnimationFrame2, DrawableIds.offerAnimationFrame3, DrawableIds.offerAnimationFrame4, DrawableIds.offerAnimationFrame5, DrawableIds.offerAnimationFrame6, DrawableIds.offerAnimationFrame7, DrawableIds.offerAnimationFrame8, DrawableIds.offerAnimationFrame9, DrawableIds.offerAnimationFrame10, DrawableIds.offerAnimationFrame11, DrawableIds.offerAnimationFrame12};
  private int frameIndex;
  private WeakReference imageRef;
  /**
   * Stores the negation of setAnimatingLeft's argument; when true, startAnimation waits 1550 ms
   * before the first frame.
   */
  private boolean isAnimatingLeft;
  
  public AnimationFrameHandler(OfferPopup popup)
  {
    super(popup);
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    OfferPopup popup = (OfferPopup)getOuter();
    if (popup == null) {
      return;
    }
    switch (message.what)
    {
    // offer timed out
    case 1: 
      popup.dismiss();
      return;
    // show the next animation frame
    case 5: 
      if (this.imageRef == null) {
        return;
      }
      ImageView imageView = (ImageView)this.imageRef.get();
      if (imageView == null) {
        return;
      }
      imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(this.frames[this.frameIndex]));
      this.frameIndex += 1;
      // After the twelfth frame the index wraps to 0 and nothing more is posted, so each start
      // plays the sequence once, about 1.1 s from the first frame to the last.
      if (this.frameIndex >= this.frames.length)
      {
        this.frameIndex = 0;
        return;
      }
      sendEmptyMessageDelayed(5, 100L);
      return;
    case 100: 
      this.isAnimatingLeft = false;
      return;
    default: 
      return;
    }
  }
  
  public final void setAnimatingLeft(boolean animatingLeft)
  {
    this.isAnimatingLeft = (!animatingLeft);
  }
  
  /**
   * With resetToFirstFrame, the argument is not stored: the view already referenced shows frame 0
   * and stays the target.
   */
  public final void setImageView(ImageView imageView, boolean resetToFirstFrame)
  {
    if (resetToFirstFrame)
    {
      ImageView currentView = (ImageView)this.imageRef.get();
      currentView.setImageDrawable(((ImageView)this.imageRef.get()).getContext().getResources().getDrawable(this.frames[0]));
      return;
    }
    this.imageRef = new WeakReference(imageView);
  }
  
  /**
   * Restarts from frame 0; frame messages already queued are not removed.
   */
  public final void startAnimation()
  {
    this.frameIndex = 0;
    Log.i("startanimation", "mPopUpIsAnimatingToTheLeft is" + this.isAnimatingLeft);
    if (this.isAnimatingLeft)
    {
      sendEmptyMessageDelayed(5, 1550L);
      return;
    }
    sendEmptyMessageDelayed(5, 0L);
  }
}
