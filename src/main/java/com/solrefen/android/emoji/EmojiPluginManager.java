/*
 * Loads an installed emoji plugin package's resources and turns them into keyboards, drawables and
 * text spans for the host keyboard. The constructor resolves the plugin's resources and maps each
 * emoji string to a drawable id and each layout name to an XML id. It then compiles one regex over
 * all emoji strings and restores the per-key usage counts, and it sets the shared enabled flag
 * only if both maps are non-empty. The maps, pattern, drawable cache and plugin context are
 * static, so the static text helpers work through whatever the last constructed instance set up.
 * Layout keys, paging and key presses then move currentKeyboardName and the usage counts.
 * saveRecentKeys, also reached through release, writes the counts back and tears the shared state
 * down, after which the lookups give their no-emoji results.
 */
package com.solrefen.android.emoji;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseArray;

import com.solrefen.a.storage.StoreException;
import com.solrefen.android.AItypeConstants;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.LocalFileStore;
import com.solrefen.android.client.PackageEntry;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.TabletKeyboard;
import com.android.inputmethod.latin.LatinKeyboardBaseView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiPluginManager {

	/**
	 * Maps each layout key code to the plugin layout name it opens. Codes are grouped by hundreds
	 * per category and go up by one per letter, e.g. -5201 is kbd_smilies_a and -5207 is
	 * kbd_smilies_g, which the paging methods rely on when they step a code by one.
	 */
	private static final SparseArray keyboardIdNames = new SparseArray() {
		{
			put(-5201, "kbd_smilies_a");
			put(-5202, "kbd_smilies_b");
			put(-5203, "kbd_smilies_c");
			put(-5204, "kbd_smilies_d");
			put(-5205, "kbd_smilies_e");
			put(-5206, "kbd_smilies_f");
			put(-5207, "kbd_smilies_g");

			put(-5001, "kbd_bell_a");
			put(-5002, "kbd_bell_b");
			put(-5003, "kbd_bell_c");
			put(-5004, "kbd_bell_d");
			put(-5005, "kbd_bell_e");
			put(-5006, "kbd_bell_f");
			put(-5007, "kbd_bell_g");
			put(-5008, "kbd_bell_h");
			put(-5009, "kbd_bell_i");

			put(-5101, "kbd_flowers_a");
			put(-5102, "kbd_flowers_b");
			put(-5103, "kbd_flowers_c");
			put(-5104, "kbd_flowers_d");
			put(-5105, "kbd_flowers_e");

			put(-5301, "kbd_symbols_a");
			put(-5302, "kbd_symbols_b");
			put(-5303, "kbd_symbols_c");
			put(-5304, "kbd_symbols_d");
			put(-5305, "kbd_symbols_e");
			put(-5306, "kbd_symbols_f");
			put(-5307, "kbd_symbols_g");
			put(-5308, "kbd_symbols_h");

			put(-5401, "kbd_transportation_a");
			put(-5402, "kbd_transportation_b");
			put(-5403, "kbd_transportation_c");
			put(-5404, "kbd_transportation_d");

			put(-5501, "kbd_unicodes_a");
			put(-5502, "kbd_unicodes_b");
			put(-5503, "kbd_unicodes_c");
			put(-5504, "kbd_unicodes_d");
			put(-5505, "kbd_unicodes_e");
			put(-5506, "kbd_unicodes_f");
			put(-5507, "kbd_unicodes_g");
		}
	};

	/**
	 * These five fields are shared by all instances: the plugin's Resources, the
	 * emoji-to-drawable-id map, the drawable cache, the compiled emoji regex and the plugin
	 * package context. Each is set by the constructor and nulled by saveRecentKeys.
	 */
	private static Resources resources;
	private static HashMap emojiResourceIds;
	private static HashMap drawableCache;
	private static Pattern emojiPattern;
	private static Context appContext;
	/**
	 * True only after a constructor found both emoji drawables and layout XML; every constructor
	 * run starts by clearing it, and saveRecentKeys clears it again.
	 */
	private static boolean enabled = false;

	/**
	 * Name of the layout last shown, either a value of keyboardIdNames or "recent". Lookups by
	 * value only find it when it is the map's own String instance.
	 */
	private String currentKeyboardName;
	/**
	 * Usage counts of typed emoji, keyed by key code or text hash, restored from and saved to
	 * keyListStore as two parallel lists.
	 */
	private DumpableSparseArray recentKeys;
	private Context context;
	private LocalFileStore keyListStore;
	private HashMap xmlResourceIds;
	/**
	 * True while the recent keyboard is the one shown; opening any layout through the
	 * createKeyboard methods resets it.
	 */
	private boolean recentSelected;
	private boolean licenseChecked;
	/**
	 * Set by each counted key press and cleared only after a successful save, so saveRecentKeys
	 * writes nothing when no press happened.
	 */
	private boolean recentChanged;
	/**
	 * Paging between layouts works only when the plugin's versionCode is at least 2.
	 */
	private boolean fullFeatures = false;

	/**
	 * With no registered package, or with resources that cannot be resolved, the constructor ends
	 * up disabled and calls saveRecentKeys to clear any shared state left by an earlier instance.
	 */
	public EmojiPluginManager(Context context) {
		enabled = false;
		fullFeatures = false;
		this.context = context.getApplicationContext();
		PackageEntry emoji = PackageRegistry.getEmojiPackage();
		if (emoji != null) {
			fullFeatures = (emoji.versionCode >= 2);
			try {
				String emojiPackage = emoji.packageName;
				// Both are needed: Resources to look up ids and drawables, and a package Context
				// so that ImageSpan resolves plugin ids against the plugin's own resources.
				resources = context.getPackageManager().getResourcesForApplication(emojiPackage);
				appContext = context.createPackageContext(emojiPackage, 0);
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (null != emoji && null != resources) {
			keyListStore = new LocalFileStore(this.context);

			// The plugin's keyboards array lists the layout names it ships; each name is mapped to
			// its xml resource id below.
			int smileyIds = resources.getIdentifier("@array/keyboards", "id", emoji.packageName);
			String plugin = emoji.packageName;

			emojiResourceIds = new HashMap();
			for (Map.Entry entry : (Set<Map.Entry>) EmojiCodepoints.emojiMap.entrySet()) {
				if (null != entry) {
					// A drawable is named "u" plus the lowercase hex of the emoji's first code
					// point, e.g. code point 0x1f604 gives u1f604; emoji without such a drawable
					// are left out of the map.
					int id = resources.getIdentifier("@drawable/u" + Integer.toHexString(((int[]) entry.getValue())[0]), "id", plugin);
					if (0 != id) {
						emojiResourceIds.put((String) entry.getKey(), id);
					}
				}
			}

			// When fewer than 10 standard emoji resolve, the plugin is also probed for private-use
			// code drawables, each keyed by its single char, e.g. code 0xE001 looks up ue001 and
			// is keyed by the one-character string with that code.
			if (emojiResourceIds.size() < 10) {
				for (Integer privateCode : (List<Integer>) EmojiCodepoints.privateUseCodes) {
					int id = resources.getIdentifier("@drawable/u" + Integer.toHexString(privateCode), "id", emoji.packageName);
					if (0 != id) {
						emojiResourceIds.put(String.valueOf((char) privateCode.intValue()), id);
					}
				}
			}

			String[] stringArray = resources.getStringArray(smileyIds);
			xmlResourceIds = new HashMap();
			for (int i = 0; i < stringArray.length; i++) {
				String keyboardName = stringArray[i];
				// A listed name with no xml resource still gets an entry, with id 0.
				xmlResourceIds.put(keyboardName, resources.getIdentifier("@xml/" + keyboardName, "id", emoji.packageName));
			}

			enabled = emojiResourceIds.size() > 0 && xmlResourceIds.size() > 0;

			if (enabled) {
				// Restores the last shown layout name, with kbd_smilies_a passed as the default.
				currentKeyboardName = AppPreferences.getEmojiLastLayout("kbd_smilies_a");
				emojiPattern = buildEmojiPattern();
				drawableCache = new HashMap();

				try {
					// Counts are stored as two lists, key codes and KeyFrequency objects at
					// matching indexes. If either list is missing or their sizes differ, the
					// stored data is ignored.
					List<Integer> keys = (List<Integer>) keyListStore.loadObject("common_emoji_keys_indexes");
					List<KeyFrequency> values = (List<KeyFrequency>) keyListStore.loadObject("common_emoji_keys_data");
					if (null != keys && null != values && keys.size() == values.size()) {
						recentKeys = new DumpableSparseArray();
						for (int i = 0; i < keys.size(); i++) {
							KeyFrequency value = values.get(i);
							recentKeys.append(keys.get(i), value);
						}
					}
				}
				catch (StoreException e) {
					FlurryTracker.getInstance().logErrorEvent(context, "recent emoji loading archiving exeption", "", e, "EmojiPluginManager");
				}
				catch (Exception e) {
					FlurryTracker.getInstance().logErrorEvent(context, "recent emoji loading exeption", "", e, "EmojiPluginManager");
				}
				// Any load failure still leaves an empty set, so onKeyPressed never sees null
				// while enabled.
				if (null == recentKeys) {
					recentKeys = new DumpableSparseArray();
				}
			}
		}

		if (!enabled) {
			saveRecentKeys();
		}

	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isEmojiAvailable() {
		return enabled;
	}

	/**
	 * -150, -151 and -152 are always handled. A layout code is handled only when its name is among
	 * the layouts the plugin lists, so -5208, which is not in keyboardIdNames, returns false.
	 */
	public final boolean handlesKeyCode(int keyCode) {
		return -150 == keyCode || -151 == keyCode || -152 == keyCode ? true : keyboardIdNames.indexOfKey(keyCode) >= 0 ? xmlResourceIds.containsKey(keyboardIdNames
				.get(keyCode)) : false;
	}

	/**
	 * A layout key is disabled while its layout is the one shown, and -152 is disabled while the
	 * recent keyboard is shown. -151 opens the emoji keyboard as -150 does. Codes other than
	 * -150/-151/-152 must be in keyboardIdNames.
	 */
	public final boolean opensKeyboard(int keyCode) {
		// -150 and -151 also run the one-time checkLicense, which returns true.
		return -150 == keyCode || -151 == keyCode ? checkLicense() : -152 == keyCode ? !recentSelected : !(!recentSelected && ((String) keyboardIdNames.get(keyCode))
				.equals(currentKeyboardName));
	}

	/**
	 * On its first call only, asks the package manager to set the plugin's MainWindow component to
	 * state 2 with flag 1, which are PackageManager's disabled state and don't-kill-app flag; a
	 * failure is only reported. It returns true on every path, so it never stops the keyboard from
	 * opening.
	 */
	private boolean checkLicense() {
		if (!licenseChecked) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageEntry emojiPackage = PackageRegistry.getEmojiPackage();
				if (null == emojiPackage) {
					return true;
				}
				String packageName = emojiPackage.packageName;
				packageManager.setComponentEnabledSetting(new ComponentName(packageName, new StringBuilder(String.valueOf(packageName)).append(".MainWindow").toString()),
						2, 1);
			}
			catch (Exception e) {
				FlurryTracker.getInstance().logErrorReport(context, "com.android.vending.licensing.ILicenseResultListener", "license check failed", e, "NOT_LICENSED");
			}
			licenseChecked = true;
		}
		return true;
	}

	/**
	 * Steps through all layouts as one cycle. Within a category the code goes up by one, e.g.
	 * -5207, -5206 and on to -5201, and from a category's -xx01 code it jumps to another
	 * category's highest code, here -5507. Returns null when paging is off, or when the current
	 * name is "recent" or not found by identity.
	 */
	public final TabletKeyboard getNextKeyboard(Context context, LatinKeyboardBaseView panel) {
		TabletKeyboard nextKeyboard = null;
		if (fullFeatures) {
			int index = keyboardIdNames.indexOfValue(currentKeyboardName);
			if (index != -1) {
				int keyboardIdId = keyboardIdNames.keyAt(index);
				if (keyboardIdNames.indexOfKey(keyboardIdId + 1) >= 0) {
					nextKeyboard = createKeyboard(context, panel, keyboardIdId + 1);
				}
				else {
					// Jumps from each category's lowest code: smilies to unicodes, unicodes to
					// symbols, symbols to transportation, transportation to bell, bell to flowers,
					// and flowers back to smilies.
					switch (keyboardIdId) {
						case -5001: // bell
							nextKeyboard = createKeyboard(context, panel, -5105);
							break;

						case -5101:// flowers
							nextKeyboard = createKeyboard(context, panel, -5207);
							break;

						case -5201: // smileys
							nextKeyboard = createKeyboard(context, panel, -5507);
							break;

						case -5301: // symbols
							nextKeyboard = createKeyboard(context, panel, -5404);
							break;

						case -5401: // transportation
							nextKeyboard = createKeyboard(context, panel, -5009);
							break;

						case -5501: // unicode
							nextKeyboard = createKeyboard(context, panel, -5308);
							break;
					}
				}
			}
		}
		return nextKeyboard;
	}

	/**
	 * Walks the same cycle backwards. The code goes down by one, and a category's highest code
	 * jumps to the next category's -xx01, e.g. -5507 to -5201, so next and previous undo each
	 * other.
	 */
	public final TabletKeyboard getPreviousKeyboard(Context context, LatinKeyboardBaseView panel) {
		TabletKeyboard prevKeyboard = null;
		if (fullFeatures && keyboardIdNames.indexOfValue(currentKeyboardName) >= 0) {
			int index = keyboardIdNames.indexOfValue(currentKeyboardName);
			int keyboardIdId = keyboardIdNames.keyAt(index);
			if (keyboardIdNames.indexOfKey(keyboardIdId - 1) >= 0) {
				prevKeyboard = createKeyboard(context, panel, keyboardIdId - 1);
			}
			else {
				switch (keyboardIdId) {
					case -5507: // unicode
						prevKeyboard = createKeyboard(context, panel, -5201);
						break;

					case -5404: // transportation
						prevKeyboard = createKeyboard(context, panel, -5301);
						break;

					case -5308: // symbols
						prevKeyboard = createKeyboard(context, panel, -5501);
						break;

					case -5207: // smileys
						prevKeyboard = createKeyboard(context, panel, -5101);
						break;

					case -5009: // bell
						prevKeyboard = createKeyboard(context, panel, -5401);
						break;

					case -5105: // flowers
						prevKeyboard = createKeyboard(context, panel, -5001);
						break;
				}
			}
		}
		return prevKeyboard;
	}

	/**
	 * Opens one layout by code, making it current and persisting its name; an unknown code returns
	 * null and changes nothing. The name is taken from the map, so later identity lookups find it.
	 */
	private TabletKeyboard createKeyboard(Context context, LatinKeyboardBaseView mLatinKeyboardBaseView, int keyboardId) {
		TabletKeyboard keyID = null;
		if (keyboardIdNames.indexOfKey(keyboardId) >= 0) {
			recentSelected = false;
			currentKeyboardName = (String) keyboardIdNames.get(keyboardId);
			AppPreferences.setEmojiLastLayout(currentKeyboardName);
			Integer keyboardXmlId = (Integer) xmlResourceIds.get(currentKeyboardName);
			keyID = new TabletKeyboard(context, resources, keyboardXmlId, GraphicKeyboardUtils.isTablet(), mLatinKeyboardBaseView.getKeyboardTheme(), hasRecentKeys());
		}
		return keyID;
	}

	private boolean hasRecentKeys() {
		return null != recentKeys && recentKeys.size() > 0;
	}

	/**
	 * Returns one drawable per matched emoji that has a resource, in text order; repeated emoji
	 * repeat the entry, e.g. two identical emoji give the same Drawable twice. Returns null, never
	 * an empty list, when nothing matched or emoji is unavailable.
	 */
	public static List getEmojiDrawables(String text) {
		if (isEnabled() && null != emojiPattern && null != emojiResourceIds && null != appContext) {
			PackageEntry emojiPackage = PackageRegistry.getEmojiPackage();
			if (null != emojiPackage) {
				List result = new LinkedList();
				Matcher matcher = emojiPattern.matcher(text);
				while (matcher.find()) {
					String emojiText = matcher.group();
					if (emojiResourceIds.containsKey(emojiText)) {
						int resId = ((Integer) emojiResourceIds.get(emojiText)).intValue();
						// Drawables are held through SoftReference, so the cache may lose them
						// under memory pressure; a cleared reference just reloads from resources
						// and refreshes the entry.
						SoftReference imageNode = (SoftReference) drawableCache.get(emojiText);
						if (null != imageNode && null != imageNode.get()) {
							result.add((Drawable) imageNode.get());
						}
						else {
							Drawable drawable = resources.getDrawable(resId);
							drawableCache.put(emojiText, new SoftReference<Drawable>(drawable));
							result.add(drawable);
						}
					}
				}
				if (result.size() > 0) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Joins every emojiMap key, regex-quoted, into one alternation, e.g. keys a and b give
	 * (\Qa\E|\Qb\E). The trailing | is overwritten with the closing parenthesis.
	 */
	private static Pattern buildEmojiPattern() {
		StringBuilder patternString = new StringBuilder(EmojiCodepoints.emojiMap.size());
		patternString.append('(');
		for (String entry : (Set<String>) EmojiCodepoints.emojiMap.keySet()) {
			patternString.append(Pattern.quote(entry));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	/**
	 * -150, -151 and -152 lead to the recent keyboard or back to the last layout. Any other code
	 * must be a key of keyboardIdNames. -150 and -151 show recent only if recent was the last
	 * layout and recent keys exist.
	 */
	public final TabletKeyboard createKeyboardForKey(Context context, LatinKeyboardBaseView panel, int keyId) {
		TabletKeyboard newKeyboard;
		// Cleared first; only the recent branch sets it again.
		recentSelected = false;
		Feature tabletEmoji = Feature.EMOJI;
		FeatureManager.isInitialized();
		if (-150 != keyId && -151 != keyId && -152 != keyId) {
			currentKeyboardName = (String) keyboardIdNames.get(keyId);
			AppPreferences.setEmojiLastLayout(currentKeyboardName);
			Integer keyboardXmlId = (Integer) xmlResourceIds.get(currentKeyboardName);
			newKeyboard = new TabletKeyboard(context, resources, keyboardXmlId, GraphicKeyboardUtils.isTablet(), panel.getKeyboardTheme(), hasRecentKeys());
		}
		else {
			// show recent
			if (-152 == keyId || "recent".equals(currentKeyboardName) && hasRecentKeys()) {
				List frequencyList = new LinkedList();
				for (int i = 0; i < recentKeys.size(); i++) {
					KeyFrequency ff = (KeyFrequency) recentKeys.valueAt(i);
					if (null != ff) {
						frequencyList.add(ff);
					}
				}
				if (frequencyList.size() > 0) {
					recentSelected = true;
					currentKeyboardName = "recent";
					return new EmojiRecentKeyboard(context, AItypeConstants.recentEmojiLayout, panel.getKeyboard().getLocale(), frequencyList, panel.getKeyboardTheme(), resources);
				}
			}
			// go to a default keyboard
			if ("recent".equals(currentKeyboardName)) {
				currentKeyboardName = "kbd_smilies_a";
			}
			// SparseArray.indexOfValue compares with ==, so a name restored from preferences is
			// not found even when it is equal. This loop swaps in the map's own instance, matching
			// case-insensitively; a name with no match stays as it is, and its xml id lookup
			// yields null.
			if (keyboardIdNames.indexOfValue(currentKeyboardName) < 0) {
				for (int i = 0; i < keyboardIdNames.size(); i++) {
					if (((String) keyboardIdNames.valueAt(i)).equalsIgnoreCase(currentKeyboardName)) {
						currentKeyboardName = (String) keyboardIdNames.valueAt(i);
						break;
					}
				}
			}
			newKeyboard = new TabletKeyboard(context, resources, (Integer) xmlResourceIds.get(currentKeyboardName), GraphicKeyboardUtils.isTablet(), panel.getKeyboardTheme(), hasRecentKeys());
		}

		return newKeyboard;
	}

	/** The emoji key's keyboard: the last layout, or the recent emoji if they were shown last. */
	public final TabletKeyboard createKeyboard(Context context, LatinKeyboardBaseView panel) {
		return createKeyboardForKey(context, panel, -150);
	}

	public final TabletKeyboard createRecentKeyboard(Context context, LatinKeyboardBaseView panel) {
		return createKeyboardForKey(context, panel, -152);
	}

	/**
	 * Writes the counts and tears down all shared emoji state, so this instance and the static
	 * helpers stop working afterwards.
	 */
	public final void release() {
		saveRecentKeys();
	}

	public final void onKeyPressed(AItypeKey key) {
		// Counts only keys that output text and are neither modifiers nor sticky, and only while
		// enabled.
		if (enabled && null != key.text && !key.modifier && !key.sticky) {
			recentChanged = true;
			int keyCode = key.keyCode;
			// Keys with code -3 are told apart by the hashCode of their text, so different emoji
			// that share that code get separate counts.
			if (-3 == keyCode) {
				keyCode = key.text.hashCode();
			}
			if (recentKeys.indexOfKey(keyCode) >= 0) {
				((KeyFrequency) recentKeys.get(keyCode)).recordUse();
			}
			else {
				KeyFrequency frequency = new KeyFrequency(key);
				recentKeys.append(keyCode, frequency);
			}
			// Caps the set at 27 entries: when a new entry pushes it to 28, the entry that
			// compareByUsage ranks lowest is removed.
			if (recentKeys.size() > 27) {
				KeyFrequency lastFrequency = null;
				for (int i = 0; i < recentKeys.size(); i++) {
					KeyFrequency currentFrequency = (KeyFrequency) recentKeys.valueAt(i);
					if (null != currentFrequency) {
						if (null == lastFrequency || currentFrequency.compareByUsage(lastFrequency) < 0) {
							lastFrequency = currentFrequency;
						}
					}
				}
				// Last non-null object will be the lowest object
				if (lastFrequency != null) {
					int indexOfValue = recentKeys.indexOfValue(lastFrequency);
					recentKeys.remove(recentKeys.keyAt(indexOfValue));
				}
			}
		}
	}

	/**
	 * Saves the counts only if the manager was enabled and a press changed them. It then always
	 * disables and clears the shared maps, pattern and contexts; since these are static, emoji is
	 * off for every caller until a new instance is built.
	 */
	public final void saveRecentKeys() {
		boolean oldEnabled = enabled;
		enabled = false;
		// The cached state below is cleared even when nothing is saved
		if (oldEnabled && recentChanged && null != keyListStore) {
			try {
				// Keys and values are written in the same index order, matching how the
				// constructor pairs them on load; keyAt returns the keys in ascending order.
				List keys = new LinkedList();
				for (int i = 0; i < recentKeys.size(); i++) {
					int key = recentKeys.keyAt(i);
					keys.add(key);
				}
				keyListStore.saveObject(keys, "common_emoji_keys_indexes");
				List values = new LinkedList();
				for (int i = 0; i < recentKeys.size(); i++) {
					KeyFrequency value = (KeyFrequency) recentKeys.valueAt(i);
					values.add(value);
				}
				keyListStore.saveObject(values, "common_emoji_keys_data");
				recentChanged = false;
			}
			catch (StoreException e) {
				Log.e("EmojiPluginManager", "couldn't save key list", e);
				FlurryTracker.getInstance().logErrorEvent(
						context,
						"recent emoji saving archiving exeption",
						"",
						e,
						"EmojiPluginManager");
			}
		}

		// The shared maps are emptied before being nulled, so any caller still holding one sees it
		// empty.
		if (null != emojiResourceIds)
			emojiResourceIds.clear();
		if (null != drawableCache)
			drawableCache.clear();
		if (null != xmlResourceIds)
			xmlResourceIds.clear();
		if (null != keyListStore) {
			keyListStore.clearContext();
			keyListStore = null;
		}

		recentKeys = null;
		xmlResourceIds = null;
		emojiResourceIds = null;
		drawableCache = null;
		emojiPattern = null;
		appContext = null;
		resources = null;
		context = null;
		appContext = null;
		recentSelected = false;
	}

	/**
	 * Puts an ImageSpan built from the plugin context on each matched emoji that has a drawable. A
	 * Spannable input gets the spans in place and is returned itself; other text is wrapped in a
	 * new SpannableString. E.g. for "hi " followed by an emoji written as a surrogate pair, the
	 * span covers 3 to 5. With shared state missing or empty text, the input comes back unchanged.
	 */
	public static CharSequence addEmojiSpans(CharSequence text) {
		if (null == emojiPattern || null == emojiResourceIds || null == appContext || TextUtils.isEmpty(text)) {
			return text;
		}

		Spannable spannableText;
		if (text instanceof Spannable) {
			spannableText = (Spannable) text;
		}
		else {
			spannableText = new SpannableString(text);
		}

		Matcher matcher = emojiPattern.matcher(text);
		while (matcher.find()) {
			String group = matcher.group();
			Integer resId = ((Integer) emojiResourceIds.get(group));
			if (null != resId && 0 != resId) {
				spannableText.setSpan(new ImageSpan(appContext, resId.intValue(), ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableText;
	}

	/**
	 * True on the first match with a nonzero drawable id; an emoji string without a resource does
	 * not count.
	 */
	public static boolean containsEmoji(CharSequence text) {
		if (null == emojiPattern || null == emojiResourceIds || null == appContext || TextUtils.isEmpty(text)) {
			return false;
		}
		Matcher matcher = emojiPattern.matcher(text);
		while (matcher.find()) {
			Integer resId = ((Integer) emojiResourceIds.get(matcher.group()));
			if (null != resId && 0 != resId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Array Containing a single filter for emoji
	 */
	public static InputFilter[] getEmojiFilters() {
		// Returns a new filter instance on each call.
		return new InputFilter[] { new SmileyInputFilter() };
	}

}
