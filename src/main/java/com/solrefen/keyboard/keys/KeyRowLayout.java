/*
 * Builds the keyboard's bottom row. buildKeys caches whether speech recognition is available and
 * loads the show-button preferences once. It then creates the mode-switch, space and return keys,
 * plus each optional key whose flag is on, and hands the optional keys to styleSpecialKeys and
 * then arrangeKeys. styleSpecialKeys gives the functions of hidden keys to visible ones.
 * arrangeKeys picks widths by how many optional keys there are, splits them around the space bar,
 * gives the space bar the leftover width and sets each key's x. The key fields stay set after a
 * build so the getters can return them.
 */
package com.solrefen.keyboard.keys;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.SpeechRecognitionSupport;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.tablet.AItypeKey;
import com.android.inputmethod.latin.KeyboardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class dynamically builds the bottom row of the keyboard
 */
public final class KeyRowLayout
{
	/**
	 * Holds the SpeechRecognitionSupport.isAvailable result from the first buildKeys call.
	 * styleSpecialKeys unboxes it, so it must be set before styling runs.
	 */
	private Boolean hasShiftLayout;
	/**
	 * Fixed keys at the row ends; arrangeKeys overwrites their widths on every build.
	 */
	private AItypeKey leftKey;
	private AItypeKey rightKey;
	private AItypeKey spaceKey;
	private AItypeKey micKey;
	/**
	 * Optional keys are reset to null at the start of each build and set only when their
	 * preference flag is on, so a null getter result means the key is not shown.
	 */
	private AItypeKey editingKey;
	private AItypeKey punctuationKey;
	private AItypeKey settingsKey;
	private AItypeKey shortcutsKey;
	private AItypeKey smileyKey;
	private AItypeKey langKey;
	private AItypeKey quickMenuKey;
	/**
	 * Set by styleSpecialKeys to the key that took the alt/go role, or left null when no key took
	 * it during the current build.
	 */
	private AItypeKey toggleKey;

	/**
	 * Holds only the optional keys, in insertion order, and is replaced on each build; the left,
	 * space and right keys are never in it.
	 */
	private LinkedList keyList;
	private boolean initialized;
	/**
	 * Set by loadSettings; once true, buildKeys no longer reloads preferences, so later changes
	 * need an explicit loadSettings call.
	 */
	private boolean settingsLoaded;

	private boolean showMic;
	private boolean showPunctuation;
	private boolean showEditingUtils;
	private boolean showSettings;
	private boolean showShortcuts;
	private boolean showSmiley;
	private boolean showLang;
	private boolean showQuickMenu;
	/**
	 * Fraction of the display width the row spans; arrangeKeys treats zero or a negative value as
	 * 1.
	 */
	private double widthScale = 1.0;
	private KeyboardLayout keyboardConfig;
	private KeyboardTheme2 theme;

