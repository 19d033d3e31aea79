/*
 * Builds its layout in code: a subtitle, a 48 dp preview, four 0 to 255 sliders for alpha, red,
 * green and blue, and a Cancel and an OK button. A slider whose value changes runs
 * onProgressChanged, which rebuilds the colour from all four sliders and repaints the preview.
 * setColor moves the sliders, so the colour follows through the same callback, and the buttons
 * report it to the listener.
 */
package com.solrefen.android.settings.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrefen.android.StringIds;

/**
 * Picks a colour with one slider per channel (alpha only when enabled) and a preview swatch.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    /**
     * Index 0 is alpha; 1 to 3 are red, green and blue.
     */
    private final SeekBar[] channels = new SeekBar[4];
    private final View preview;
    private final TextView subtitle;
    private ColorPickerListener listener;
    /**
     * The last colour built by onProgressChanged; both buttons report this value.
     */
    private int color;

    public ColorPickerDialog(Activity activity, int initialColor) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        subtitle = new TextView(activity);
        root.addView(subtitle);
        preview = new View(activity);
        // Example: a density of 2.0 gives a preview 96 px tall.
        root.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * activity.getResources().getDisplayMetrics().density));
        for (int i = 0; i < 4; i++) {
            channels[i] = new SeekBar(activity);
            channels[i].setMax(255);
            channels[i].setOnSeekBarChangeListener(this);
            root.addView(channels[i]);
        }
        // Alpha starts hidden, so the colour starts opaque even though the slider keeps the
        // initial alpha value.
        channels[0].setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(activity);
        root.addView(buttons);
        addButton(buttons, StringIds.cancel, true);
        addButton(buttons, StringIds.ok, false);
        setContentView(root);
        // Runs after the sliders exist and have their listener, so moving them updates the colour
        // and the preview.
        setColor(initialColor);
    }

    private void addButton(LinearLayout bar, int label, final boolean cancel) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button closes the dialog here, and without a listener a click does
                // nothing; the cancel flag is the only difference between the two buttons.
                if (listener != null)
                    listener.onColorSelected(color, cancel);
            }
        });
        // Weight 1 on each button splits the bar evenly between them.
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public final void setOnColorPickedListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public final void setSubtitle(String text) {
        subtitle.setText(text);
    }

    /**
     * Shows the alpha slider; without it the colour stays fully opaque.
     */
    public final void setAlphaEnabled() {
        channels[0].setVisibility(View.VISIBLE);
        // Showing the slider causes no progress callback, so the colour is rebuilt here to take in
        // the stored alpha. Example: an initial alpha of 128 shows as opaque until this call makes
        // the colour half transparent.
        onProgressChanged(channels[0], channels[0].getProgress(), false);
    }

    public final void setDefaultColor(String colorString) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        setColor(Color.parseColor(colorString));
    }

    private void setColor(int newColor) {
        // Alpha is stored even while its slider is hidden, so setAlphaEnabled can use it later.
        channels[0].setProgress(Color.alpha(newColor));
        channels[1].setProgress(Color.red(newColor));
        channels[2].setProgress(Color.green(newColor));
        channels[3].setProgress(Color.blue(newColor));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A hidden alpha slider counts as 255, wherever it sits.
        int alpha = channels[0].getVisibility() == View.VISIBLE ? channels[0].getProgress() : 255;
        color = Color.argb(alpha, channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
        preview.setBackgroundColor(color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
