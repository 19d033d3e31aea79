/*
 * A switch whose own text shows one of two summaries, chosen by its checked state.
 */
package com.solrefen.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch of a settings row; its label shows the row's summary for the current state.
 */
public class Switch extends android.widget.Switch {
    private CharSequence summaryOn;
    private CharSequence summaryOff;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSummaryOn(CharSequence summary) {
        summaryOn = summary;
        // The label is updated at once, so the summaries may be set in any order.
        setText(isChecked() ? summaryOn : summaryOff);
    }

    public final void setSummaryOff(CharSequence summary) {
        summaryOff = summary;
        setText(isChecked() ? summaryOn : summaryOff);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setText(checked ? summaryOn : summaryOff);
    }
}
