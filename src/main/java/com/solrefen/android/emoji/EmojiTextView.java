/*
 * A TextView that keeps its text spannable and passes it through the emoji filters. It reads two
 * optional XML attributes in the res-auto namespace: font, loaded from the fonts folder of the
 * assets, and emboss, which draws bold grey text with a light shadow.
 */
package com.solrefen.android.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class EmojiTextView extends TextView {

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		init(context.getApplicationContext(), attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		init(context.getApplicationContext(), attrs);
	}

	public EmojiTextView(Context context) {
		super(context.getApplicationContext());
		init(context.getApplicationContext(), null);
	}

	private void init(Context context, AttributeSet attrs) {
		// The layout editor preview skips the smiley setup.
		if (!isInEditMode()) {
			SmileyManager.init(context);
		}
		
		// Runs before the filters are installed, so it only turns the layout's text into a
		// spannable buffer.
		setText(getText(), BufferType.SPANNABLE);
		setFilters(EmojiPluginManager.getEmojiFilters());
		
		if (attrs != null) {
			String SCHEMA_AITYPE = "http://schemas.android.com/apk/res-auto";
			// The attribute names a file under assets/fonts, e.g. font="x.ttf" loads fonts/x.ttf.
			loadTypeface(context, attrs.getAttributeValue(SCHEMA_AITYPE, "font"));
			if (attrs.getAttributeBooleanValue(SCHEMA_AITYPE, "emboss", false)) {
				TextPaint paint = getPaint();
	            paint.setAntiAlias(true);
	            paint.setDither(true);

	            paint.setFakeBoldText(true);
	            paint.setColor(Color.rgb(99, 99, 99));
	            // A shadow of radius 1, offset one pixel to the left, gives the embossed look.
	            paint.setShadowLayer(1, -1, 0, Color.rgb(221, 221, 221));
			}
		}
	}

	/**
	 * Returns false only when a non-empty name fails to load; a null or empty name leaves the
	 * typeface unchanged and returns true.
	 */
	private boolean loadTypeface(Context context, String name) {
		if (!TextUtils.isEmpty(name)) {
			try {
				final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
				setTypeface(font);
			} catch (Exception e) {
		        Log.e("EmojiTextView", "Could not get typeface: "+e.getMessage());
				return false;
		    }
		}
		return true;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The filters are installed by now, so this setText runs the current text through them,
		// unlike the one in init.
		setText(getText(), BufferType.SPANNABLE);
	}
}
