/*
 * Keeps a full item list and a shown subset that getCount and getItem read. The subset is rebuilt
 * by refresh, by the Filter on each published result, and when an item is removed. addItem updates
 * the subset incrementally, using the last published filter text. Subclasses can change the match
 * rule through matchesFilter.
 */
package com.solrefen.android.ui.controls.callbacks;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over all its items that shows those matching the last filter text.
 */
public abstract class FilterableAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List items;
    /**
     * Starts as a copy of all items, so the full list is shown until a filter is published.
     */
    private List shown;
    /**
     * Set only when filter results are published, or cleared by a removal; null means no filter.
     */
    private String filterText;
    private Filter filter;

    public FilterableAdapter(Context context, int layoutId, List items) {
        this.context = context;
        this.items = items;
        this.shown = new ArrayList(items);
    }

    /**
     * By default an item matches when its text contains the filter, ignoring case.
     */
    protected boolean matchesFilter(Object item, String filter) {
        // A null or empty filter matches everything, and a null item is compared as the text
        // "null".
        return TextUtils.isEmpty(filter) || String.valueOf(item).toLowerCase().contains(filter.toLowerCase());
    }

    public final Context getAdapterContext() {
        return context;
    }

    public int getCount() {
        return shown.size();
    }

    public Object getItem(int position) {
        return shown.get(position);
    }

    public long getItemId(int position) {
        // The id is the position in the shown list, so ids change when the filter changes.
        return position;
    }

    public void addItem(Object item) {
        items.add(item);
        // Neither adding nor removing notifies observers; refresh does.
        if (matchesFilter(item, filterText))
            shown.add(item);
    }

    /**
     * Also drops the filter: subclasses store what they list after a removal, which must be all.
     */
    public final void removeItem(Object item) {
        items.remove(item);
        filterText = null;
        shown = new ArrayList(items);
    }

    public final void clearItems() {
        items.clear();
        shown.clear();
    }

    /**
     * Applies the current filter again to all items.
     */
    public final void refresh() {
        shown = select(filterText);
        notifyDataSetChanged();
    }

    private List select(String filter) {
        List result = new ArrayList();
        for (Object item : items) {
            if (matchesFilter(item, filter))
                result.add(item);
        }
        return result;
    }

    public Filter getFilter() {
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = select(constraint == null ? null : constraint.toString());
                results.count = ((List) results.values).size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, where the text and the subset are replaced together.
                filterText = constraint == null ? null : constraint.toString();
                shown = (List) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
