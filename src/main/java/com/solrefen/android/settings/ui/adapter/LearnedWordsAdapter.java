/*
 * Shows the learned words kept under the "learned_words_list" setting of ApiManager as a
 * filterable list. Removals change the rows and then store the remaining non-empty words back
 * under the same setting name.
 */
package com.solrefen.android.settings.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrefen.android.LayoutIds;
import com.solrefen.api.ApiManager;
import com.solrefen.android.ui.controls.callbacks.FilterableAdapter;

import java.util.ArrayList;
import java.util.List;

public class LearnedWordsAdapter extends FilterableAdapter {

    private static final String logTag = LearnedWordsAdapter.class.getName();
    private LayoutInflater inflater;


    @Override
    protected final boolean matchesFilter(Object object, String filter) {
        String word = (String)object;
        // An empty filter accepts every word; otherwise empty words never match and the test is a
        // case-insensitive substring, e.g. "LO" matches "hello".
        if (TextUtils.isEmpty(filter)){
            return true;
        }
        if (word==null || TextUtils.isEmpty(word))
            return false;
        filter = filter.toLowerCase();
        return (word.toLowerCase().contains(filter) );

    }


    public LearnedWordsAdapter(final Context context) {
        // The word list is loaded by a static method because it is needed before this instance
        // exists.
        super(context, LayoutIds.learned_word_list_item, loadLearnedWords());
        inflater = LayoutInflater.from(context);
        refresh();
    }

    private static List loadLearnedWords() {
        Object setting = ApiManager.getSetting("learned_words_list");
        // A setting that is missing or not a List yields an empty list.
        if (setting!=null && setting instanceof List){
            return (List)setting;
        }
        return new ArrayList();
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = inflater.inflate(LayoutIds.learned_word_list_item, null);
            view.setTag(new LearnedWordViewHolder(this, view));
        }
        final LearnedWordViewHolder holder = (LearnedWordViewHolder) view
                .getTag();
        String entry = (String) getItem(position);
        holder.wordView.setText(entry);
        return view;
    }

    private List currentWords() {
        List ret = new ArrayList(getCount());
        for (int i = 0; i < getCount(); i++) {
            String item = (String) getItem(i);
            // Empty or null words are dropped from what gets stored.
            if (!TextUtils.isEmpty(item))  {
                ret.add(item);
            }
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
        removeItem(getItem(position));
        // The stored setting is rewritten from the remaining words after the row is removed.
        ApiManager.storeSetting(currentWords(),"learned_words_list");
    }

    public final void removeWords(final List positions) {
        // Words are looked up from every position before removing any, because each removal shifts
        // later positions; positions must hold Integer values.
        List<String> itemsToRemove = new ArrayList<String>(positions.size());
        for (Integer pos :
                ((List<Integer>)positions)) {
            itemsToRemove.add((String)getItem(pos));
        }
        for (String item :
                itemsToRemove) {
            super.removeItem(item);
        }
        notifyDataSetChanged();
        ApiManager.storeSetting(currentWords(),"learned_words_list");
    }
}
