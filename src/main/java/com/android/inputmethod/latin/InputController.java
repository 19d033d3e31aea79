/*
 * Keeps one shared set of keyboard state for the LatinIME input method and decides which keyboard
 * layout to show, inflate, theme and attach. init must run first: it stores the service, reads
 * preferences and builds the fixed LocaleKeys. buildKeyboard and onStartInput then turn a mode and
 * a symbols flag into a LocaleKey. obtainKeyboard takes the layout from a soft-reference cache or
 * inflates it under a temporary locale, and cacheTopRow and setupKeyboardView apply the top row
 * and attach the layout to the view. On tablets the same keyboard is also passed to
 * TabletController, and the dock modes move it between the docked view and a floating window.
 * onKeyPressed drives the small switchState machine, and onDestroy writes the top-row and dock
 * choices back to preferences.
 */
package com.android.inputmethod.latin;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.ApiLevel;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.emoji.EmojiPluginManager;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.Orientation;
import com.solrefen.api.feature.FeatureFactory;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.KeyboardMode;
import com.solrefen.tablet.TabletController;
import com.solrefen.tablet.TabletKeyboard;
import com.solrefen.tablet.TabletKeyboardSwitcher;
import com.solrefen.ui.view.KeyboardViewFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * The one static instance outlives onDestroy, so mode and cache state carry over to the next init,
 * which must supply the current LatinIME before any keyboard is built.
 */
public class InputController {

	public static final int DEFAULT_LAYOUT_ID = ViewIds.DEFAULT_LAYOUT;
	/**
	 * mode supports saving state after onDestroy, since this is a singleton
	 * even after the activity/service is destroyed and recreated the mode
	 * will not be lost
	 */
	private int currentMode = 0;

    /** static fields*/
    private static final int symbolsLayoutId = AItypeConstants.SYMBOLS_LAYOUT;
    /**
     * These resource ids become LocaleKey.primary; obtainKeyboard inflates from primary, and
     * isLocaleKeyboard and buildKeyboard compare primaries against them.
     */
    private static final int phoneSymbolsLayoutId =  AItypeConstants.PHONE_SYMBOLS_LAYOUT;
    private static final int alphaLayoutId = AItypeConstants.ALPHA_LAYOUT;
    private static final int tabletAlphaLayoutId =  AItypeConstants.TABLET_ALPHA_LAYOUT;
    private static final int tabletSymbolsLayoutId = AItypeConstants.TABLET_SYMBOLS_LAYOUT;
	private static final int emojiLayoutId =  AItypeConstants.EMOJI_LAYOUT;
	private static final int localeLayoutId = AItypeConstants.LOCALE_LAYOUT;

    
	/**
	 * Created once when the class loads, so getInstance never returns null.
	 */
	private static final InputController instance = new InputController();

	/**
	 * While null, buildKeyboard returns at once and most view-facing methods do nothing.
	 */
	LatinKeyboardView keyboardView;
	LatinIME inputMethod;
	/**
	 * Fixed keys rebuilt by init and refreshKeyboards. symbolsKeyboard holds the key made by
	 * createEmojiKeyboard, and onStartInput switches between these keys.
	 */
	private LocaleKey alphaKeyboard;
	private LocaleKey symbolsKeyboard;
	private LocaleKey compactKeyboard;
	private LocaleKey localeKeyboard;
	/**
	 * Key of the layout last attached through buildKeyboard or onStartInput. It is the cache key
	 * and decides which top-row entry cacheTopRow and saveTopRow use.
	 */
	private LocaleKey currentKeyboardId;

	/**
	 * Maps LocaleKey to SoftReference of KeyboardLayout, so the collector may drop an entry;
	 * obtainKeyboard then inflates the layout again. It is cleared whenever shift or lock state,
	 * width or emoji availability changes.
	 */
	private final HashMap keyboardCache = new HashMap();

	/**
	 * Values in use are 0 to 4. onLanguageChanged sets 1 when symbols turn on outside mode 2; a
	 * printable key moves 1 to 2; setShiftLocked sets 3; state 3 moves to 4 when the view state is
	 * not 1. switchKeyboardMode resets it to 0.
	 */
	private int switchState = 0;
	
	private boolean symbolsMode;

	/**
	 * Layout number recorded by createKeyboardView; init seeds it from preferences and
	 * reloadKeyboardView passes it back in.
	 */
	private int savedMode;

	// settings
	private StringNormalizer keyboardTheme;
	/**
	 * Set only by setTheme from the theme; obtainKeyboard inflates with this locale, not the loc
	 * argument of buildKeyboard.
	 */
	private Locale locale = null;
	/**
	 * Composing values stored by setComposingText so applyDockMode can send them again to
	 * whichever surface shows the keyboard afterwards.
	 */
	private boolean composingFlag;

	// state flags
	private boolean composingActive;
	private CharSequence composingText;

	private boolean shifted;
	private boolean inputLocked;
	/**
	 * True only when switchKeyboardMode was last called with mode 2.
	 */
	private boolean symbolsInput;

	/**
	 * Preference keys, also used as keys of topRowCache: one entry per keyboard kind.
	 */
	private static final String[] topRowKeyNames =
		{ "alpha_keyboard_top_row",         "symbols_keyboard_top_row",         "phone_keyboard_top_row",
			"utils_keyboard_top_row",            "emoji_keyboard_top_row" };
	/**
	 * splitLayoutHelper and tabletController are created only in tablet mode and stay null on
	 * phones.
	 */
	private TabletKeyboardSwitcher splitLayoutHelper;
	private TabletController tabletController;
	private boolean tabletMode; 
	private Orientation dockSettings;
	/**
	 * Only tablet code changes this, so on phones it stays DOCKED_FULL_KEYBOARD.
	 */
	KeyboardMode dockMode = KeyboardMode.DOCKED_FULL_KEYBOARD;
	private boolean topRowSynced = true;
	/**
	 * Starts at 0, so the first refreshKeyboards with a non-zero width counts as a width change.
	 */
	private int		maxWidth;
	/**
	 * A null value means no mode chosen yet; cacheTopRow fills it with the first result of
	 * applyTopRow.
	 */
	private HashMap<String,TopRowMode> topRowCache = new HashMap<String, TopRowMode> ();
	private EmojiPluginManager emojiPalette;
	/**
	 * Set together with emojiPalette in updateEmojiPalette and reset together in
	 * releaseEmojiPalette, so emojiEnabled true implies a palette exists.
	 */
	private boolean emojiEnabled;

	private InputController() {
		// private constructor for singleton
	}

	public static InputController getInstance() {
		return instance;
	}

