/*
 * Lists every FontFamily value as a row showing its label in its own typeface. Each bound row
 * carries its FontFamily as tag, and a click toggles a checkable row and reports that FontFamily
 * to the listener.
 */
package com.solrefen.android.settings.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.solrefen.android.ViewIds;
import com.solrefen.android.ui.controls.callbacks.ImageSelectionListener;
import com.solrefen.keyboard.keys.FontFamily;

public final class FontAdapter extends ArrayAdapter implements View.OnClickListener {
    private final FontFamily[] fonts;
    private final LayoutInflater inflater;
    private int layoutRes;
    private final ImageSelectionListener listener;

    @Override
    public Object getItem(final int position) {
        // Reads the adapter's own copy of FontFamily.values(), which getCount also sizes from.
        return fonts[position];
    }

    public FontAdapter(final Context context,
                       final int layoutRes,
                       final ImageSelectionListener listener) {
        super(context, layoutRes, FontFamily.values());
        this.layoutRes = layoutRes;
        fonts = FontFamily.values();
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutRes, parent, false);

            // The click listener is attached only on inflation; the adapter itself handles clicks
            // for every row.
            view.setOnClickListener(this);
        }
        FontFamily themeValue = (FontFamily)getItem(position);
        // Tagged on every bind, since a recycled row may show a different font than when it was
        // inflated, and onClick reports this tag.
        view.setTag(themeValue);
        TextView text = (TextView) view
                .findViewById(ViewIds.font_label);


        text.setText(themeValue.getLabel());
        text.setTypeface(themeValue.loadTypeface(getContext()));
        return view;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public long getItemId(final int position) {
        // Ids come from FontFamily.getIndex, which the stable ids depend on.
        return ((FontFamily)getItem(position)).getIndex();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty regardless of how many fonts exist.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Non-checkable rows skip the toggle but still report the font.
        if (v instanceof Checkable) {
            Checkable elementView = (Checkable) v;
            elementView.setChecked(!elementView.isChecked());
        }
        if (listener != null) {
            listener.onImageSelected((FontFamily) v.getTag());
        }
    }
}
