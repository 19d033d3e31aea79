/*
 * Adds nothing to ViewPager.OnPageChangeListener; implementers supply its page callbacks.
 */
package com.solrefen.android.ui.controls.callbacks;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
