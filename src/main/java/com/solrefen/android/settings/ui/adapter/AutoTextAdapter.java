/*
 * Backs a filterable list of autotext entries with the map kept by AutotextStore. Entries are read
 * from the store sorted by shortcut when the adapter is built or reloaded, and each removal writes
 * the whole remaining list back through saveAutotext. Rows show the shortcut and text in views
 * cached by AutoTextViewHolder.
 */
package com.solrefen.android.settings.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.settings.ui.AutoTextItem;
import com.solrefen.android.ui.controls.callbacks.FilterableAdapter;
import com.solrefen.autotext.AutotextStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AutoTextAdapter extends FilterableAdapter {

    @Override
    public final void addItem(Object object) {
        // Items must be AutoTextItem; any other type fails the cast.
        addEntry((AutoTextItem) object);
    }

    @Override
    protected final boolean matchesFilter(Object object, String filter) {
        AutoTextItem item = (AutoTextItem)object;
        // An empty filter accepts every item; otherwise items lacking a shortcut or text are
        // rejected and the match is a case-insensitive substring test on either, e.g. filter "BR"
        // matches shortcut "brb".
        if (TextUtils.isEmpty(filter)){
            return true;
        }
        if (item==null || TextUtils.isEmpty(item.getText()) || TextUtils.isEmpty(item.getShortcut()))
            return false;
        filter = filter.toLowerCase();
        return (item.getText().toLowerCase().contains(filter) || item.getShortcut().toLowerCase().contains(filter));
    }


    private static final String logTag = AutoTextAdapter.class.getName();
    private LayoutInflater inflater;

    public AutoTextAdapter(final Context context) {
        // loadEntries is static because it must supply the rows before this instance exists.
        super(context, LayoutIds.autotext_list_item, loadEntries());
        inflater = LayoutInflater.from(context);
        refresh();
    }


    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = inflater.inflate(LayoutIds.autotext_list_item, null);
            view.setTag(new AutoTextViewHolder(this, view));
        }
        final AutoTextViewHolder holder = (AutoTextViewHolder) view
                .getTag();
        final AutoTextItem entry = (AutoTextItem) getItem(position);
        holder.shortcutView.setText(entry.getShortcut());
        holder.textView.setText(entry.getText());
        // the item's hash serves as the view id
        view.setId(entry.hashCode());
        return view;
    }

    private HashMap toMap() {
        HashMap ret = new HashMap(getCount());
        for (int i = 0; i < getCount(); i++) {
            AutoTextItem autoTextItem = (AutoTextItem) getItem(i);
            // Entries with an empty shortcut or text are left out of the saved map; for a repeated
            // shortcut the later text wins.
            if (TextUtils.isEmpty(autoTextItem.getShortcut())||TextUtils.isEmpty(autoTextItem.getText()))
                continue;
            ret.put(autoTextItem.getShortcut(), autoTextItem.getText());
        }
        return ret;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    public final void removeAt(final int position) {
        List<Integer> positions = new ArrayList<Integer>(1);
        positions.add(position);
        removeItems(positions);
    }

    public final void removeItems(final List<Integer> positions) {
        // Items are resolved from all positions before any removal, since each removal shifts
        // later positions: removing 1 and 2 from [a, b, c] one at a time would remove b and then
        // find no item at 2.
        List<AutoTextItem> itemsToRemove = new ArrayList<AutoTextItem>(positions.size());
        for (Integer pos :
                positions) {
            itemsToRemove.add((AutoTextItem)getItem(pos));
        }
        for (AutoTextItem item :
                itemsToRemove) {
            super.removeItem(item);
        }
        // The full remaining set is saved, then the list is told to redraw.
        AutotextStore.saveAutotext(toMap());
        notifyDataSetChanged();
    }

    public final void reload() {
        // Discards the current rows and rebuilds them from the store; each added entry also
        // notifies, and the last call covers an empty store.
        clearItems();
        final List<AutoTextItem> entries = loadEntries();
        for (final AutoTextItem entry : entries) {
            addEntry(entry);
        }
        notifyDataSetChanged();
    }

    private static List<AutoTextItem> loadEntries() {
        // Copying into a TreeMap puts the rows in shortcut order.
        final Map keyValue = new TreeMap(AutotextStore.getAutotextMap());
        final List<AutoTextItem> entries = new ArrayList<AutoTextItem>(
                keyValue.size());
        for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>)keyValue.entrySet())) {
            entries.add(new AutoTextItem(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    private void addEntry(final AutoTextItem entry) {
        // super.addItem is required: the overriding addItem above forwards here, so calling it
        // would recurse without end.
        super.addItem(entry);
        notifyDataSetChanged();
    }

}
