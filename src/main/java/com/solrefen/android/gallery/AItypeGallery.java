/*
 * A horizontal list of theme previews that listens to its own item clicks and turns each click
 * into a selection. The two index methods map straight onto the list's selection calls.
 */
package com.solrefen.android.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.solrefen.android.settings.ui.HorizontalListView;

/**
 * The row of theme previews. A tap selects that theme and brings it to the middle.
 */
public class AItypeGallery extends HorizontalListView implements AdapterView.OnItemClickListener {

    /**
     * This two-argument form is the constructor layout inflation calls, so the view can be
     * declared in XML.
     */
    public AItypeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setSelectedIndex(int index) {
        setSelection(index);
    }

    public int getSelectedIndex() {
        return getSelectedItemPosition();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelection(position);
    }
}
