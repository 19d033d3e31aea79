/*
 * Shows a titled single-choice list with two buttons, 85% of the screen wide. setItems fills the
 * list from a string-array resource and resets the result. setOnButtonClickListener routes both
 * buttons and row taps to helper listeners, which write selectedItem here before calling the
 * caller's listener, so getSelectedItem is current inside that callback.
 */
package com.solrefen.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrefen.android.AppStyles;
import com.solrefen.android.ViewIds;
import com.solrefen.android.LayoutIds;

/**
 * Simple choice list dialog.
 */
public class ChoiceDialog extends Dialog {
  
  private static final String TAG = ChoiceDialog.class.getCanonicalName();

  private Button negativeButton;
  private Button positiveButton;
  private ListView listView;
  private TextView titleView;

  /**
   * Value passed as the last argument of setItems. The positive button copies it into
   * selectedItem, while a row tap uses the tapped position instead.
   */
  int pendingSelection;
  /**
   * Result read by getSelectedItem. It is -1 until a row tap or the positive button sets it, and
   * each setItems call sets it back to -1.
   */
  int selectedItem = -1;

  private ChoiceDialog(Context context, int theme) {
	super(context, theme);
	Window window = getWindow();
	WindowManager.LayoutParams attr = window.getAttributes();
	attr.height = WindowManager.LayoutParams.WRAP_CONTENT;

	// Width is 85% of the screen, e.g. 1080 px wide gives 918 px; height follows the content.
	attr.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
	attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
	window.setAttributes(attr);
	setCanceledOnTouchOutside(false);

	setContentView(LayoutIds.choice_dialog);
	negativeButton = (Button) findViewById(ViewIds.negative_button);
	positiveButton = (Button) findViewById(ViewIds.positive_button);
	titleView = (TextView) findViewById(ViewIds.dialog_title);

    listView = (ListView) findViewById(ViewIds.choice_list);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

  }

  public ChoiceDialog(Context context) {
    this(context, AppStyles.dialog_theme);    
  }

  public final void setOnButtonClickListener(OnClickListener listener) {
    negativeButton.setOnClickListener(new ChoiceNegativeListener(this, listener));
    positiveButton.setOnClickListener(new ChoicePositiveListener(this, listener));
    listView.setOnItemClickListener(new ChoiceItemListener(this, listener));
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    titleView.setText(title);
  }

  @Override
  public void dismiss() {
    negativeButton.setOnClickListener(null);
    listView.setOnItemSelectedListener(null);
    listView.setOnItemClickListener(null);
    super.dismiss();
  }

  public final void setItems(int resourceId, int checkedItem, int proggress) {
    pendingSelection = proggress;
    selectedItem = -1;
    // Null entries become empty strings before they reach the adapter.
    String[] items = getContext().getResources().getStringArray(resourceId);
    for (int i = 0; i < items.length; i++) {
      if (TextUtils.isEmpty(items[i]))
        items[i] = "";
    }


    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
            android.R.layout.select_dialog_singlechoice, items);


    listView.setAdapter(arrayAdapter);
    listView.setItemChecked(checkedItem, true);
  }

  public final int getSelectedItem() {
    return selectedItem;
  }
}
