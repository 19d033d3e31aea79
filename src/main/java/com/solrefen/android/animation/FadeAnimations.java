/*
 * Builds alpha animations from fully transparent to opaque and uses one to fade a view in. fadeIn
 * makes the view visible when the animation starts and detaches the animation once it ends.
 */
package com.solrefen.android.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class FadeAnimations
{
  public static Animation createFadeAnimation(long duration, long startOffset)
  {
    AlphaAnimation fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
    fadeAnimation.setDuration(duration);
    fadeAnimation.setStartOffset(startOffset);
    // Fill-after keeps the final opacity applied after the animation ends instead of reverting the
    // view.
    fadeAnimation.setFillAfter(true);
    return fadeAnimation;
  }
  
  public static void fadeIn(final View view)
  {
    if (view != null)
    {
      // With a duration of 0, the change to opaque happens at once, after the 500 ms start offset.
      Animation fadeAnimation = createFadeAnimation(0L, 500L);
      fadeAnimation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public final void onAnimationEnd(Animation animation)
        {
          view.setAnimation(null);
        }
        
        @Override
        public final void onAnimationRepeat(Animation animation) {}
        
        @Override
        public final void onAnimationStart(Animation animation)
        {
          // Visibility is set in the start callback, so a hidden view becomes visible only when
          // its fade begins.
          view.setVisibility(0);
        }
      });
      view.startAnimation(fadeAnimation);
    }
  }
}