	/**
	 * Called with the service each time it starts; it resets the cache and switchState, but
	 * currentMode keeps its old value.
	 */
	public static void init(LatinIME ime) {
		instance.inputMethod = ime;
		instance.keyboardCache.clear();
		instance.switchState = 0;
		instance.savedMode = AppPreferences.getKeyboardLayout(ime);
		instance.topRowSynced = AppPreferences.isShowTopRow();
		instance.tabletMode = GraphicKeyboardUtils.isTablet();
		Locale loc = ime.getInputLocale();
		// tabletMode is assigned above first because createAlphaKeyboard and createEmojiKeyboard
		// pick tablet or phone layouts from it.
		instance.alphaKeyboard = instance.createAlphaKeyboard();
		instance.compactKeyboard = createCompactKeyboard();
		instance.symbolsKeyboard = instance.createEmojiKeyboard();
		instance.localeKeyboard = createLocaleKeyboard(loc);
		if (instance.tabletMode)
		{
			instance.dockSettings = GraphicKeyboardUtils.getOrientationEnum(ime);
			instance.splitLayoutHelper = new TabletKeyboardSwitcher(instance.inputMethod);
			instance.tabletController = new TabletController(ime);
			// Restores the dock mode saved for the current orientation; refreshKeyboards and
			// onDestroy save it back.
			instance.dockMode = AppPreferences.getSplitMode(GraphicKeyboardUtils.getOrientationEnum(ime));	
		}
		else
		{
			// Phone path: each stored label is matched against TopRowMode labels; an empty,
			// missing or unmatched value leaves null, which cacheTopRow later fills.
			String key = null;
			String topRow = null;
			for (int i= 0 ; i < topRowKeyNames.length ;i++)
			{
				key = topRowKeyNames[i];
				topRow = AppPreferences.getStringPref(key);
				TopRowMode mode = null;
				if (null != topRow && topRow.length()>0)
               			{
					for(int j = 0 ; j < TopRowMode.values().length ; j++)
					{
						if (TopRowMode.values()[j].getLabel().equals(topRow))
						{
							mode = TopRowMode.values()[j];
							break;
						}
					}
				}
				instance.topRowCache.put(key, mode);
			}
		}
	}
	
	
	/**
	 * Rebuilds the fixed keys, for instance after a locale change, and drops cached layouts when
	 * they may no longer fit.
	 */
	public final void refreshKeyboards(boolean keepSymbols, Locale locale) {
		boolean isSh = shifted && inputLocked;
		alphaKeyboard = createAlphaKeyboard();
		isSh=  shifted && inputLocked;
		symbolsKeyboard = createEmojiKeyboard();
		isSh=  shifted && inputLocked;
		localeKeyboard = createLocaleKeyboard(locale);
		isSh=  shifted && inputLocked;
		compactKeyboard = createCompactKeyboard();
		// With keepSymbols true the cache is always cleared; with false it is cleared only when
		// the maximum width changed.
		if (keepSymbols) keyboardCache.clear();
		int width = inputMethod.getMaxWidth();
		if (width != maxWidth) {
			maxWidth = width;
			if (tabletMode) {
				splitLayoutHelper.onWidthChanged();
				// The mode is saved under the old orientation before the new one is read. Rotating
				// from portrait to landscape stores the portrait mode, then loads the landscape
				// one.
				AppPreferences.setSplitMode(dockMode, dockSettings);
				dockSettings = GraphicKeyboardUtils.getOrientationEnum(inputMethod);
				dockMode = AppPreferences.getSplitMode(dockSettings);
			}
			if (!keepSymbols) keyboardCache.clear();
		}
	}

	/**
	 * Alpha, compact and emoji keys use the default locale, so they stay equal to the keys built
	 * for the symbols path whatever the input language.
	 */
	private LocaleKey createAlphaKeyboard() {
		if (tabletMode) {
			return new LocaleKey(tabletAlphaLayoutId,2,ApiLevel.DEFAULT_LOCALE);
		}
		return new LocaleKey(alphaLayoutId,2,ApiLevel.DEFAULT_LOCALE);
	}


	private static LocaleKey createCompactKeyboard() {
		return new LocaleKey(AItypeConstants.COMPACT_LAYOUT,2,ApiLevel.DEFAULT_LOCALE);
	}
	
	/**
	 * Unlike the other keys, this one carries the given locale, so isLocaleKeyboard compares only
	 * primary ids.
	 */
	private static LocaleKey createLocaleKeyboard(Locale locale) {
		return new LocaleKey(localeLayoutId,10,locale);
	}

	
	private LocaleKey createEmojiKeyboard() {
		if(tabletMode){
			return new LocaleKey(tabletSymbolsLayoutId,2,ApiLevel.DEFAULT_LOCALE);
		}
		return new LocaleKey(emojiLayoutId,2,ApiLevel.DEFAULT_LOCALE);
	}

	/**
	 * Cached layouts were built for one shift and lock state, so a change to either empties the
	 * cache before the rebuild.
	 */
	public final void updateKeyboardState(boolean shiftStatus, boolean inputLock, boolean updateCaps,EditorInfo editor, Locale loc) {
		if (shiftStatus!=shifted || inputLock!=inputLocked)
			keyboardCache.clear();
	
		shifted = shiftStatus;
		inputLocked = inputLock;
		
		// shifted already equals the new value here, so buildKeyboard does not call back into this
		// method a second time.
		buildKeyboard(currentMode, shifted ,symbolsMode,  updateCaps,editor,loc);
		
	}
	
	
	/**
	 * True only when shifted and reload differs from inputLocked. Example: shifted true,
	 * inputLocked false, reload true gives true.
	 */
	private boolean shouldReloadShift(boolean reload) {
		return shifted && reload!= inputLocked;
	}

	/**
	 * Refreshes emoji availability first, so the keyboard chosen below sees the current palette;
	 * symbolsInput becomes the symbols flag for the build.
	 */
	public final void switchKeyboardMode(int mode, boolean pending,  boolean updateCaps, EditorInfo editor, Locale loc) {

		updateEmojiPalette();

		switchState = 0;
		symbolsInput = mode == 2 ;

		try{
			buildKeyboard(mode, pending, symbolsInput, updateCaps, editor,loc);
		}catch(RuntimeException ex)
		{
			// The exception is logged to the tracker and to logcat with mode, imeOptions and
			// symbols flag, and is not rethrown.
			final int imeOptions = getImeOptions(editor);
			FlurryTracker.getInstance().logErrorEvent(inputMethod,
					"Keyboard load error", "Failed to load keyboard mode:" + mode + ", imeOptions:" + imeOptions
					+ ", symbols:" + symbolsInput, ex, "KeyboardSwitcher");

			Log.e("KeyboardSwitcher", "Failed to load keyboard mode:" + mode + ", imeOptions:" + imeOptions
					+ ", symbols:" + symbolsInput, ex);

		}
		
		
	}
	