	/**
	 * Populates buttons in the passed buttons list with proper layout
	 *
	 * @param context        Local context required
	 * @param thisKeyboard   Keyboard object that will house the keys
	 * @param keyList        List to populate with created keys
	 * @param currentTheme   current keyboard theme
	 * @return the passed list with the bottom row keys appended
	 */
	public final LinkedList buildKeys(Context context, final KeyboardLayout thisKeyboard, final LinkedList keyList, KeyboardTheme2 currentTheme)
	{
		// Asked once per instance; later builds keep the first answer even if recogniser
		// availability changes.
		if (hasShiftLayout == null)
		{
			hasShiftLayout = SpeechRecognitionSupport.isAvailable(context);
		}

		if (!initialized && !settingsLoaded)
		{
			loadSettings();
		}

		final Resources res = context.getResources();

		Keyboard.Row row = new Keyboard.Row(thisKeyboard);

		KeyFactory keyFactory = new KeyFactory(thisKeyboard, currentTheme);

		// The field gets a fresh list for optional keys only, while the parameter of the same name
		// is the caller's list that receives the finished row.
		this.keyList = new LinkedList();
		this.keyboardConfig = thisKeyboard;
		// styleSpecialKeys reads these two fields, so they must be set before it runs.
		this.theme = currentTheme;

		leftKey = keyFactory.createModeSwitchKey(row, res);
		// Cleared so that keys shown by an earlier build but switched off since then are not
		// returned by the getters.
		micKey = null;
		editingKey = null;
		punctuationKey = null;
		settingsKey = null;
		shortcutsKey = null;
		smileyKey = null;
		langKey = null;
		quickMenuKey = null;
		spaceKey = keyFactory.createSpaceKey(row);
		rightKey = keyFactory.createReturnKey(row, !showSmiley, 1);

		// Android edge flags: 8 is EDGE_BOTTOM, 9 adds EDGE_LEFT and 10 adds EDGE_RIGHT, marking
		// the keys at the two ends of the bottom row.
		leftKey.edgeFlags = 9;
		rightKey.edgeFlags = 10;
		spaceKey.edgeFlags = 8;

		// The insertion order below fixes where each optional key lands around the space bar. It
		// also decides which key styleSpecialKeys gives each role.
		// The mic key only where a recogniser is, as at start (AppPreferences.applyToIme).
		if (showMic && hasShiftLayout)
		{
			micKey = keyFactory.createVoiceInputKey(row);
			this.keyList.add(micKey);
		}

		if (showEditingUtils)
		{
			editingKey = keyFactory.createMiscIconKey(row);
			this.keyList.add(editingKey);
		}

		if (showShortcuts)
		{
			shortcutsKey = keyFactory.createCommaAltKey(row);
			this.keyList.add(shortcutsKey);
		}

		if (showSettings)
		{
			settingsKey = keyFactory.createGlobeKey(row);
			this.keyList.add(settingsKey);
		}

		if (showLang)
		{
			langKey = keyFactory.createLanguageKey(row);
			this.keyList.add(langKey);
		}

		if (showQuickMenu)
		{
			quickMenuKey = keyFactory.createQuestionKey(row);
			// With no shortcuts key, the comma moves onto the quick-menu key: it is prepended to
			// the popup characters, so "abc" becomes ",abc", and it becomes the alternate
			// character and hint.
			if (shortcutsKey == null)
			{
				quickMenuKey.popupCharacters = "," + quickMenuKey.popupCharacters.toString();
				quickMenuKey.alternateChar = ",";
				quickMenuKey.keyHint = ",";
			}
			this.keyList.add(quickMenuKey);
		}

		if (showPunctuation)
		{
			punctuationKey = keyFactory.createPeriodKey(row, false);
			this.keyList.add(punctuationKey);
		}

		if (showSmiley)
		{
			smileyKey = keyFactory.createEmoticonKey(thisKeyboard.getContext(), row);
			this.keyList.add(smileyKey);
		}

		// Optional keys never sit at a row end, so they get only the bottom-edge flag.
		for (Iterator iterator = this.keyList.iterator(); iterator.hasNext();)
		{
			AItypeKey key = (AItypeKey) iterator.next();
			key.edgeFlags = 8;
		}

         // Cleared before styling so it reflects only this build's role assignment.
         toggleKey = null;

		styleSpecialKeys();
		// arrangeKeys returns the whole row from left to right; each key is appended to the
		// caller's list and given the keyboard's locale.
		for (Iterator iterator = arrangeKeys(thisKeyboard.getKeyWidth(), context).iterator(); iterator.hasNext();)
		{
			AItypeKey key = (AItypeKey) iterator.next();
			keyList.addLast(key);
			key.updateLocale(thisKeyboard.getLocale());
		}
		return keyList;
	}
	
