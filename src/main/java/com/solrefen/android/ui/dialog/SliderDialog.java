package com.solrefen.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrefen.android.StringIds;
import com.solrefen.android.AppStyles;
import com.solrefen.android.ViewIds;
import com.solrefen.android.LayoutIds;

/**
 * Use this dialog to let the user choose a value from a range.
 */
public class SliderDialog extends Dialog {

  private static final String TAG = SliderDialog.class.getCanonicalName();

  private Button negativeButton;
  private Button positiveButton;
  protected Button resetButton;
  private TextView titleView;
  protected SeekBar seekBar;
  protected TextView leftLabel;
  protected TextView rightLabel;
  protected TextView valueView;

  protected int minValue;
  protected int maxValue;
  protected int value;
  private String unit;
  private String leftText;
  private String rightText;
  private String minText;
  private String maxText;
  private boolean labelsVisible;
  private float scale = 1.0F;

  /**
   * The window takes 85% of the screen width. minText starts from a resource and maxText starts
   * null, so only the minimum has special text until setMaxText is called.
   */
  private SliderDialog(Context context, int theme) {
    super(context, theme);
    Window window = getWindow();
    WindowManager.LayoutParams attr = window.getAttributes();
    attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
    attr.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
    attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    window.setAttributes(attr);
    setCanceledOnTouchOutside(false);
    setContentView(LayoutIds.slider_dialog);
    negativeButton = (Button) findViewById(ViewIds.negative_button);
    positiveButton = (Button) findViewById(ViewIds.positive_button);
    resetButton = (Button) findViewById(ViewIds.reset_button);
    titleView = (TextView) findViewById(ViewIds.slider_title);
    valueView = (TextView) findViewById(ViewIds.slider_value);
    leftLabel = (TextView) findViewById(ViewIds.slider_left_label);
    rightLabel = (TextView) findViewById(ViewIds.slider_right_label);
    seekBar = (SeekBar) findViewById(ViewIds.slider_seek_bar);
    unit = context.getResources().getString(StringIds.slider_unit);
    leftText = context.getResources().getString(StringIds.slider_left_text);
    rightText = context.getResources().getString(StringIds.slider_right_text);
    minText = context.getResources().getString(StringIds.slider_min_text);
    leftLabel.setText(leftText);
    rightLabel.setText(rightText);
    valueView.setText(unit);
    // Every progress change, including those made by setValue and updateSeekBar, passes through
    // onValueChanged and updates value.
    seekBar.setOnSeekBarChangeListener(new SliderSeekListener(this));
  }

  public SliderDialog(Context context) { this(context, AppStyles.dialog_theme); }

  /**
   * Call to enable button actions.
   *
   * @param listener the listener to call with the dialog result on positive or
   * negative button click.
   */
  public final void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
    negativeButton.setOnClickListener(new SliderNegativeListener(this, listener));
    positiveButton.setOnClickListener(new SliderPositiveListener(this, listener));
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    titleView.setText(title);
  }

  @Override
  public void dismiss() {
    negativeButton.setOnClickListener(null);
    resetButton.setOnClickListener(null);
    positiveButton.setOnClickListener(null);
    seekBar.setOnSeekBarChangeListener(null);
    super.dismiss();
  }

  /**
   * Set the range start value.
   *
   * @param value the start value of the range.
   */
  public final void setMin(int value) {
    // updateSeekBar reapplies the stored value against the new range.
    minValue = value;
    updateSeekBar();
  }

  /**
   * Set the range end value.
   * @param value the end value of the range.
   */
  public final void setMax(int value) {
    maxValue = value;
    updateSeekBar();
  }

  /**
   * Set text left of seekbar.
   *
   * @param resource string resource or 0 to keep the current text.
   */
  public final void setLeftLabel(int resource) {
    if (resource != 0)
      leftLabel.setText(resource);
  }

  /**
   * Set text right of seekbar.
   *
   * @param resource string resource or 0 to keep the current text.
   */
  public final void setRightLabel(int resource) {
    if (resource != 0)
      rightLabel.setText(resource);
  }

  private void updateSeekBar() {
    // The bar runs from 0 to max - min, and progress is offset by min. With min 1 and max 10 the
    // bar spans 0..9, and value 5 sits at progress 4. A value below min gives negative progress,
    // which SeekBar clamps to 0.
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(value - minValue);
  }

  /**
   * Show the value label with numeric feedback.
   * @param visible to show it or hide it.
   */
  public final void setLabelsVisible(boolean visible) {
    // INVISIBLE keeps the label's space, so the layout does not shift when it is toggled.
    if (visible) {
      valueView.setVisibility(View.VISIBLE);
    } else {
      valueView.setVisibility(View.INVISIBLE);
    }
    labelsVisible = visible;
  }

  /**
   * Value chosen by the user in range [min,max].
   */
  public final int getValue() {
    return value;
  }

  /**
   * Make the reset button set the seekbar to the given value.
   *
   * @param resetValue the value to set as the seekbar value.
   */
  public final void setResetListener(int resetValue) {
    resetButton.setOnClickListener(new SliderResetListener(this, resetValue));
  }

  /**
   * Set the scale for labels. Works together with {@link #setMin} and
   * {@link #setMax}, giving floating point feedback.
   *
   * @param scale the divisor to use.
   */
  public final void setScale(float scale) {
    // Divides only the displayed number. getValue stays unscaled.
    this.scale = scale;
  }

  /**
   * Special text for the minimum value.
   *
   * @param resource string resource or 0 for none.
   */
  public final void setMinText(int resource) {
    if (resource == 0)
      minText = null;
    else
      minText = getContext().getResources().getString(resource);
  }

  /**
   * Special text for the maximum value.
   *
   * @param resource string resource or 0 for none.
   */
  public final void setMaxText(int resource) {
    if (resource == 0)
      maxText = null;
    else
      maxText = getContext().getResources().getString(resource);
  }

  /**
   * value is min plus progress. The label updates only while labels are visible. At or below min
   * it shows the min text if one is set, and otherwise keeps its previous text.
   */
  protected void onValueChanged(int progress) {
    value = minValue + progress;
    if (labelsVisible) {
      if (value <= minValue) {
        if (!TextUtils.isEmpty(minText))
          valueView.setText(minText);
      } else {
        // Truncates to two decimals. A value of 25 with scale 10 shows 2.5, and 1 with scale 3
        // shows 0.33, each followed by a space and the unit.
        double round = (int) (value / scale * 100.0);
        double value = round / 100;
        valueView.setText(value + " " + unit);
      }
      // Checked after the numeric text, so a set max text overrides it at the top of the range.
      if (value >= maxValue) {
        if (!TextUtils.isEmpty(maxText))
          valueView.setText(maxText);
      }
    }
  }

  /**
   * 0 clears the unit, which leaves a trailing space after numbers.
   */
  public final void setUnit(int resource) {
    if (resource == 0)
      unit = "";
    else
      unit = getContext().getString(resource);
  }

  /**
   * Takes a value in the min..max range, not a raw progress.
   */
  public final void setValue(int value) {
    seekBar.setProgress(value - minValue);
    onValueChanged(seekBar.getProgress());
  }
}
