/*
 * List adapter for the suggestions dialog. Each row shows a label, and the row's text view carries
 * the matching option value as its tag. Clicking the text passes that tag to the owner's
 * applyOption and dismisses the owner's dialog. tags needs an entry for every position shown.
 */
package com.evvofen.android.internal.lib.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class SuggestionAdapter extends ArrayAdapter {
    final SuggestionsPopup owner;
    private int textViewId;
    private String[] tags;
    public boolean highlightFirst;

    public SuggestionAdapter(SuggestionsPopup ownerPopup, Context context, int resource, int textViewResourceId, String[] objects, String[] tags) {
        super(context, resource, textViewResourceId, objects);
        owner = ownerPopup;
        this.textViewId = textViewResourceId;
        this.tags = tags;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View layout = super.getView(position, convertView, parent);
        TextView tv = (TextView)layout.findViewById(this.textViewId);
        tv.setClickable(true);
        tv.setSoundEffectsEnabled(true);
        tv.setTag(tags[position]);
        tv.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                owner.applyOption((String)v.getTag());
                owner.dialog.dismiss();
            }
        });
        // Rows can be reused through convertView, so the color is set on every call; only the
        // first row gets the highlight, and only when highlightFirst is set.
        if (highlightFirst && position == 0)
            tv.setTextColor(SuggestionsPopup.highlightColor);
        else
            tv.setTextColor(SuggestionsPopup.textColor);
        return layout;
    }
}