	/**
	 * Walks the optional keys in insertion order and gives each pending role to the next key. The
	 * search role applies when settings is hidden; alt/go when a recogniser exists but the mic is
	 * hidden; language when editing is hidden; the punctuation popup when punctuation is hidden.
	 * The index advances even when a key is skipped, so a role moves on to the following key.
	 * After those roles, the next key gets the voice hint and styling stops.
	 */
	private void styleSpecialKeys()
    {
        // With no optional keys there is nothing to restyle; the loop also ends once every index
        // has been used.
        if(keyList.size() > 0)
        {
            // Example: keys [editing, shortcuts], settings hidden, no recogniser, and editing and
            // punctuation shown. Index 0 (editing) takes the search role, and index 1 (shortcuts)
            // then gets the voice hint before return.
            boolean punctuationStyled = false;
            boolean menuStyled = false;
            boolean searchStyled = false;
            boolean altStyled = false;
            int stylableKeys = 0;
            // Each pending role takes the next key in order; keys that may not be restyled are skipped
            while(stylableKeys < keyList.size())
            {
                if(!showSettings && !searchStyled)
                {
                    AItypeKey settingsKey = (AItypeKey) keyList.get(stylableKeys++);
                    if(isStylable(settingsKey))
                    {
                        settingsKey.functionCode = -100;
                        settingsKey.hintIcon = KeyIcons.getSearchIcon(theme, KeyboardTheme2.getIconStyle());
                        settingsKey.popupResId = 0;
                        settingsKey.hintPreviewResId = theme != null && theme.getSearchKeyPreview() != 0 ? theme.getSearchKeyPreview() : DrawableIds.searchKeyPreview;
                        settingsKey.popupCharacters = null;
                        searchStyled = true;
                    }
                    continue;
                }
                // Unboxes hasShiftLayout, which buildKeys has always set by this point; this key
                // also becomes the one getToggleKey returns.
                if(hasShiftLayout && !showMic && !altStyled)
                {
                    AItypeKey sgAltKey = (AItypeKey) keyList.get(stylableKeys++);
                    if(isStylable(sgAltKey))
                    {
                        sgAltKey.functionCode = -102;
                        sgAltKey.hintIcon = theme == null ? KeyIcons.getAltIcon(keyboardConfig.getContext()) : KeyIcons.getGoIcon(theme, KeyboardTheme2.getIconStyle());
                        sgAltKey.hintPreviewResId = theme != null && theme.getGoKeyPreview() != 0 ? theme.getGoKeyPreview() : DrawableIds.goKeyPreview;
                        sgAltKey.popupResId = 0;
                        sgAltKey.popupCharacters = null;
                        toggleKey = sgAltKey;
                        altStyled = true;
                    }
                    continue;
                }
                if(!showEditingUtils && !menuStyled)
                {
                    AItypeKey menuKey = (AItypeKey) keyList.get(stylableKeys++);
                    if(isStylable(menuKey))
                    {
                        menuKey.functionCode = -462;
                        menuKey.hintIcon = theme == null ? keyboardConfig.getContext().getResources().getDrawable(DrawableIds.languageKeyIcon) : KeyIcons.getLanguageIcon(theme, KeyboardTheme2.getIconStyle());
                        menuKey.hintPreviewResId = theme != null && theme.getLanguageKeyPreview() != 0 ? theme.getLanguageKeyPreview() : DrawableIds.languageKeyIcon;
                        menuKey.popupCharacters = null;
                        menuKey.popupResId = 0;
                        menuStyled = true;
                    }
                    continue;
                }
                if(!showPunctuation && !punctuationStyled)
                {
                    AItypeKey periodKey = (AItypeKey) keyList.get(stylableKeys++);
                    if(isStylable(periodKey))
                    {
                        periodKey.functionCode = -12;
                        periodKey.popupResId = AItypeConstants.punctuationPopup;
                        periodKey.popupCharacters = null;
                        // The keyboard refreshes the label after the function code and popup
                        // change.
                        keyboardConfig.refreshKeyLabel(periodKey);
                        punctuationStyled = true;
                    }
                    continue;
                }
                // Not advancing the index is harmless because the method returns right after this
                // key.
                AItypeKey smileyKey = (AItypeKey) keyList.get(stylableKeys);
                if(isStylable(smileyKey))
                {
                    smileyKey.hintIcon = KeyIcons.getVoiceIcon(theme, KeyboardTheme2.getIconStyle());
                    smileyKey.popupResId = AItypeConstants.voicePopup;
                    smileyKey.hintPreviewResId = theme != null && theme.getVoiceKeyPreview() != 0 ? theme.getVoiceKeyPreview() : DrawableIds.voiceKeyPreview;
                    smileyKey.hintPreviewResId = DrawableIds.micKeyPreview;
                    smileyKey.popupCharacters = null;
                }
                return;
            }
        }
    }

	/**
	 * Punctuation and smiley keys keep their own look. When either field is null, every non-null
	 * key passes that part of the test.
	 */
	private boolean isStylable(AItypeKey aitypeKey)
	{
		return (aitypeKey != punctuationKey) && (aitypeKey != smileyKey);
	}