	/**
	 * Chooses a LocaleKey from mode and lpmode, obtains the layout, then in order applies the top
	 * row, attaches it, sets shift, theme, ime options and caps, caches it and notifies the IME.
	 */
	private void buildKeyboard(int mode, boolean pendingKbd, boolean lpmode , boolean updateCaps, EditorInfo editor, Locale loc)
	{
		if(null==keyboardView){
			return;
		}
		currentMode = mode;
		
		// A differing pending shift rebuilds through updateKeyboardState first; after that nested
		// build returns, this call goes on and builds with the same shift state.
		if (pendingKbd != shifted)
			updateKeyboardState(pendingKbd, inputLocked, updateCaps, editor, loc);
		
	
		symbolsMode = lpmode;
		shouldReloadShift(lpmode);
		LocaleKey keyboardId;
		// Symbols path uses the default locale: mode 3 picks a phone or tablet symbols layout,
		// tablets the tablet alpha layout, and phones the compact key when the numpad preference
		// is on.
		if (lpmode)
		{
			Locale defaultLocale = ApiLevel.DEFAULT_LOCALE;
			if (mode == 3) {
				keyboardId = tabletMode ? new LocaleKey(AItypeConstants.TEXT_LAYOUT,3,defaultLocale) : new LocaleKey(phoneSymbolsLayoutId,2,defaultLocale);
			} else if (tabletMode) {
				keyboardId = new LocaleKey(tabletAlphaLayoutId,2,defaultLocale);
			} else if (AppPreferences.isShowNumpadInSymbols()) {
				keyboardId = compactKeyboard;
			} else {
				keyboardId = new LocaleKey(alphaLayoutId,2,defaultLocale);
			}
		}
		else
		{
			int textLayoutId = AItypeConstants.TEXT_LAYOUT;
			switch (mode)
			{
			case 0:
			case 1:
				// Example: a phone in mode 3 with the numpad preference off and lpmode false gets
				// LocaleKey(symbolsLayoutId, 3, loc).
				keyboardId = new LocaleKey(textLayoutId,1,loc);
				break;
			case 2:
				keyboardId = new LocaleKey(alphaLayoutId,2,loc);
				break;
			case 3:
				if (tabletMode) {
					keyboardId = new LocaleKey(textLayoutId,3,loc);
				} else if (AppPreferences.isShowNumpadInPhoneMode()) {
					keyboardId = new LocaleKey(AItypeConstants.PHONE_NUMPAD_LAYOUT,3,loc);
				} else {
					keyboardId = new LocaleKey(symbolsLayoutId,3,loc);
				}
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				keyboardId = new LocaleKey(textLayoutId,1,loc);
				break;
			case 10:
				keyboardId = new LocaleKey(localeLayoutId,10,loc);
				break;
			default:
				keyboardId = null;
				break;
			}
		}

		// Returns a cached layout or a new inflation, which is cached further down.
		KeyboardLayout keyboard = obtainKeyboard(keyboardId,keyboardView.getKeyboardTheme());
		currentKeyboardId = keyboardId;
		int modeid = currentMode;
		currentMode = mode;
		// currentMode already equals mode here, so modeid is mode with 2 folded into 1: mode 2
		// passes 1 to setShiftMode, applyTheme and setImeOptions.
		modeid = modeid==2? 1: modeid;
		// In tablet mode obtainKeyboard inflates TabletKeyboard instances, and the casts rely on
		// that.
		if(tabletMode)
		{
			((TabletKeyboard)keyboard).ensureVisible();
			// With forceSet true the top row is always reapplied, and cacheTopRow ends by
			// attaching the keyboard through setupKeyboardView.
			cacheTopRow(keyboard, topRowSynced,true,editor);
			((TabletKeyboard) keyboard).setKeyboardMode(dockMode);
		}
		else
		{
			cacheTopRow(keyboard, topRowSynced,true,editor);
		}

		// The keyboard is already attached by cacheTopRow, so this call finds the same instance
		// and skips resizing and release.
		setupKeyboardView(keyboard, editor);
		keyboard.setShiftMode(shouldReloadShift(keyboardId.primary == alphaLayoutId ), shifted, modeid);
		keyboard.applyTheme(keyboardTheme,modeid);
		keyboard.setShifted(false);
		keyboard.setShiftLongPressed(keyboard.isShiftLongPressed());
		keyboard.setImeOptions(inputMethod.getResources(),modeid,editor);
		keyboard.setUpdateCaps(updateCaps);
		// Stores a fresh SoftReference even for a layout taken from the cache.
		keyboardCache.put(currentKeyboardId, new SoftReference(keyboard));
		updateTopRow();
		keyboard.ensureVisible();
		if (tabletMode && tabletController != null)
		{
			// The controller gets the theme locale field, not the loc argument.
			tabletController.setKeyboard(currentKeyboardId , (TabletKeyboard)keyboard, mode, shifted, locale, editor);
		}

	// The IME is notified only after the keyboard is fully set up.
	inputMethod.onKeyboardChanged(keyboard);

	}


	/**
	 * Attaches the keyboard to the keyboard view, taking over the size of the previous keyboard.
	 */
	private void setupKeyboardView(KeyboardLayout keyboard, EditorInfo editor)
	{
		// Captured before the swap so its size can pass to the new keyboard.
		final KeyboardLayout oldKeyboard = keyboardView.getLatinKeyboard();
		if (tabletMode && keyboard instanceof TabletKeyboard &&dockMode.isSplit())
		{
			((TabletKeyboard)keyboard).setKeyboardMode(dockMode);
		}
		// Only a different instance is resized and released, so attaching the same keyboard twice
		// does no harm.
		if (oldKeyboard != null && oldKeyboard != keyboard)
		{
			keyboard.adjustSize(oldKeyboard.getMinWidth(), oldKeyboard.getKeyHeight(), 0);
			oldKeyboard.release();
		}
		keyboardView.dismissPopups();
		keyboardView.setLatinKeyboard(keyboard);

		// Uses currentMode as is, without the 2-to-1 folding buildKeyboard applies.
		keyboard.setImeOptions(inputMethod.getResources(),currentMode ,editor);
		setKeyPreviewEnabled(false);	
	}

