/*
 * Keyboard and suggestion settings, read from resources and AppPreferences in the constructor. The
 * code-point sets are sorted there so the is...Code checks can binary search them. The fixed
 * suggestion lists are parsed from backslash-escaped resource strings: splitEntries cuts a string
 * at unescaped commas, findMarker finds an unescaped '|', and unescape strips the backslashes.
 * buildSuggestions turns the parts into SuggestionResult objects. getSuggestionsFor picks the URI,
 * email or default list from an editor's input type.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.BoolRes;
import com.solrefen.android.ConfigIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.inputmethod.suggestions.SuggestionWord;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suggestion settings, including the fixed suggestions offered for a field
 * depending on its input type.
 */

public final class SuggestionSettings {
	
	private static final String TAG = SuggestionSettings.class.getSimpleName();
	
	private final InputSettings inputSettings;
	public final boolean autoCorrectEnabled;
	public final boolean predictionEnabled;
	public final boolean predictionOnly;
	public final boolean showHints;
	public final boolean hasTimeout;
	public final int suggestionLimit;
	public final int[] nonWordCodes;
	/**
	 * The (byte) cast keeps ',' as the value 44. splitEntries compares both chars and code points
	 * against it.
	 */
	private static int separatorCode = (byte) ',';
	public final String separatorChars;
    public final int[] bannedCodes;
	public final int[] symbolCodes;
	public final long timeoutMillis;
	public final boolean tabletLayout;
	private final boolean spaceSwipeEnabled;
	public final float keyScale;
	public boolean fullScreen;
	public boolean compactMode;

	private SuggestionResult uriSuggestions;
	private SuggestionResult emailSuggestions;
	private final SuggestionResult defaultSuggestions;
	
	public SuggestionSettings(InputSettings settings, Context context) {
		Resources res = context.getResources();
		suggestionLimit = res.getInteger(ConfigIds.suggestion_limit);
		// Each of these arrays must be sorted, because isBannedCode, isSymbolCode and
		// isNonWordCode use Arrays.binarySearch, and an unsorted array gives wrong answers.
		bannedCodes = StringUtils.toCodePoints(res.getString(StringIds.banned_codes));
		Arrays.sort(bannedCodes);
		symbolCodes = StringUtils.toCodePoints(res.getString(StringIds.symbol_codes));
		Arrays.sort(symbolCodes);
		nonWordCodes = StringUtils.toCodePoints(res.getString(StringIds.non_word_codes));
		Arrays.sort(nonWordCodes);
		// The default list is split with StringUtils.splitEscaped, while the URI and email lists
		// use splitEntries below.
		defaultSuggestions = buildSuggestions(StringUtils.splitEscaped(res
				.getString(StringIds.default_suggestions)));
		separatorChars = res.getString(StringIds.separator_chars);
		uriSuggestions = buildSuggestions(splitEntries(res
				.getString(StringIds.uri_suggestions)));
		emailSuggestions = buildSuggestions(splitEntries(res
				.getString(StringIds.email_suggestions)));
		// A null argument is replaced by new InputSettings(null, false), so inputSettings is never
		// null for isInputAllowed or the check below.
		if (settings==null) {
			inputSettings = new InputSettings(null,false);
		} else {
			inputSettings=settings;
		}
		
		showHints=AppPreferences.isShowHintsEnabled();
		// hasTimeout is true only for a positive timeout. timeoutMillis keeps the raw preference
		// value, even if it is zero or negative.
		hasTimeout=AppPreferences.getSuggestionTimeout()>0;
		predictionEnabled=AppPreferences.isPredictionEnabled();
		autoCorrectEnabled=AppPreferences.isAutoCorrectEnabled();
		tabletLayout=res.getBoolean(BoolRes.tablet_layout);
		spaceSwipeEnabled=AppPreferences.isSpaceSwipeEnabled();
		timeoutMillis=AppPreferences.getSuggestionTimeout();
		keyScale=AppPreferences.getKeyScale();
		fullScreen=AppPreferences.isFullScreen();
		compactMode=AppPreferences.isCompactMode();
		
		// predictionOnly is true exactly when the input is neither restricted nor disabled.
		if(!inputSettings.isRestricted && !inputSettings.isDisabled) {
			Feature feature = Feature.PREDICTION;
			FeatureManager.getInstance();
			predictionOnly=true;
		}
		else {
			predictionOnly=false;
		}
	}

	/**
	 * A null array gives an empty result. An entry starting with "!icon/" becomes a word of null.
	 * Other entries are cut at the first unescaped '|' and then unescaped: "a\|b|x" yields "a|b".
	 * A '|' at index 0 gives sep 0, which counts as no marker, so the whole entry is unescaped.
	 */
	private static SuggestionResult buildSuggestions(String[] suggestions) {
		List<SuggestionWord> words = new ArrayList<SuggestionWord>();
		if (suggestions != null) {
			for (String word : suggestions) {
				String realWord;
				if (word.startsWith("!icon/")) {
					realWord = null;
				} else {
					int sep = findMarker(word);
					if (sep > 0) {
						realWord = unescape(word.substring(
								0, sep));
					} else {
						realWord = unescape(word);
					}
				}
				words.add(new SuggestionWord(realWord, Integer.MAX_VALUE,
						5,"hardcoded"));
			}
		}
		return new SuggestionResult(words, false, false, true, false, false, false,
				Integer.MAX_VALUE);
	}

