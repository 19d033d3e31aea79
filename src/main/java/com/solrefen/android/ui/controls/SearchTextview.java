/*
 * Single-line search field: whenever an input connection is created it overwrites the editor info
 * with a search-action description from createEditorInfo, and setInputMethod attaches or removes a
 * SearchTextWatcher. Long presses are consumed so nothing starts from them.
 */
package com.solrefen.android.ui.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.solrefen.android.DrawableIds;
import com.android.inputmethod.latin.LatinIME;

public class SearchTextview extends EditText {

	private SearchTextWatcher textWatcher;

	public SearchTextview(Context context) {
		this(context, null);
	}

	public SearchTextview(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	@TargetApi(16)
	public SearchTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        // Padding is 5 dp in pixels, for example 10 px at density 2; the top edge gets none.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int)(5 * density);

		/* configure the view */
		setPadding(padding, 0, padding, padding);
		setBackgroundResource(DrawableIds.searchTextBackground);
		setEnabled(true);
		setFocusable(true);
		setLongClickable(false);
		// disable text selection
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so the default long-press
                // handling never runs.
                return true;
            }
        });
		setSingleLine();
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The editor info passed in is filled with the search settings after super has set it up.
		EditorInfo searchInfo = createEditorInfo();
		// Only the nine fields copied below are replaced; any other field super fills in outAttrs
		// keeps its value.
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		outAttrs.imeOptions = searchInfo.imeOptions;
		outAttrs.actionId = searchInfo.actionId;
		outAttrs.fieldId = searchInfo.fieldId;
		outAttrs.fieldName = searchInfo.fieldName;
		outAttrs.inputType = searchInfo.inputType;
		outAttrs.packageName = searchInfo.packageName;
		outAttrs.hintText = searchInfo.hintText;
		outAttrs.initialSelStart = searchInfo.initialSelStart;
		outAttrs.initialSelEnd = searchInfo.initialSelEnd;
		return connection;
	}

	/**
	 * Create the editor info for the search field.
	 * 
	 * @return Editor info describing this search field.
	 */
	public final EditorInfo createEditorInfo() {
		EditorInfo outAttrs = new EditorInfo();
		// Both imeOptions and actionId carry the search action, and the selection is read at call
		// time, so each new connection reports the current cursor.
		outAttrs.imeOptions = EditorInfo.IME_ACTION_SEARCH;
		outAttrs.actionId = EditorInfo.IME_ACTION_SEARCH;
		outAttrs.fieldId = this.getId();
		outAttrs.fieldName = "com.solrefen.android.ui.controls.SearchTextview";
		outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
		outAttrs.packageName = getContext().getPackageName();
		outAttrs.hintText = this.getHint();
		outAttrs.initialSelStart = this.getSelectionStart();
		outAttrs.initialSelEnd = this.getSelectionEnd();
		return outAttrs;
	}

	/**
	 * Install a search text watcher when an input method is given, remove it
	 * otherwise.
	 */
	public final void setInputMethod(LatinIME inputMethod) {
        // Removing the previous watcher first leaves at most one watcher installed by this method;
        // passing null only removes it.
        if (this.textWatcher != null) {
            this.removeTextChangedListener(this.textWatcher);
        }
        this.textWatcher = null;
		if (inputMethod != null)
		{
			this.textWatcher = new SearchTextWatcher();
			this.addTextChangedListener(this.textWatcher);
		}
	}
}