	/**
	 * Looks the key up in the cache, then tries inflation up to five times, changing the resource
	 * locale to the theme locale only for each attempt.
	 */
	private KeyboardLayout obtainKeyboard(LocaleKey keyboardId, KeyboardTheme2 theme) {
		KeyboardLayout kbdLayout = null;
		MemoryCleaner cleaner = MemoryCleaner.getInstance();
		cleaner.resetCount();
		SoftReference ref = (SoftReference)keyboardCache.get(keyboardId);
		kbdLayout = ref == null? null : (KeyboardLayout)ref.get();
		boolean status = true;
		// A successful inflation is returned at the top of the next pass; after a success on the
		// fifth pass the loop ends and the result is returned below.
		for (int i = 0 ; i < 5 && status ; i++) {
			if (kbdLayout != null) return kbdLayout;
			Resources res = inputMethod.getResources();
			Configuration conf = res.getConfiguration();
			Locale locale = conf.locale;
			try {
				conf.locale = this.locale;
				// The finally block restores the previous locale even when inflation throws.
				res.updateConfiguration(conf, null);	// we just change locale for the duration of rendering
				
				if(tabletMode)
				{
					kbdLayout = new TabletKeyboard(inputMethod,keyboardId.primary,this.locale,true,theme,(byte) 0);				
				}
				else
				{
					kbdLayout = new KeyboardLayout(inputMethod,keyboardId.primary,this.locale, true, theme  ); 
				}
				
				
			} catch (OutOfMemoryError e) {
				// After an OutOfMemoryError the cleaner collects and pauses; a false result ends
				// the retries early.
				status = cleaner.tryGcAndPause();
			} finally {
				conf.locale = locale;	// and restore it post loading
				res.updateConfiguration(conf, null);
			}
		}
		// Null after all retries is logged as fatal and handed back to the caller.
		if (kbdLayout == null) {
			FlurryTracker.getInstance().logErrorEvent(inputMethod, "KeyboardInflationFatal", "FATAL error inflating keyboard",
					new Exception("Fatal inflating keyboard"), InputController.class.getName());
		}
		return kbdLayout;
	}

	public final int getCurrentMode() {
		return currentMode;
	}


	/**
	 * False when no key, view or layout is present; otherwise the layout's own alpha flag decides.
	 */
	public final boolean isAlphaKeyboardShown() {
		return currentKeyboardId==null || keyboardView == null || keyboardView.getLatinKeyboard() == null ? false :  keyboardView.getLatinKeyboard().isAlphaKeyboard();
	}


	/**
	 * Compares primary ids only, so a locale keyboard in any language matches.
	 */
	public final boolean isLocaleKeyboard() {
		return currentKeyboardId != null && currentKeyboardId.primary == localeKeyboard.primary ;
	}

	/**
	 * @param b  - true to suppress the keyboard keys, false for normal keyboard draw
	 */
	public final void setKeyboardSuppressed(boolean b) {	
		if (keyboardView != null)
		{
			keyboardView.setKeysSuppressed(b);
		}
		if (tabletController != null)
			tabletController.setKeysSuppressed(b);
		
	}

	/**
	 * Enabling or disabling the top row also expands it again on both surfaces.
	 */
	public final void setTopRowEnabled(boolean enabled) {
		if (keyboardView != null) {
			keyboardView.setTopRowEnabled(enabled);
			if (keyboardView.getLatinKeyboard() != null)
				keyboardView.getLatinKeyboard().setTopRowCollapsed(false);
		}
		if (tabletController != null) {
			tabletController.setTopRowEnabled(enabled); 
			tabletController.setTopRowCollapsed(false);
		}
	}

	/**
	 * Does anything only while a non-alpha keyboard is shown: it toggles key suppression on the
	 * locale keyboard, goes from symbolsKeyboard to the compact or alpha keyboard, and otherwise
	 * goes to symbolsKeyboard.
	 */
	public final void onStartInput(EditorInfo editor) {
		if (!isAlphaKeyboardShown() && keyboardView != null && currentKeyboardId != null) {
			final LocaleKey old = currentKeyboardId;
			KeyboardLayout kbd = null;
			if(isLocaleKeyboard())
			{
				// Flips suppression to its opposite instead of switching layouts.
				keyboardView.setKeysSuppressed(keyboardView.areKeysSuppressed() ? false : 
					true);
			} else if(!old.equals(alphaKeyboard) && !currentKeyboardId.equals(compactKeyboard) && old.equals(symbolsKeyboard) ){
					// The assignment inside the argument changes currentKeyboardId before
					// cacheTopRow runs, which picks the top-row entry by that id.
					kbd = obtainKeyboard((!tabletMode && AppPreferences.isShowNumpadInSymbols() ? currentKeyboardId=compactKeyboard : (currentKeyboardId = alphaKeyboard)),keyboardView.getKeyboardTheme());
				cacheTopRow(kbd,  topRowSynced,true,editor);
				setupKeyboardView(kbd, editor);
				kbd.setImeOptions(inputMethod.getResources(), currentMode, editor);
				kbd.setShiftMode(shouldReloadShift(true),shifted,currentMode);
				kbd.applyTheme(keyboardTheme,currentMode);
				FlurryTracker tracker = FlurryTracker.getInstance();
				locale.getDisplayLanguage();
				locale.getDisplayCountry();
				tracker.logKeyboardSwitch(inputMethod, currentMode, currentMode);
				if (tabletMode && tabletController != null) 
					tabletController.setKeyboard(currentKeyboardId, (TabletKeyboard)kbd,currentMode, inputLocked,locale,editor);
			} else {

				// These switches skip buildKeyboard, so the layout is not written back to
				// keyboardCache.
				kbd = obtainKeyboard((currentKeyboardId = symbolsKeyboard),keyboardView.getKeyboardTheme());
				cacheTopRow(kbd,  topRowSynced,true,editor);
				setupKeyboardView(kbd, editor);
				kbd.setImeOptions(inputMethod.getResources(), currentMode, editor);
				kbd.setShiftMode(shouldReloadShift(true),shifted,currentMode);
				kbd.applyTheme(keyboardTheme,currentMode);
				if (tabletMode && tabletController != null) 
					tabletController.setKeyboard(currentKeyboardId, (TabletKeyboard)kbd,currentMode, inputLocked,locale,editor);
			}


		}
	}
	
	/**
	 * Asks the IME to change mode only in switch state 3 while the view reports state 1.
	 */
	public final void updateEmojiInput() {
		if (switchState == 3 && getViewState() == 1 ) 
			inputMethod.changeKeyboardMode();
		
	}
	

