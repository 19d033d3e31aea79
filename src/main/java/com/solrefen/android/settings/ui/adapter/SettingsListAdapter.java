/*
 * Presents a fixed array of PreferenceItem settings, building a header row for delimiter items and
 * a full row for the rest. Each row's holder is stored on its item, so the items keep their
 * holders until releaseAll recycles their icons and releases the holders.
 */
package com.solrefen.android.settings.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.settings.ui.PreferenceItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends ArrayAdapter<PreferenceItem> {

    private static final String logTag = SettingsListAdapter.class.getName();
    protected final PreferenceItem[] settings;
    private LayoutInflater inflater;
    /**
     * Parent keys of every setting that has a non-empty one, in array order; repeats are kept.
     */
    List<String> entries = new ArrayList<String>();
    String title;
    private final int itemLayout = LayoutIds.settings_list_item;
    final float density;
    Activity activity;


    public SettingsListAdapter(final Activity activity,
                               final PreferenceItem[] settings) {
        super(activity, LayoutIds.settings_list_item, settings);
        this.settings = settings;
        inflater = LayoutInflater.from(activity);
        title = getContext().getResources()
                .getString(StringIds.settings_title);
        density = getContext().getResources().getDisplayMetrics().density;
        this.activity = activity;
        for (PreferenceItem item : this.settings) {
            if (!TextUtils.isEmpty(item.getParentKey()))
                entries.add(item.getParentKey());
        }
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent)
    {
        // Every call inflates a new view and holder, ignoring convertView, and replaces whatever
        // holder the item held before.
        PreferenceItem item = settings[position];
        if (item.isDelimiter())
        {
            SettingsHeaderViewHolder scrolledView = new SettingsHeaderViewHolder(this);
            // titleView must be set here, before the holder is used, since the header holder's
            // bind and getView rely on it.
            scrolledView.titleView = (TextView) inflater
                    .inflate(LayoutIds.settings_list_header, parent, false);
            item.setViewHolder(scrolledView);
        } else
        {
            SettingsScreenAdapter scrolledView = new SettingsScreenAdapter(this);
            scrolledView
                    .attachView((ViewGroup) inflater.inflate(
                            itemLayout, parent, false));
            item.setViewHolder(scrolledView);
        }

        SettingsScreenAdapter scrolledViewHolder = item.getViewHolder();
        // Each holder gets the window token of the list it is shown in.
        scrolledViewHolder.windowToken = parent.getApplicationWindowToken();
        scrolledViewHolder.updateSliderSummary(item);
        scrolledViewHolder.getView().setVisibility(item.getOrder());
        return scrolledViewHolder.getView();
    }

    public final void releaseAll()
    {
        if (null != settings)
        {
            // Each item recycles its icon and lets go of its holder.
            for (PreferenceItem createSettings : settings)
            {
                createSettings.recycleIcon();
                createSettings.releaseViewHolder();
            }
        }
    }

    public static void doNothing() { /* nothing */ }

    protected static void recycleBitmap(final Drawable drawable) {
        // Only a BitmapDrawable whose bitmap exists and is not yet recycled gets recycled; other
        // drawables and null are ignored.
        if (drawable != null && drawable instanceof BitmapDrawable) {

            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            Bitmap b = bitmapDrawable.getBitmap();
            if (b != null && !b.isRecycled()) b.recycle();
        }
    }


    /**
     * Linear search returning the first item whose key equals key, or null; key must not be null
     * since equals is called on it.
     */
    public final PreferenceItem findByKey(final String key) {
        int i = 0;
        for (; i < settings.length; i++) {
            if (key.equals(settings[i].getKey())) {
                return settings[i];
            }
        }
        return null;
    }

}
