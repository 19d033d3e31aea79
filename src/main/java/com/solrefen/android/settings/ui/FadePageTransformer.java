/*
 * Passes each ViewPager page to com.a.a.a_2.a with 0 when it is more than one page off centre,
 * else with a value from 0.2 to 1.
 */
package com.solrefen.android.settings.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class FadePageTransformer implements ViewPager.PageTransformer {

   @Override
   public final void transformPage(View page, float position) {
       if (position < -1) {
           com.a.a.a_2.a(page, 0);
       } else if (position <= 1) { // [-1,1]
           // Example: position 0.25 gives 0.25 here, then 0.6 below; any offset of 0.5 or more
           // gives 0.2.
           float scale = Math.max(0.5f, 1 - Math.abs(position)) - 0.5f;
           com.a.a.a_2.a(page, scale / 0.5f * 0.8f + 0.2f);
       } else { // (1,+Infinity]

           com.a.a.a_2.a(page, 0);
       }
   }
}