	/**
	 * Toggles between the symbols and the regular keyboard
	 */
	public final void onLanguageChanged(boolean langId, EditorInfo kbdEditor,Locale loc) {
		// Toggles symbols by passing the inverse of symbolsMode; from the emoji pages it goes back to
		// the letters. switchState becomes 1 only when symbols are now on and were not entered
		// through mode 2.
		buildKeyboard(currentMode, shifted, !symbolsMode && !isEmojiActive(), langId, kbdEditor, loc);
		if (symbolsMode && !symbolsInput) switchState=1;
		else switchState=0;
		
		
	}
	
	/**
	 * Rebuilds the current mode with symbols turned off.
	 */
	public final void reloadKeyboard(boolean approprateEmojiSelected,EditorInfo editor, boolean pending, Locale loc) {
		buildKeyboard(currentMode, pending,false, approprateEmojiSelected,editor,loc);
	}


	public static void onDestroyed() {
		
	}

	/**
	 * @return	true if the keyboard view exists and is ready
	 */
	public final boolean isKeyboardReady() {
		return keyboardView!= null && keyboardView.isReady();
	}

	/**
	 * States 3 and 4 are the lock states read by isShiftLocked and isSymbolsLocked; only
	 * onKeyPressed moves 3 to 4.
	 */
	public final void setShiftLocked() {
		switchState = 3;
	}

	public final boolean isShiftLocked() {
		return switchState == 3;
	}

	public final boolean isSymbolsLocked() {
		return switchState == 4;
	}

	/**
	 * 0 when there is no view.
	 */
	private int getViewState() {
		return keyboardView == null ? 0 : keyboardView.getViewState();
	}
	
	/**
	 * Example: symbols turned on by onLanguageChanged give state 1; typing code 53 moves it to 2;
	 * pressing space (32) then asks the IME to change mode.
	 */
	public final void onKeyPressed(int code) {
		switch (switchState) {		

		case 1: if (code != 32 && code != 10/* the space and enter keys */) {
			// Negative codes leave state 1 unchanged.
			if (code >= 0) {	// a printable key was typed
				switchState = 2;
			}
		}
		break;

		case 3: 
		{
			// In the locked state, the mode change key leaves the lock, falling back to 1 if
			// symbols are showing and 0 otherwise.
			if(code == Keyboard.KEYCODE_MODE_CHANGE)
			{
				if(symbolsMode)
				{
					switchState = 1;
				}
				else
				{
					switchState = 0;
				}
			}
			else
			{
				// View state 1 comes from an existing view, so keyboardView is non-null here.
				if (getViewState() == 1) {
					if(keyboardView.getLatinKeyboard().isShiftKeyPressed() ||  keyboardView.getLatinKeyboard().isSymbolKeyPressed()) {
						inputMethod.changeKeyboardMode();
					}
				} else {
					switchState= 4;
				}
			}
			break;
		}
		case 2: {if (code == 10/*Enter*/ || code == 32/*SP*/) {
			inputMethod.changeKeyboardMode();
		}
		}

		}
	}

	public final LatinKeyboardView getKeyboardView() {
		return keyboardView;
	}

	/**
	 * Recreates the view with the last recorded layout.
	 */
	public final void reloadKeyboardView() {
		createKeyboardView(savedMode);
	}

	/**
	 * Tears down the old view in order: tablet surfaces first, then IME notice, resource release,
	 * popups, detach from parent, and only then the reference is dropped.
	 */
	private void createKeyboardView(int layout) {
		if (keyboardView != null) {
			if (tabletMode && tabletController != null) {
				tabletController.dismiss();
			}
			if (splitLayoutHelper != null) {
				splitLayoutHelper.detach();
			}
			inputMethod.onKeyboardViewReleased();
			keyboardView.releaseResources();
			keyboardView.dismissPopups();
			keyboardView.detach();
			GraphicKeyboardUtils.detachFromParent(keyboardView);
			keyboardView = null;
			System.gc();
		}
		// The layout argument is only recorded in savedMode; the factory is not given it. A null
		// result leaves savedMode unchanged and keyboardView null.
		keyboardView = KeyboardViewFactory.createKeyboardView(inputMethod);
		if (keyboardView != null) {
			keyboardView.setInputMethod(inputMethod);
			keyboardView.setActive(true);
			inputMethod.setKeyboardView(keyboardView);
			inputMethod.updateInputViewShown();
			if (tabletMode && tabletController != null) {
				// The controller is told whether the keyboard starts docked.
				tabletController.attachKeyboardView(keyboardView, dockMode.isDocked());
			}
			savedMode = layout;
		}
		// These tablet hooks run even when the factory returned no view.
		if (tabletMode) {
			if (tabletController != null) {
				tabletController.onKeyboardViewCreated();
			}
			if (splitLayoutHelper != null) {
				splitLayoutHelper.attach();
			}
		}
	}

	/**
	 * The values are stored so that applyDockMode can replay them. In floating tablet mode they go
	 * to the tablet controller, otherwise to the view.
	 */
	public final void setComposingText(boolean active, CharSequence text, boolean flag) {
		composingActive = active;
		composingText = text;
		composingFlag = flag;
		// Only floating tablet mode sends text to the controller; docked tablets and phones use
		// the view.
		if (tabletMode && !dockMode.isDocked() && tabletController != null) {
			tabletController.setComposingText(active, text, flag);
		} else if (keyboardView != null) {
			keyboardView.setComposingText(active, text, flag);
		}
	}

	/**
	 * The IME is notified after the new view exists.
	 */
	public final void setKeyboardLayout(int layout) {
		createKeyboardView(layout);
		inputMethod.onKeyboardViewChanged();
	}
	
