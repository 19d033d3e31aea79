/*
 * Feeds an expandable list whose groups are the distinct font category names from a string-array
 * resource and whose single child per group is a grid of fonts backed by FontAdapter. Each group's
 * grid is built once and kept in childViews, which getChild returns and getChildView reuses; the
 * grid's selection starts at the typeface currently set for the text, hint or candidate category.
 * Font picks in any grid reach the ImageSelectionListener given to the constructor.
 */
package com.solrefen.android.settings.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrefen.android.ArrayIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.ui.controls.callbacks.ImageSelectionListener;
import com.solrefen.keyboard.keys.TypefaceSettings;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private final LayoutInflater inflater;
    private final List categories = new ArrayList();
    /**
     * Indexed by group position; an entry stays null until getChildView first builds that group's
     * grid.
     */
    private final AdapterView[] childViews;
    private final ImageSelectionListener selectionListener;

    public CategoryAdapter(Context context, ImageSelectionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        String[] propCategories = context.getResources().getStringArray(ArrayIds.font_categories);
        for (int i = 0; i < propCategories.length; i++) {
            // Repeated names are kept once in first-seen order, e.g. Text, Hint, Text gives two
            // groups.
            if (!categories.contains(propCategories[i])) categories.add(propCategories[i]);
        }
        // Sized after duplicates are dropped so indexes match group positions.
        childViews = new AdapterView[categories.size()];
        this.selectionListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // childPosition is ignored since each group has one child; this is null before the grid is
        // first built.
        return childViews[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        String group = (String) categories.get(groupPosition);
        // The group name's hash doubles as the child id, so stable ids rely on distinct names.
        return group.hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int curTypeface = -1;
        // Only a fresh inflation picks the current typeface, builds the grid and records it in
        // childViews. A passed-in convertView is returned unchanged when it is this group's grid;
        // another group's grid is not reused.
        if (convertView == null || convertView != childViews[groupPosition]) {
            String group = (String) categories.get(groupPosition);
            if (group.equals(context.getResources().getString(StringIds.font_category_text))) {
                curTypeface = TypefaceSettings.indexOfTypeface(TypefaceSettings.getTextTypeface());
            } else if (group.equals(context.getResources().getString(StringIds.font_category_hint))) {
                curTypeface = TypefaceSettings.indexOfTypeface(TypefaceSettings.getHintTypeface());
            } else if (group.equals(context.getResources().getString(StringIds.font_category_candidates))) {
                curTypeface = TypefaceSettings.indexOfTypeface(TypefaceSettings.getCandidateTypeface());
            }
            convertView = inflater.inflate(LayoutIds.font_grid, parent, false);
            AdapterView gridView = (AdapterView) convertView;
            gridView.setAdapter(new FontAdapter(context, LayoutIds.font_list_item, selectionListener));
            // Any negative index, including the -1 kept for a category other than text, hint or
            // candidates, skips setting the selection.
            if (curTypeface >= 0) gridView.setSelection(curTypeface);
            // Recording the grid lets a later call handed this same view return it unchanged.
            childViews[groupPosition] = gridView;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the whole font grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position serves as group id, which stays stable because only the constructor fills
        // the category list.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String propertyCategoryName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.font_category_header, null);
        }
        TextView title = (TextView) convertView.findViewById(ViewIds.font_category_title);
        title.setText(propertyCategoryName);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public String getCategoryName(int index) {
        return (String) categories.get(index);
    }

}