	/**
	 * Chooses widths for the left and right keys from the optional-key count and places the
	 * optional keys around the space bar, with the extra one on the left when the count is odd.
	 * The space bar takes whatever width is left after reserving keyWidth for each optional key.
	 * If nothing is left, every key gets the same width instead. Finally it assigns x positions
	 * from left to right.
	 */
	private List arrangeKeys(int keyWidth, Context context)
    {
        List list;
        list = new ArrayList();
        // The end keys narrow as optional keys are added: 2.5 keyWidth each with none, down to 1
        // keyWidth each from six keys on.
        switch(keyList.size())
        {
        case 0:
            AItypeKey aitypekey10 = leftKey;
            aitypekey10.keyWidth = (float)((double)keyWidth * 2.5D);
            rightKey.keyWidth = (float)((double)keyWidth * 2.5D);
            list.add(aitypekey10);
            list.add(spaceKey);
            list.add(rightKey);
            break;

        case 1: 
            AItypeKey aitypekey8 = leftKey;
            aitypekey8.keyWidth = keyWidth * 2;
            rightKey.keyWidth = (float)((double)keyWidth * 2.5D);
            list.add(aitypekey8);
            list.add((AItypeKey)keyList.get(0));
            list.add(spaceKey);
            list.add(rightKey);
            break;

        case 2: 
            AItypeKey aitypekey6 = leftKey;
            aitypekey6.keyWidth = keyWidth * 2;
            rightKey.keyWidth = keyWidth * 2;
            list.add(aitypekey6);
            list.add((AItypeKey)keyList.get(0));
            list.add(spaceKey);
            list.add((AItypeKey)keyList.get(1));
            list.add(rightKey);
            break;

        case 3: 
            AItypeKey aitypekey4 = leftKey;
            aitypekey4.keyWidth = (float)((double)keyWidth * 1.5D);
            rightKey.keyWidth = keyWidth * 2;
            list.add(aitypekey4);
            list.add((AItypeKey)keyList.get(0));
            list.add((AItypeKey)keyList.get(1));
            list.add(spaceKey);
            list.add((AItypeKey)keyList.get(2));
            list.add(rightKey);
            break;

        case 4: 
            AItypeKey aitypekey = leftKey;
            aitypekey.keyWidth = (float)((double)keyWidth * 1.5D);
            rightKey.keyWidth = (float)((double)keyWidth * 1.5D);
            list.add(aitypekey);
            list.add((AItypeKey)keyList.get(0));
            list.add((AItypeKey)keyList.get(1));
            list.add(spaceKey);
            list.add((AItypeKey)keyList.get(2));
            list.add((AItypeKey)keyList.get(3));
            list.add(rightKey);
            break;

        case 5: 
            AItypeKey aitypekey2 = leftKey;
            aitypekey2.keyWidth = keyWidth * 1;
            rightKey.keyWidth = (float)((double)keyWidth * 1.5D);
            list.add(aitypekey2);
            list.add((AItypeKey)keyList.get(0));
            list.add((AItypeKey)keyList.get(1));
            list.add((AItypeKey)keyList.get(2));
            list.add(spaceKey);
            list.add((AItypeKey)keyList.get(3));
            list.add((AItypeKey)keyList.get(4));
            list.add(rightKey);
            break;

        case 6: 
            AItypeKey aitypekey1 = leftKey;
            aitypekey1.keyWidth = keyWidth * 1;
            rightKey.keyWidth = keyWidth * 1;
            list.add(aitypekey1);
            list.add((AItypeKey)keyList.get(0));
            list.add((AItypeKey)keyList.get(1));
            list.add((AItypeKey)keyList.get(2));
            list.add(spaceKey);
            list.add((AItypeKey)keyList.get(3));
            list.add((AItypeKey)keyList.get(4));
            list.add((AItypeKey)keyList.get(5));
            list.add(rightKey);
            break;

        case 7: 
            AItypeKey aitypekey5 = leftKey;
            aitypekey5.keyWidth = keyWidth * 1;
            rightKey.keyWidth = keyWidth * 1;
            list.add(aitypekey5);
            list.add((AItypeKey)keyList.get(0));
            list.add((AItypeKey)keyList.get(1));
            list.add((AItypeKey)keyList.get(2));
            list.add(spaceKey);
            list.add((AItypeKey)keyList.get(3));
            list.add((AItypeKey)keyList.get(4));
            list.add((AItypeKey)keyList.get(5));
            list.add((AItypeKey)keyList.get(6));
            list.add(rightKey);
            break;

        case 8:
            AItypeKey aitypekey9 = leftKey;
            aitypekey9.keyWidth = keyWidth * 1;
            rightKey.keyWidth = keyWidth * 1;
            list.add(aitypekey9);
            list.add((AItypeKey)keyList.get(0));
            list.add((AItypeKey)keyList.get(1));
            list.add((AItypeKey)keyList.get(2));
            list.add((AItypeKey)keyList.get(3));
            list.add(spaceKey);
            list.add((AItypeKey)keyList.get(4));
            list.add((AItypeKey)keyList.get(5));
            list.add((AItypeKey)keyList.get(6));
            list.add((AItypeKey)keyList.get(7));
            list.add(rightKey);
            break;

        // The eight show flags cap the optional list at eight, so buildKeys never reaches this
        // branch; here the row list stays empty.
        default:
			break;
		}

		double maxWidth = GraphicKeyboardUtils.getDisplayMetrics2(context).widthPixels;
		// Example: a 1080-pixel display at scale 0.5 gives a 540-pixel row, and a scale of 0 gives
		// 1080.
		int totalKeyboardWidth = (int)((double)(widthScale > 0 ? widthScale : 1) * maxWidth);
		// Example: width 1080, keyWidth 108, three optional keys: 1080 - 162 - 216 - 324 leaves
		// 378 for the space bar.
		float spaceWidth = (float)Math.ceil(totalKeyboardWidth - leftKey.keyWidth - rightKey.keyWidth - keyList.size() * keyWidth);

		// If requested size is too big to fit, then stretch it to fill out
		if (spaceWidth <= 0)
		{
			// Counts the left, space and right keys plus the optional ones. Example: width 600,
			// keyWidth 100, eight keys gives 11 keys, (600 - 1100) / 11 truncates to -45 in
			// integer division, so every key becomes 55 wide.
			int keys = 3 + keyList.size();
			float keyWidthFloored = (totalKeyboardWidth - (keys * keyWidth)) / keys;
			float newWidth = keyWidthFloored + keyWidth;
			for (Iterator iterator = list.iterator(); iterator.hasNext(); )
			{
				AItypeKey key = (AItypeKey) iterator.next();
				key.keyWidth = newWidth;
			}
			leftKey.keyWidth = newWidth;
			rightKey.keyWidth = newWidth;
			spaceKey.keyWidth = newWidth;
		} else
		{
			spaceKey.keyWidth = totalKeyboardWidth - leftKey.keyWidth - rightKey.keyWidth - keyList.size() * keyWidth;
		}

		// Keys sit side by side, each advanced by its width plus gap; the compound assignment
		// truncates the running total to int.
		int currentX = 0;
		for (Iterator iterator1 = list.iterator(); iterator1.hasNext();)
		{
			AItypeKey key = (AItypeKey) iterator1.next();
			key.x = currentX;
			currentX += key.keyWidth + key.keyGap;
		}

		return list;
	}

