/*
 * Process-wide singleton that marks smiley text codes with image spans. The codes come from a
 * string array resource and pair by position with SMILEY_IMAGE_IDS; the constructor turns them
 * into a code-to-drawable map and one alternation regex. getInstance returns null until init runs,
 * and after release the next init builds a fresh instance.
 */
package com.solrefen.android.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solrefen.android.ArrayIds;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmileyManager {
	private static SmileyManager instance = null;

	/**
	 * Order must follow the smiley_texts array, because entries are paired by index.
	 */
	public static final int[] SMILEY_IMAGE_IDS = new int[] {
		SmileyResources.getImageId(SmileyResources.SMILEY_0),
		SmileyResources.getImageId(SmileyResources.SMILEY_1),
		SmileyResources.getImageId(SmileyResources.SMILEY_2),
		SmileyResources.getImageId(SmileyResources.SMILEY_3),
		SmileyResources.getImageId(SmileyResources.SMILEY_4),
		SmileyResources.getImageId(SmileyResources.SMILEY_5),
		SmileyResources.getImageId(SmileyResources.SMILEY_6), 
		SmileyResources.getImageId(SmileyResources.SMILEY_7),
		SmileyResources.getImageId(SmileyResources.SMILEY_8),
		SmileyResources.getImageId(SmileyResources.SMILEY_9),
		SmileyResources.getImageId(SmileyResources.SMILEY_10), 
		SmileyResources.getImageId(SmileyResources.SMILEY_11),
		SmileyResources.getImageId(SmileyResources.SMILEY_12),
		SmileyResources.getImageId(SmileyResources.SMILEY_13),
		SmileyResources.getImageId(SmileyResources.SMILEY_14),
		SmileyResources.getImageId(SmileyResources.SMILEY_15), 
		SmileyResources.getImageId(SmileyResources.SMILEY_16)};
	public static final int SMILEY_TEXTS_RES_ID = ArrayIds.smiley_texts;
	public static final int SMILEY_IMAGES_RES_ID = ArrayIds.smiley_images;

	private final Context context;

	private final String[] smileyTexts;
	private final HashMap textToImage;
	private final Pattern smileyPattern;

	public static SmileyManager getInstance() {
		return instance;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new SmileyManager(context);
		}
	}

	public static void release() {
		if (instance != null) instance = null;
	}

	private SmileyManager(Context context) {
		this.context = context.getApplicationContext();		
		smileyTexts = this.context.getResources().getStringArray(SMILEY_TEXTS_RES_ID);
		
		textToImage = buildTextToImageMap();
		smileyPattern = buildPattern();
	}
	
	private HashMap buildTextToImageMap() {
		// A count mismatch fails at construction rather than leaving codes without images.
		if (SMILEY_IMAGE_IDS.length != smileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		HashMap map = new HashMap(smileyTexts.length);
		for (int ii = 0; ii < smileyTexts.length; ++ii) {
			// A code listed twice keeps the image of its last occurrence.
			map.put(smileyTexts[ii], SMILEY_IMAGE_IDS[ii]);
		}
		return map;
	}
	
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
		patternString.append('(');
		for (String s : smileyTexts) {
			// Quoting makes regex characters in the codes, such as parentheses, match literally.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Swaps the trailing bar for the closing parenthesis, e.g. codes ":)" and ";)" give
		// (\Q:)\E|\Q;)\E).
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	
	public final CharSequence replaceSmileys(CharSequence text) {
		Spannable spannable;
		// Spannable input gets the spans in place, changing the caller's own object; other input
		// is copied first.
		if (text instanceof Spannable) {
			spannable = (Spannable)text;
		} else {
			spannable = new SpannableString(text);
		}
		// Alternatives are tried in array order at each position, so when one code is a prefix of
		// another, the one listed first wins.
		Matcher matcher = smileyPattern.matcher(text);
		while (matcher.find()) {			
			// Every match is one of the map's keys, since both come from the same texts.
			int resId = (Integer)textToImage.get(matcher.group());
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the code out of the span.
			spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
			        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
