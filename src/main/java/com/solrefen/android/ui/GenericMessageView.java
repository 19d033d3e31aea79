/*
 * A full-size overlay that shows a message with up to three action buttons on top of a given
 * parent. show() inflates the layout once, tags each visible button with its ActionButton so a
 * single click listener can tell them apart, sizes itself to the parent's measured size and
 * attaches as the parent's last child. Inflation is retried after OutOfMemoryError, with
 * MemoryCleaner deciding whether another attempt is made. The view consumes every touch, so views
 * beneath it get none while it is attached.
 */
package com.solrefen.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.android.inputmethod.latin.MemoryCleaner;

public class GenericMessageView extends LinearLayout {

    /**
     * Each constant carries the text shown on its button; a click handler can read the constant
     * back from the button's tag.
     */
    public static enum ActionButton {
        // @formatter:off
        BUY (new StringBuilder(String.valueOf("wwwBwxwwywzwNwwow".replace("z", " ").replace("w", "").replace("x", "u")))
                .append("w").toString()),
        CLOSE ("Close"), 
        LATER ("Remind Me Later"), 
        OK ("OK"), 
        LINK ("Contact Us"), 
        RECHECK ("wwwCwhwewwcwkwwzAwwgwxwwiwnwww".replace("z", " ").replace("w", "").replace("x", "a"));
        // @formatter:on

        private String label;

        private ActionButton(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    };

    private ViewGroup parentView;
    private LinearLayout messageLayout;
    private String message;
    private ActionButton[] actions;

    public GenericMessageView(Context context, String message, ActionButton[] actionButtons) {
        super(context);
        this.message = message;
        // The array is used as given; show() reads its length, so it must not be null.
        this.actions = actionButtons;
        setId(ViewIds.generic_message_view);
    }

    public final void show(ViewGroup parentView, OnClickListener clickListener) {
        this.parentView = parentView;
        // do the inflating
        if (messageLayout == null) {
            MemoryCleaner.getInstance().resetCount();
            boolean shouldContinue = true;
            // At most 5 attempts; the loop stops after a success or when tryGcAndPause returns
            // false.
            for (int i = 0; i < 5 && shouldContinue; ++i) {
                try {
                    messageLayout = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            LayoutIds.generic_message, null);
                    // An alpha of 0xd8, 216 of 255, gives black at about 85% opacity.
                    messageLayout.setBackgroundColor(0xd8000000);
                    TextView textView = (TextView) messageLayout.findViewById(ViewIds.message_text);
                    textView.setTextSize(16);

                    textView.setText(message);

                    LinearLayout buttonsLayout = (LinearLayout) messageLayout.findViewById(ViewIds.message_buttons);
                    if (buttonsLayout.getLayoutParams() != null) {
                        buttonsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        buttonsLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    Button t1 = (Button) buttonsLayout.findViewById(ViewIds.message_button_first);
                    t1.getBackground().setColorFilter(Color.parseColor("#5AAC4B"), PorterDuff.Mode.SRC_IN);
                    // Buttons are filled in order from the actions array and slots past its length
                    // are set to GONE. For example {OK} shows only the first button and {LATER,
                    // BUY} the first two. A null entry leaves its button as the layout defines it,
                    // because bindButton skips nulls.
                    if (actions.length > 0) {
                        bindButton(t1, actions[0], clickListener);
                    } else {
                        t1.setVisibility(View.GONE);
                    }
                    Button t2 = (Button) buttonsLayout.findViewById(ViewIds.message_button_second);

                    if (actions.length > 1) {
                        bindButton(t2, actions[1], clickListener);
                    } else {
                        t2.setVisibility(View.GONE);
                    }
                    Button t3 = (Button) buttonsLayout.findViewById(ViewIds.message_button_third);

                    if (actions.length > 2) {
                        bindButton(t3, actions[2], clickListener);
                    } else {
                        t3.setVisibility(View.GONE);
                    }

                    // Sized exactly to the parent's current measured size, so the parent should
                    // already have been measured; a parent measuring 0x0 yields a 0x0 overlay
                    // until the next layout pass.
                    messageLayout.measure(MeasureSpec.makeMeasureSpec(parentView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(parentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    setMeasuredDimension(this.parentView.getMeasuredWidth(), this.parentView.getMeasuredHeight());

                    this.addView(messageLayout);
                    // Inserting at getChildCount appends the overlay as the last child, so it
                    // draws above its siblings.
                    parentView.addView(this, parentView.getChildCount());
                    FlurryTracker.getInstance().logMessageViewShown(getContext(), message);

                    shouldContinue = false;
                } catch (OutOfMemoryError e) {
                    // After an OutOfMemoryError the loop continues only if tryGcAndPause returns
                    // true.
                    shouldContinue = MemoryCleaner.getInstance().tryGcAndPause();
                }
            }
            // Edge case: we weren't able to inflate the view properly
            if (messageLayout == null) {
                // The failure is only logged as an error event; nothing is shown and no exception
                // reaches the caller.
                FlurryTracker.getInstance().logErrorEvent(getContext(), "MessageViewFatal", "FATAL error inflating message view",
                        new Exception("Fatal inflating message view"), GenericMessageView.class.getName());
            }
        }
    }

    private static void bindButton(Button button, GenericMessageView.ActionButton actionButton, OnClickListener handler) {
        if (actionButton != null) {
            button.setVisibility(View.VISIBLE);
            // All buttons share one listener, and the ActionButton tag set below tells them apart.
            button.setOnClickListener(handler);
            button.setTextSize(18);
            button.setTag(actionButton);
            button.setText(actionButton.getLabel());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views beneath the overlay receive none.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (messageLayout != null) {
            // Takes the full size offered and passes the same specs to the inflated layout.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            messageLayout.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