	/**
	 * Loads user preferences for bottom row keys
	 */
	public final void loadSettings()
	{

		// Each entry must be a non-null Boolean; a missing entry would throw NullPointerException
		// when unboxed into the primitive fields.
		HashMap buttonsMap = AppPreferences.getShowButtonsMap();

		showMic = (Boolean) buttonsMap.get("show_mic");
		showPunctuation = (Boolean) buttonsMap.get("show_punctioation");
		showEditingUtils = (Boolean) buttonsMap.get("show_editing_utils");
		showSettings = (Boolean) buttonsMap.get("show_settings");
		showShortcuts = (Boolean) buttonsMap.get("show_shortcuts");
		showSmiley = (Boolean) buttonsMap.get("show_smiley");
		showLang = (Boolean) buttonsMap.get("show_lang");
		showQuickMenu = (Boolean) buttonsMap.get("show_qm");
		settingsLoaded = true;
	}

	public final AItypeKey getMicKey()
	{
		return micKey;
	}

	public final AItypeKey getRightKey()
	{
		return rightKey;
	}

	public final AItypeKey getSpaceKey()
	{
		return spaceKey;
	}

	public final AItypeKey getShortcutsKey()
	{
		return shortcutsKey;
	}

	public final AItypeKey getSmileyKey()
	{
		return smileyKey;
	}

	public final void setWidthScale(double widthScale)
	{
		this.widthScale = widthScale;
	}

	public final boolean isLangShown()
	{
		return showLang;
	}

	public final AItypeKey getEditingKey()
	{
		return punctuationKey;
	}

	public final AItypeKey getLangKey()
	{
		return langKey;
	}

	/**
	 * Non-null only after a build in which a recogniser was available, the mic was hidden and a
	 * restylable key took the alt/go role.
	 */
	public final AItypeKey getToggleKey()
	{
		return toggleKey;
	}
	
}
