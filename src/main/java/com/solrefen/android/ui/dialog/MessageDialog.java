/*
 * Shows a title, a message, an optional icon and up to two buttons; a button is shown only while
 * it has a non-empty label. The button setters record visibility in two flags. show() reads them
 * to toggle the divider and button bar, measures the content within 85% of the screen in each
 * direction, and sizes the window to the measured width. showAttached stores a window token first,
 * so the window is attached to it. Button taps reach the caller through helper listeners that pass
 * this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.solrefen.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrefen.android.AppStyles;
import com.solrefen.android.ViewIds;
import com.solrefen.android.LayoutIds;

/**
 * Dialog with a title, a message, an icon and up to two buttons.
 */
public class MessageDialog extends Dialog {

  private View contentView;
  private ImageView iconView;
  private Button negativeButton;
  private Button positiveButton;
  private TextView titleView;
  private TextView messageView;
  private ScrollView scrollView;
  /**
   * Set by setNegativeButton and setPositiveButton and read only by show(). Label changes made
   * after show() therefore do not update the divider or bar until show() runs again.
   */
  private boolean negativeVisible;
  private boolean positiveVisible;
  /**
   * Null unless showAttached was called; when set, show() attaches the window to it.
   */
  private IBinder windowToken;

  public MessageDialog(Context context) {
    this(context, AppStyles.dialog_theme);
  }

  private MessageDialog(Context context, int theme) {
    super(context, theme);
    setCanceledOnTouchOutside(false);
    contentView = LayoutInflater.from(context).inflate(LayoutIds.message_dialog, null);
    setContentView(contentView);

    negativeButton = (Button) findViewById(ViewIds.negative_button);
    positiveButton = (Button) findViewById(ViewIds.positive_button);
    titleView = (TextView) findViewById(ViewIds.dialog_title);
    messageView = (TextView) findViewById(ViewIds.dialog_message);
    positiveButton.setVisibility(View.GONE);
    negativeButton.setVisibility(View.GONE);

    iconView = (ImageView) findViewById(ViewIds.dialog_icon);
    scrollView = (ScrollView) findViewById(ViewIds.dialog_scroll);
  }

  /**
   * Set the button label.
   *
   * @param label string label or null/empty to hide the button.
   */
  public final void setPositiveButton(String label, OnClickListener listener) {
    positiveButton.setText(label);
    // The text is set even for an empty label. A null or empty label then hides the button and
    // drops its listener.
    if (TextUtils.isEmpty(label)) {
      positiveButton.setVisibility(View.GONE);
      positiveButton.setOnClickListener(null);
      positiveVisible = false;
    } else {
      positiveButton.setVisibility(View.VISIBLE);
      positiveVisible = true;
      positiveButton.setOnClickListener(new MessagePositiveListener(this, listener));
    }
  }

  /**
   * Show negative button.
   * @param label string label or null/empty to hide it.
   */
  public final void setNegativeButton(String label, OnClickListener listener) {
    negativeButton.setText(label);
    if (TextUtils.isEmpty(label)) {
      negativeButton.setVisibility(View.GONE);
      negativeButton.setOnClickListener(null);
      negativeVisible = false;
    } else {
      negativeButton.setVisibility(View.VISIBLE);
      negativeVisible = true;
      negativeButton.setOnClickListener(new MessageNegativeListener(this, listener));
    }
  }

  public final void setMessage(String text) {
    messageView.setText(text);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    titleView.setText(title);
  }

  public final void setIconResource(int resId) {
    iconView.setImageResource(resId);
  }

  public final void setIconVisible(boolean on) {
    if (on)
      iconView.setVisibility(View.VISIBLE);
    else
      iconView.setVisibility(View.GONE);

  }

  /** Hides the negative (cancel) button even when it has a label. */
  public final void setCancelButtonVisible(boolean visible) {
    // Only false has an effect, clearing the negative label and listener; true leaves the button
    // as it is.
    if (!visible)
      setNegativeButton(null, null);
  }

  @Override
  public void dismiss() {
    negativeButton.setOnClickListener(null);
    positiveButton.setOnClickListener(null);
    super.dismiss();
  }

  /**
   * Set custom view.
   *
   * @param view to swap in.
   */
  public final void setCustomView(View view) {
    // ScrollView accepts only one child, so the previous content must go before the new view is
    // added.
    scrollView.removeAllViews();
    scrollView.addView(view);
  }

  /**
   * Disable title.
   */
  public final void hideTitle() {
    titleView.setVisibility(View.GONE);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) findViewById(
        ViewIds.dialog_body).getLayoutParams();
    // Pulls the body up by 20 dp to close the gap left by the hidden title; at density 2.0 that is
    // -40 px.
    params.topMargin = (int) (-20* getContext().getResources().getDisplayMetrics().density);

  }

  @Override
  public void show() {
    // The divider appears only when both buttons are visible; the bar is hidden when neither is.
    if (positiveVisible && negativeVisible)
      findViewById(ViewIds.button_divider).setVisibility(View.VISIBLE);
    else
      findViewById(ViewIds.button_divider).setVisibility(View.GONE);

    if (negativeVisible || positiveVisible)
        findViewById(ViewIds.button_bar).setVisibility(View.VISIBLE);
    else
        findViewById(ViewIds.button_bar).setVisibility(View.GONE);


    // Measure layout width and height.
    contentView.forceLayout();
    // AT_MOST lets the content be smaller than 85% of the screen in each direction; a 1080 px wide
    // screen caps the width at 918 px.
    contentView.measure(View.MeasureSpec.makeMeasureSpec((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85), View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec((int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.85), View.MeasureSpec.AT_MOST));

    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.width = contentView.getMeasuredWidth();
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    if (windowToken != null) {
      params.token = windowToken;
      // This assignment replaces any flags already set on the window rather than adding to them.
      params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }
    window.setAttributes(params);
    super.show();
  }

  public final void showAttached(IBinder token) {
    windowToken = token;
    show();
  }
}
