/*
 * Renders the rows of a suggestion list, styling each row by a parallel actions array. getView
 * lets ArrayAdapter inflate the row and fill in its text, then sets the text colour and the delete
 * icon from the action at the same position. actions must be at least as long as objects.
 */
package com.evvofen.android.internal.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvofen.android.internal.DrawableRes;
import com.evvofen.android.internal.IdRes;

final class SuggestionAdapter extends ArrayAdapter {

	final GingerEditText editText;
	
	public SuggestionAdapter(GingerEditText editText, Context context,
			int layoutRes, int textViewId, String[] objects,
			String[] actions) {
		super(context, layoutRes, textViewId, objects);
		this.editText = editText;
		this.actions = actions;
	}

	private String[] actions;

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View theView = super.getView(position, convertView, parent);
		TextView suggestedText = (TextView) theView.findViewById(IdRes.suggestionText);
		ImageView suggDelete = (ImageView) theView.findViewById(IdRes.suggestionDelete);
		// Rows marked "suggestion" get blue text and no icon, and rows marked "delete" get dark
		// grey text with the delete icon. Any other action gets dark grey text and leaves the icon
		// visibility unchanged.
		if (actions[position].equals("suggestion")) {
			suggestedText.setTextColor(0xff1079BD);
			suggDelete.setVisibility(View.GONE);
		}
		else {
			suggestedText.setTextColor(0xff313031);
			if(actions[position].equals("delete")){
				suggDelete.setVisibility(View.VISIBLE);
				suggDelete.setBackgroundResource(DrawableRes.deleteIcon);
			}
		}
		return theView;
	}

}