	/**
	 * Runs only on a tablet whose input view is requested and whose view holds a TabletKeyboard,
	 * so dockMode stays unchanged otherwise.
	 */
	private void applyDockMode(KeyboardMode mode, EditorInfo editor) {

		if (!tabletMode || !inputMethod
				.isShowInputRequested())
			return;
		TabletKeyboard keyboard = null;
		if (keyboardView == null || 
				keyboardView.getLatinKeyboard() == null || 
				!(keyboardView.getLatinKeyboard() instanceof TabletKeyboard))
			keyboard = null;
		else
			keyboard = (TabletKeyboard) keyboardView.getLatinKeyboard();
		if (keyboard == null)
			return;
		// The split side view is removed first so it is not left attached while floating; docked
		// split adds it back through updateTopRow.
		removeSplitView();
		dockMode = mode;
		switch (mode) {
		case FLOATING_SPLIT_KEYBOARD:
		case FLOATING_FULL_KEYBOARD: {
			// Floating modes hide the docked view and let the controller show the keyboard in its
			// own window.
			keyboardView.setVisibility(View.GONE);
			tabletController.showFloating(mode, keyboardView, keyboard, savedMode, currentKeyboardId);
			break;
		}
		case DOCKED_FULL_KEYBOARD:
		case DOCKED_SPLIT_KEYBOARD: {

			if (tabletMode){
				if(null != tabletController)
				{
					tabletController.dismiss();
				}
				keyboardView.setVisibility(View.VISIBLE);
				
				// The view is taken out of the floating container before the IME takes it back.
				GraphicKeyboardUtils.detachFromParent(keyboardView);

				inputMethod.setKeyboardView(keyboardView);
				inputMethod.setCandidatesContainer(null);
			}
			cacheTopRow(keyboard, topRowSynced,true,editor);
			keyboard.setKeyboardMode(mode);
			keyboardView.refresh(true);
			updateTopRow();
			break;
		}
		}

		// Sent again after dockMode changed, so setComposingText routes it to the new surface;
		// inactive composing sends null text.
		if (composingActive)
			setComposingText(composingActive, composingText, composingFlag);
		else {
			setComposingText(composingActive, null, composingFlag);
		}
	}

	/**
	 * Adds the split side view only for docked split with a view that fits it. On phones dockMode
	 * is never docked split, so the chain stops before the null splitLayoutHelper.
	 */
	public final void updateTopRow() {
		final boolean shouldUseSplit = keyboardView != null &&
				dockMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD && splitLayoutHelper.getSplitView() != null && keyboardView.canFitView(splitLayoutHelper
						.getSplitView());
		if (shouldUseSplit) {
			keyboardView.addSideView(splitLayoutHelper.getSplitView());
		} else
			removeSplitView();

		
	}
	
	private void removeSplitView() {
		if (keyboardView != null && splitLayoutHelper != null && splitLayoutHelper.getSplitView() != null)
			keyboardView.removeView(splitLayoutHelper.getSplitView());
	}

	/**
	 * switches to the next dock mode
	 */
	public final void toggleDockMode(EditorInfo editor) {
		KeyboardMode mode = dockMode.next();
		applyDockMode(mode, editor);
	}
	
	/**
	 * With forceSet false and an unchanged flag it returns without attaching anything. Otherwise
	 * it records the flag, picks one topRowCache entry by keyboard kind and applies it, and
	 * attaches the keyboard.
	 */
	private void cacheTopRow(KeyboardLayout keyboard, boolean hasTopRow, boolean forceSet, EditorInfo editor) {
		if (!forceSet && hasTopRow == topRowSynced) 
			return;
		topRowSynced = hasTopRow;
		
		if (keyboard == null)
			return;
		if (keyboard != null){
            TopRowMode state = null;
            // Branches are checked in order: mode 3, an alpha layout, the alpha, symbols or
            // compact ids, the locale keyboard, then emoji. Example: in mode 3 with a null phone
            // entry, the result of applyTopRow(hasTopRow, null) is stored and passed to later
            // calls.
            if (currentMode == 3) { // phone mode
            	state = keyboard.applyTopRow(hasTopRow,topRowCache.get("phone_keyboard_top_row"));
            	if (topRowCache.get("phone_keyboard_top_row")== null)
            	{
            		topRowCache.put("phone_keyboard_top_row", state);
            	}
            } else if (keyboard.isAlphaKeyboard()) {
            	state = keyboard.applyTopRow(hasTopRow,topRowCache.get("alpha_keyboard_top_row"));
	            if (topRowCache.get("alpha_keyboard_top_row")== null ||
	            		topRowCache.get("alpha_keyboard_top_row")== null)
	            {		
		            topRowCache.put("alpha_keyboard_top_row", state);
		            
	            }       
        } else if (currentKeyboardId != null && (currentKeyboardId.equals(alphaKeyboard) || currentKeyboardId.equals(symbolsKeyboard)
        			 || currentKeyboardId.equals(compactKeyboard))) {
            	state = keyboard.applyTopRow(hasTopRow,topRowCache.get("symbols_keyboard_top_row"));
            	if(topRowCache.get("symbols_keyboard_top_row")== null)
	                {
            	  topRowCache.put("symbols_keyboard_top_row", state);
            	}
		} else if (isLocaleKeyboard()) {
			
			state = keyboard.applyTopRow(hasTopRow,topRowCache.get("utils_keyboard_top_row"));
            if (topRowCache.get("utils_keyboard_top_row")== null)
            {	            
            	topRowCache.put("utils_keyboard_top_row", state);
          }
        }else if (keyboard.isEmojiKeyboard()) {
        	    state =  keyboard.applyTopRow(hasTopRow, topRowCache.get("emoji_keyboard_top_row"));
            if (topRowCache.get("emoji_keyboard_top_row")== null)
            {	            
            topRowCache.put("emoji_keyboard_top_row", state);
            	
            }
        }
		if (tabletMode  && tabletController != null) // sync the top row with the tablet keyboard
		{
			// The controller gets null state when no branch matched.
			tabletController.setTopRow(hasTopRow,state);
		}
		
		}
		setupKeyboardView(keyboard, editor);
	}

	/**
	 * Swaps in an emoji keyboard while keeping the old key height and vertical gap. It is not
	 * cached and currentKeyboardId stays as before.
	 */
	private void replaceKeyboard(KeyboardLayout newKeyboard, EditorInfo editor)
	{
		int heightKbd = newKeyboard.getKeyHeight();

		final KeyboardLayout oldKeyboard = keyboardView.getLatinKeyboard();
		if (keyboardView == null || oldKeyboard== null) {
			heightKbd = newKeyboard.getKeyHeight();
		}
		else
		{
			heightKbd = oldKeyboard.getKeyHeight();
		}
		int verticalGap = oldKeyboard != null? oldKeyboard.getVerticalGap() : 0;

		newKeyboard.applyTheme(keyboardTheme,currentMode);
		newKeyboard.setImeOptions(inputMethod.getResources(), currentMode, editor);
		// Example: old height 120 against new 100 with a gap above 0 relays out with the flag
		// true, then the height is set to 120.
		if (verticalGap > 0) newKeyboard.setVerticalGapAndRelayout(verticalGap,heightKbd != newKeyboard.getKeyHeight());		
		if (heightKbd != newKeyboard.getKeyHeight())
		{
			newKeyboard.setKeyHeight(heightKbd);					
		}

		cacheTopRow(newKeyboard,topRowSynced,true, editor);

		setupKeyboardView(newKeyboard, editor);

		if(tabletMode && tabletController != null)
		{
			tabletController.setKeyboard(currentKeyboardId , (TabletKeyboard)newKeyboard, currentMode, shifted,locale, editor);
		}

		inputMethod.onKeyboardChanged(newKeyboard);

	}