    public boolean isSeparator(int code){
    	// The code is narrowed to its low 16 bits before the lookup in separatorChars.
    	return separatorChars.contains(String.valueOf((char)code));
    }
    
    public boolean isNonWordCode(int code) {
        return Arrays.binarySearch(nonWordCodes, code) >= 0;
    }
    public boolean isBannedCode(int code) {
        return Arrays.binarySearch(bannedCodes, code) >= 0;
    }
    public boolean isSymbolCode(int code) {
        return Arrays.binarySearch(symbolCodes, code) >= 0;
    }
    
    
	/*
	 * Splits a string into entries at every unescaped separator character.
	 * Empty entries are skipped.
	 * 
	 * @param entry the text to split. A \ escapes the character after it.
	 */
	private static String[] splitEntries(
			final String entry) {
		final int len = entry.length();
		if (len >= 6) {
			for (int i = 0; i < len; i++) {
				final char c = entry.charAt(i);
				if (c == '\\') {
					i++;
				}
			}
		}
		final String[] resultItem;
		int length = entry.length();
		// An empty string yields null, not an empty array.
		if (length == 0) {
			resultItem = null;
		} else {
			int count = StringUtils.countCodePoints(entry);
			// Counting code points lets a lone surrogate pair count as one entry. A lone separator
			// gives null, and any other single code point gives a one-element array.
			boolean singleCodePoint = count == 1;
			if (singleCodePoint) {
				// Make sure we don't return a single separator
				boolean separatorOnly = entry.codePointAt(0) == separatorCode;
				resultItem = separatorOnly ? null : new String[] {entry};
			} else {
				int start = 0;
				int end = length;
				ArrayList<String> list = null;
				// A backslash skips the next char, so an escaped comma stays inside its entry,
				// still escaped for unescape to handle later. An empty span between two commas is
				// dropped by the length check: "a,,b\,c" gives ["a", "b\,c"].
				for (int i = start; i < end; i++) {
					char c = entry.charAt(i);
					if (c == separatorCode) {
						if (i - start > 0) {
							if (list == null)
								list = new ArrayList<String>();
							list.add(entry.substring(start, i));
						}
						start = i + 1; // Skip the separator
					} else if (c == '\\') {
						i++;
					}
				}
				// Put in the remaining text if there's anything remaining
				String lastItem = end - start > 0 ? entry.substring(start, end)
						: null;
				// With no separator found, the result is the whole remaining text as one entry, or
				// null if nothing is left.
				if (list == null) {
					resultItem = lastItem != null ? new String[] {lastItem}
							: null;
				} else {
					if (lastItem != null)
						list.add(lastItem);
					resultItem = (String[]) list.toArray(new String[list.size()]);
				}
			}
		}
		return resultItem;
	}
	
	/*
	 * Removes the \ prefix from escaped characters.
	 * 
	 * @param text The input string, where \ escapes the character after it.
	 * @return The string representing the unescaped characters.
	 */
	private static String unescape(final String text) {
        // Each backslash is dropped and the char after it kept: "x\|y" becomes "x|y". A trailing
        // backslash has nothing after it and is kept as is.
        if (text.indexOf('\\') >= 0) {
            int length = text.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < length) {
                    c = text.charAt(++i); // Append next char rather than \.
                }
                sb.append(c);
            }
            return sb.toString();
        } else {
            return text;
        }
    }
	
	/**
     * Search for the terminating marker. Skip characters prefixed by \
     * @param text the input string
     * @return index of the terminating marker or -1 if not found.
     */
    private static int findMarker(final String text) {
        int length = text.length();
        // Without any backslash a plain indexOf is enough. Otherwise the scan steps over each
        // escaped char, so "a\|b" returns -1.
        if (text.indexOf('\\', 0) >= 0) {
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < length) {
                    i++;
                    continue;
                } else if (c == '|') {
                    return i;
                }
            }
            return -1;
        } else {
            return text.indexOf('|', 0);
        }
    }
	

    public boolean isInputAllowed(EditorInfo attribute) {
    	return inputSettings.allowsInput(attribute);
    }

	public SuggestionResult getSuggestionsFor(EditorInfo info) {
		int inputType = info.inputType;
		// The class and variation masks split inputType. For example, TYPE_CLASS_TEXT |
		// TYPE_TEXT_VARIATION_URI (0x11) gives class 1 and variation 0x10, which returns
		// uriSuggestions.
		int inputcls = inputType & InputType.TYPE_MASK_CLASS;
		int variation = inputType & InputType.TYPE_MASK_VARIATION;
		switch (inputcls) {
		case InputType.TYPE_CLASS_TEXT:
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_PHONE:
		case InputType.TYPE_CLASS_DATETIME:
			// A number, phone or datetime class breaks out to the default list. Only text fields
			// are checked for a variation.
			if (inputcls != InputType.TYPE_CLASS_TEXT) {
				break;
			}
			// Email-address and person-name fields share the email list. Any other variation,
			// listed here or not, ends at defaultSuggestions.
			if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
				return uriSuggestions;
			} else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					|| variation == InputType.TYPE_TEXT_VARIATION_PERSON_NAME) {
				return emailSuggestions;
			} else if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
					|| variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
					|| variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
				return defaultSuggestions;
			}
			break;
		default:
			break;
		}
		return defaultSuggestions;
	}
    

}
