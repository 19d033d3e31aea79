/*
 * Wraps a PopupWindow for subclasses to configure and show. The constructor makes the window
 * dismiss itself on any touch outside it. A subclass sets a content view, calls show to apply
 * background, size and touch settings, then displays the window itself. show refuses to run
 * without content.
 */
package com.evvofen.android.internal.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

  protected View contentView;
  protected Context context;
  protected PopupWindow popupWindow;
  protected boolean focusable = true;
  protected Drawable background = null;
  protected WindowManager windowManager;
  
  public BasePopup(Context context) {
    this.context = context;
    popupWindow = new PopupWindow(context);
    
    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE arrives because show turns on outside touches; returning true consumes
        // that touch after dismissing.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
          popupWindow.dismiss();
          return true;
        }
        return false;
      }
    });
    
    // Subclasses use this to read the display size when placing the window.
    windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
  }
  
  /**
   * Empty hook; subclasses such as Tooltip override it.
   */
  protected void onDismiss() {}
  
  protected final void show() {
    if (contentView == null) {
      throw new IllegalStateException("setContentView was not called with a view to display.");
    }
    // With no background set, an empty BitmapDrawable is installed, so the window never gets a
    // null background.
    if (background == null) {
      popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    else {
      popupWindow.setBackgroundDrawable(background);
    }
    
    popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    popupWindow.setTouchable(true);
    // Subclasses can clear focusable before show, as Tooltip does, to keep the window from taking
    // focus.
    popupWindow.setFocusable(focusable);
    popupWindow.setOutsideTouchable(true);
   
    popupWindow.setContentView(contentView);
  }

  /**
   * Reset the background drawable for the popup
   * 
   */
  public final void clearBackground() {
    // Takes effect only at the next show call, which then installs the empty default drawable.
    background = null;
  }
  
  /**
   * Set content view.
   * 
   * @param root
   *          Root view
   */
  public final void setContentView(View root) {
    this.contentView = root;
    // Updates both the field show checks and the window right away.
    popupWindow.setContentView(root);
  }
  
  /**
   * Dismiss the popup window.
   */
  public final void dismiss() {
    popupWindow.dismiss();
  }

}