	/**
	 * Hides the floating keyboard and popups without changing the layout.
	 */
	public final void resetKeyboard() {
		if (tabletMode && tabletController != null) {tabletController.dismiss();}
		if (keyboardView !=null) keyboardView.dismissPopups();
	}

	public final void setSplitKeyboard(boolean split) {
		// Sets split mode on the theme held by the view.
		if (keyboardView != null) keyboardView.getKeyboardTheme().setSplitMode(split);
		if (tabletMode && tabletController != null) tabletController.setSplit(split);
	}

	public final void releaseTabletKeyboard() {
		if (tabletMode && tabletController != null) tabletController.release();
	}

	/**
	 * The first flag controls suppression; the second, named irrelevant, sets the collapse state
	 * on both surfaces.
	 */
	public final void setTopRowHidden(boolean topHidden, boolean irrelevant) {
		if (tabletController != null) tabletController.setTopRowCollapsed(irrelevant);
		if (keyboardView != null && keyboardView.getLatinKeyboard()!= null) keyboardView.getLatinKeyboard().setTopRowCollapsed(irrelevant);
		setKeyboardSuppressed(topHidden);
	}

	/**
	 * Releases the emoji palette, destroys the view and saves preferences. It does not empty
	 * keyboardCache or topRowCache; init clears only the first.
	 */
	public final void onDestroy() {
		releaseEmojiPalette();
		if (keyboardView != null)
		{
			keyboardView.dismissPopups();
			keyboardView.destroy();
			keyboardView = null;
		}
		if (!tabletMode)
		{
			// Only non-null entries are saved, as labels that init can match again.
			Set<String> keys = topRowCache.keySet();
			for(String key : keys)
			{
				if(topRowCache.get(key)!=null)
				AppPreferences.setStringPref(key, topRowCache.get(key).getLabel());
			}			
		}
		else
		{
			// Saves the dock mode for the current orientation, as refreshKeyboards does on a width
			// change.
			AppPreferences.setSplitMode(dockMode, GraphicKeyboardUtils.getOrientationEnum(inputMethod));
			if (tabletController != null){
				tabletController.clearReferences();
			}
			splitLayoutHelper.clearReferences();
		}
		splitLayoutHelper = null;
		// After this, inputMethod is null until the next init, and getIme returns null.
		inputMethod = null;
		keyboardTheme = null;

		tabletController = null;
		emojiPalette = null;

	}

	/**
	 * Needs inputMethod, so it holds only between init and onDestroy.
	 */
	public final void onSetTheme(int theme) {
		if(tabletController != null)  tabletController.applyKeyboardTheme(theme);
		inputMethod.applyKeyboardTheme(theme);
	}

	/**
	 * Unlike cacheTopRow, it overwrites the entry with the keyboard's current top-row mode. Keys
	 * equal to alphaKeyboard or symbolsKeyboard are stored under the symbols entry.
	 */
	public final void saveTopRow() {
		if(keyboardView!= null &&keyboardView.getLatinKeyboard() != null){
		TopRowMode mode = keyboardView.getLatinKeyboard().getTopRowMode();
		keyboardView.refresh(true);
		if (currentMode == 3) {
			topRowCache.put ("phone_keyboard_top_row", mode);
		}else if (
				!currentKeyboardId.equals(alphaKeyboard) && !currentKeyboardId.equals(symbolsKeyboard))
		{
			if (isLocaleKeyboard())
			{
				topRowCache.put ("utils_keyboard_top_row", mode);
			}
			else if (keyboardView.getLatinKeyboard().isAlphaKeyboard()){
				topRowCache.put ("alpha_keyboard_top_row", mode);
			}
			else if (keyboardView.getLatinKeyboard().isEmojiKeyboard()){
				topRowCache.put ("emoji_keyboard_top_row", mode);
			}
		}else
		{
			topRowCache.put ("symbols_keyboard_top_row", mode);
		}			
		}
		
	}

	/**
	 * The value is a height ratio; after the relayout the IME updates fullscreen mode.
	 */
	public final void setKeyboardHeight(double kbdW) {
		if (keyboardView != null) {
			final KeyboardLayout keyboard = keyboardView.getLatinKeyboard();
			
		if (keyboard != null) {
			keyboard.setHeightRatio(kbdW);
			keyboardView.refresh(false);
			inputMethod.updateFullscreenMode();	
		}
		}
	}

	public final void refreshTopRow(boolean topRowOn,EditorInfo editor) {
		if (keyboardView != null) cacheTopRow(keyboardView.getLatinKeyboard(),topRowOn,true, editor); 
	}

	/**
	 * With forceSet false this does nothing when the flag has not changed.
	 */
	public final void refreshTopRowFromCache(boolean topRowOn, EditorInfo editor) {
		if (keyboardView != null) cacheTopRow(keyboardView.getLatinKeyboard(),topRowOn,false, editor); 
	}

	/**
	 * True only while emoji is on and the attached layout is an emoji keyboard.
	 */
	public final boolean isEmojiActive() {
		return emojiEnabled && emojiPalette != null && keyboardView != null && keyboardView.getLatinKeyboard() != null && keyboardView.getLatinKeyboard().isEmojiKeyboard();
	}

	public final boolean handleEmojiKey(int primaryCode, EditorInfo editor) {
		// code -150 is handled even when the emoji keyboard is not shown
		if (emojiEnabled && keyboardView != null && primaryCode < 0 && (primaryCode == -150 || isEmojiActive()) && 
				emojiPalette.handlesKeyCode(primaryCode)) {
			// A code the palette handles is consumed and true is returned, even when no keyboard
			// is created for it.
			if (emojiPalette.opensKeyboard(primaryCode)) {
				TabletKeyboard emojiTab = emojiPalette.createKeyboardForKey(inputMethod,keyboardView,primaryCode);
				if (emojiTab != null) {
					replaceKeyboard(emojiTab,editor);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Releasing first clears emojiEnabled, so updateEmojiPalette checks availability again from
	 * scratch.
	 */
	public final void onEmojiUpdate()
	{
		final boolean wasEnabled = emojiEnabled;
		keyboardCache.clear();
		releaseEmojiPalette();
		updateEmojiPalette();
		Log.i("KeyboardSwitcher", "emoji update: was enabled = " + wasEnabled + ", now enabled = " + emojiEnabled);
	}
	
	/**
	 * Creates the palette only when emoji is off and the emoji package is present. If emoji is
	 * unavailable it is released, and the current layout is re-laid out when emoji turns on.
	 */
	private void updateEmojiPalette()
	{
		if (!emojiEnabled && PackageRegistry.getEmojiPackage() != null) {
			emojiPalette = new EmojiPluginManager(inputMethod);
			if (EmojiPluginManager.isEmojiAvailable())
			{
				emojiEnabled = true;

				KeyboardLayout keyb = getCurrentKeyboard();
				if(keyb != null)
				{
					keyb.refreshLayout();
					keyboardView.refresh(true);
				}
			}
			else
			{
				releaseEmojiPalette();
			}
		}
		// Also covers a missing package, so the palette is null whenever emoji is off.
		if (!emojiEnabled){
			releaseEmojiPalette();
		}
		if(tabletMode && tabletController!= null)
		{
			// The static setter gets null when emoji is off.
			TabletController.setEmojiManager(emojiPalette);
		}
	}


	private void releaseEmojiPalette() {
		if (emojiPalette != null)
			emojiPalette.release();
		emojiPalette = null;
		emojiEnabled = false;
	}


	public final boolean isDockedMode() {
		return dockMode.isDocked();
	}


	/**
	 * After a 200 ms delay the current dock mode is applied again; applyDockMode checks at run
	 * time whether input is still shown.
	 */
	public final void postStartInput(final EditorInfo editor) {
		if (tabletMode && keyboardView != null){
			keyboardView.postDelayed(new Runnable(){
				@Override
				public void run() {
					applyDockMode(dockMode, editor);
				}}, 200);
		}
	}


	public final void showFeatureDialog() {
		if (keyboardView!= null){
			// Properties is a Hashtable, so a null value passed to put throws
			// NullPointerException.
			Properties props = new Properties() 
			{
				{
					put("Container",keyboardView);
					put("Context", inputMethod);
					put("DictionaryLoader", LatinIME.getDictionaryLoader());
					put("DictionaryName", inputMethod.getDictionaryName());
					put("DictionaryVersion", inputMethod.getDictionaryVersion());
					put("Message", LatinIME.getMessage());
				}
			};
			// Falls back to FeatureFactory.DEFAULT when no feature is registered for this task.
			FeatureFactory factory = (FeatureFactory)FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, FeatureFactory.class);
			if (factory == null)
				factory = FeatureFactory.DEFAULT;

			factory.create(props);
		}

	}

	/**
	 * Only a floating tablet keyboard is refreshed.
	 */
	public final void onTabletReset() {
		if (tabletMode && !dockMode.isDocked() && tabletController != null)
			tabletController.refreshFloating();
	}

	public final KeyboardLayout getCurrentKeyboard() {
		return this.keyboardView != null? keyboardView.getLatinKeyboard() : null;	
	}

	/**
	 * Returns 0 unless an alpha keyboard is shifted; then 5 if shift is locked, 3 if shift was
	 * long-pressed, otherwise 1.
	 */
	public final int getShiftMode() {
		final KeyboardLayout currentKeyboard = getCurrentKeyboard();
		return currentKeyboard != null && currentKeyboard.isAlphaKeyboard () && currentKeyboard.isShifted() ?
				currentKeyboard.isShiftLocked() ? 5 :
				currentKeyboard.isShiftLongPressed() ? 3 :
					1 : 0;       
	}
	
	/**
	 * applies theme to all cached keyboards.
	 * 
	 * @param theme to apply
	 */
	
	public final void setTheme(StringNormalizer theme) { 
		keyboardTheme = theme;
		// obtainKeyboard inflates with this locale, so later inflations follow the theme's locale.
		locale = keyboardTheme.getLocale();
		
		if (keyboardCache != null)
			for (Object cached : keyboardCache.values())
			{
			// Entries whose layout was already collected are skipped.
			final SoftReference ref = (SoftReference)cached;
			final KeyboardLayout kbd = ref == null ? null : (KeyboardLayout)ref.get();
			if (kbd != null)
			{
				kbd.applyTheme(theme,currentMode);
			}
			}
		if (keyboardView != null)
			keyboardView.refresh(true);
	}

	public final void setTabletFlag(boolean visible) {
		if (tabletController != null)
			tabletController.setTabletFlag(visible);
	}

	/**
	 * Forwards a code to the input method
	 * @param code	the code to forward
	 */
	public final void notifyIme(int code) {
		if (inputMethod != null)
			inputMethod.notifyKeyCode(code);
	}

	/**
	 * The view always gets the setting; the controller only while floating.
	 */
	public final void setKeyPreviewEnabled(boolean enabled) {
		if (keyboardView != null) {
			keyboardView.setKeyPreviewEnabled(enabled);
		}
		if (tabletMode && !dockMode.isDocked() && tabletController != null) {
			tabletController.setKeyPreviewEnabled(enabled);
		}
	}

	public final void invalidateKeyboard() {
		if (keyboardView != null) {
			keyboardView.redrawKeyboard();
		}
		if (tabletMode && tabletController != null) {
			tabletController.redrawKeyboard();
		}
	}

	/**
	 * The recent-emoji keyboard replaces the layout through replaceKeyboard and is not cached.
	 */
	public final void showRecentEmoji(EditorInfo editor) {
		if (emojiEnabled && emojiPalette != null && keyboardView != null) {
			TabletKeyboard emojiTab = emojiPalette.createRecentKeyboard (inputMethod,keyboardView);
			if (emojiTab != null) {
				replaceKeyboard(emojiTab,editor);
			}
		}
	}
	
	public final void showEmoji(EditorInfo editor) {
		if (emojiEnabled && emojiPalette != null && keyboardView != null) {
			TabletKeyboard emojiTab = emojiPalette.createKeyboard (inputMethod,keyboardView);
			if (emojiTab != null) {
				replaceKeyboard(emojiTab,editor);
			}
		}
	}
	
	public final void onResumeTablet() {
		if (tabletController != null) tabletController.onResume();
	}
	
	public static int getImeOptions(EditorInfo editor)
	{
		// 0 when no editor is given.
		return editor == null ? 0 : editor.imeOptions;
	}
	
	public static LatinIME getIme() {
		return instance != null ? instance.inputMethod : null;
	}

	public final void onEmojiKey(AItypeKey key) {
		// Keys reach the palette only while the emoji keyboard is shown.
		if (isEmojiActive())
			emojiPalette.onKeyPressed (key);	
	}
	
	/**
	 * Resets and frees the view's resources but keeps the view itself.
	 */
	public final void resetKeyboardView() {
		if (keyboardView != null) {
			keyboardView.resetState();
			keyboardView.releaseResources();
		}
	}
}
