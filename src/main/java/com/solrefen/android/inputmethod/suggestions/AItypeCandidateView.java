/*
 * Hosts the bar above the keyboard: a main ViewAnimator switches among a search field, the
 * suggestion strip, the classic CandidateView and a message page, while a side animator holds the
 * resize or upgrade handle. onFinishInflate must run first; it finds the children, records each
 * page's index by ID, then calls reset2, updateMode and setHeightOffset. setIme attaches the
 * LatinIME and rebuilds state. updateMode picks the action button mode (hidden, search or
 * correction), and applyAction applies it, caching the result in lastMode. reset re-reads whether
 * prediction is enabled; that flag chooses the handle's touch behaviour and whether the divider is
 * shown. setHeightOffset sizes the scroll content from the line height plus 40% of a key's height.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.solrefen.android.AppIntents;
import com.solrefen.android.DimenRes;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.ui2.ViewHelper;
import com.solrefen.android.emoji.EmojiTextView;
import com.solrefen.android.inputmethod.suggestions.listeners.CloseClickListener;
import com.solrefen.android.inputmethod.suggestions.listeners.GingerClickListener;
import com.solrefen.android.inputmethod.suggestions.listeners.KeyboardResizeTouchListener;
import com.solrefen.android.inputmethod.suggestions.listeners.LocaleClickListener;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.PromoMessage;
import com.solrefen.android.settings.preferences.SearchButtonMode;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.ui.controls.SearchTextview;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.hangul.SupportedLanguages;
import com.solrefen.keyboard.keys.KeyIcons;
import com.solrefen.android.feature.generic.PredictionLimitingFeatureManager;
import com.solrefen.language.LanguageManager;
import com.solrefen.tablet.KeyboardResizeListener;
import com.android.inputmethod.latin.CandidateView;
import com.android.inputmethod.latin.KeyboardContainer;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.LocaleMatcher;
import com.evvofen.android.internal.settings.InputMethodSettings;
import com.evvofen.android.internal.settings.LanguageSettings;
import com.evvofen.android.internal.settings.Region2;
import com.evvofen.android.internal.view.CorrectionListener;
import com.evvofen.android.internal.view.ImeTextContext;

import java.util.Locale;

public class AItypeCandidateView extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
		KeyboardContainer, CorrectionListener {
	/**
	 * The states of gestureMode. They record which touch handler is installed on gestureButton, so
	 * updateGestureButton replaces the handler only when the needed state changes.
	 */
	private static final int GESTURE_UNINITIALIZED = 0;
	private static final int GESTURE_RESIZE_BUTTON = 1;
	private static final int GESTURE_UPGRADE_BUTTON = 2;

	/**
	 * Set by setSpellCheck. It only takes effect at the next setVisible, which gates
	 * toggleButton's visibility, or the next setFloating, which gates the icon swap.
	 */
	private boolean suggestionsEnabled = true;

	/**
	 * Regular word suggestion view, used when the suggestion strip is off.
	 */
	private CandidateView candidateView;

	/**
	 * The suggestion strip, used when {@link #useSuggestionStrip} is set.
	 */
	private SuggestionStripView suggestionStrip;

	/**
	 * The last value passed to setVisible. Only a change from this value redoes the toggle,
	 * candidate and promo updates.
	 */
	private boolean candidateShown;
	/**
	 * Read from preferences in initialize and replaced by setBatchMode. It routes setSuggestions,
	 * clearState, refresh and setLocaleOptions, and it chooses whose line height setHeightOffset
	 * measures.
	 */
	private boolean useSuggestionStrip = true;

	/**
	 * HIDE hides the action button outright and SEARCH skips the correction check in updateMode.
	 * AUTOMATIC also lets maybeOpenSearch and onInputStateChanged switch the button back to
	 * search.
	 */
	private SearchButtonMode searchMode = SearchButtonMode.AUTOMATIC;

	private LatinIME latinIME;

	private ImageButton actionButton;
	TextView hintTextView;
	private Button hintButton;

	private ImageButton toggleButton;
	private SearchTextview searchText;

	/**
	 * Built in onFinishInflate around hintButton. A touch on the divider calls its
	 * showUpgradeButton.
	 */
	private UpgradeButtonController animationController;

	/**
	 * The current page showing. Will have the index of the following:
	 * <ul>
	 * <li>{@link #searchPageIndex}</li>
	 * <li>{@link #suggestionPageIndex}</li>
	 * <li>{@link #gingerPageIndex}</li>
	 * <li>{@link #extraPageIndex}</li>
	 * </ul>
	 */
	private int currentPageIndex;

	/**
	 * The search page index index in the view flipper.
	 */
	private int searchPageIndex;

	/**
	 * The suggestion page index index in the view flipper.
	 */
	private int suggestionPageIndex;

	/**
	 * The candidate view page index in the view flipper.
	 */
	private int gingerPageIndex;

	/**
	 * The extra page code page index index in the view flipper.
	 */
	private int extraPageIndex;

	private ImageButton gestureButton;

	private ViewGroup extraView;
	private EmojiTextView messageText;
	private ImageButton messageIcon;

	private View contentDivider;

	private ImageButton searchButton;
	/**
	 * The gesture page index index in the search view flipper.
	 */
	private int gestureButtonPageIndex;
	/**
	 * The search button page index in the search view flipper.
	 */
	private int closeButtonPageIndex;

	/**
	 * RESIZE shows the gesture handle and clears searchButton's click listener. NEW_WORD_LEARNED
	 * shows the searchButton page. reset2 and commitText both send RESIZE.
	 */
	public void applyEvent(SuggestionStripEvent event) {
		switch (event) {
		case NEW_WORD_LEARNED:
			searchViewAnimator.setDisplayedChild(closeButtonPageIndex);
			break;
		case RESIZE:
			searchViewAnimator.setDisplayedChild(gestureButtonPageIndex);
			searchButton.setOnClickListener(null);
			break;
		}
	}

	private ViewAnimator mainViewAnimator;
	private ViewAnimator searchViewAnimator;

	/**
	 * Set by setShowFull and reapplied in setKeyboardView as searchViewAnimator's visibility.
	 */
	private boolean searchEnabled;

	/**
	 * Null until setLocale. While null, updateMode uses the configuration locale,
	 * getLocalizedHintText does a plain lookup and updateLanguageHint shows no hint.
	 */
	private Locale locale;

	HintController hintController;
	private Drawable searchIconOn, searchIconOff, secondaryIcon, actionIcon, closeSearchDrawable, gestureDrawable;

	/**
	 * Built only when both the IME and the grammar-checker session are set, by setIme or
	 * setGrammarChecker; otherwise it is null. While it is null, applyAction always ends with
	 * lastMode NONE.
	 */
	private View.OnClickListener actionClickListener;
	/**
	 * currentMode is the mode updateMode wants. lastMode is what applyAction last recorded;
	 * onClick and onInputStateChanged read it.
	 */
	private SuggestionAction currentMode = SuggestionAction.NONE;
	private SuggestionAction lastMode = SuggestionAction.NONE;
	/**
	 * Null until the first reset outside the search page. reset treats null as "was not enabled",
	 * so the first pass always runs its full path.
	 */
	private Boolean predictionEnabled;

	/**
	 * Each constructor ends in initialize, so hintController exists before inflation completes.
	 */
	public AItypeCandidateView(Context context) {
		super(context);
		initialize();
	}

	public AItypeCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AItypeCandidateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		hintController = new HintController(this);
		// Skipped in the layout editor, where drawables and preferences are not loaded.
		if (!isInEditMode()) {
			Resources res = getContext().getResources();
			searchIconOn = res.getDrawable(DrawableIds.searchIconOn);
			searchIconOff = res.getDrawable(DrawableIds.searchIconOff);
			actionIcon = res.getDrawable(DrawableIds.actionIcon);
			closeSearchDrawable = res.getDrawable(DrawableIds.closeSearch);
			secondaryIcon = res.getDrawable(DrawableIds.secondaryIcon);
		}
		if (!isInEditMode()) {
			searchMode = AppPreferences.getCandidateBtn1Mode();
			useSuggestionStrip = AppPreferences.isUseNewCandidateLayout();
			// Forces a software layer on this view through the support library.
			ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		candidateView = (CandidateView) findViewById(ViewIds.candidateView);
		gestureButton = (ImageButton) findViewById(ViewIds.gestureButton);
		toggleButton = (ImageButton) findViewById(ViewIds.toggleButton);
		mainViewAnimator = (ViewAnimator) findViewById(ViewIds.mainAnimator);
		searchViewAnimator = (ViewAnimator) findViewById(ViewIds.searchAnimator);
		suggestionStrip = (SuggestionStripView) findViewById(ViewIds.suggestionStrip);
		actionButton = (ImageButton) findViewById(ViewIds.actionButton);
		hintButton = (Button) findViewById(ViewIds.hintButton);
		searchText = (SearchTextview) findViewById(ViewIds.searchText);
		extraView = (ViewGroup) findViewById(ViewIds.extraView);
		messageText = (EmojiTextView) extraView.findViewById(ViewIds.messageText);
		messageIcon = (ImageButton) extraView.findViewById(ViewIds.messageIcon);
		contentDivider = findViewById(ViewIds.contentDivider);
		searchButton = (ImageButton) findViewById(ViewIds.searchButton);
		hintTextView = (TextView) findViewById(ViewIds.hintText);
		animationController = new UpgradeButtonController(this, hintButton);
		contentDivider.setOnTouchListener(this);

		// With this off, the first displayed child appears without its in-animation.
		mainViewAnimator.setAnimateFirstView(false);
		searchViewAnimator.setAnimateFirstView(false);

		// Pages are located by ID rather than by position, so reordering the layout does not break
		// the index fields. A page whose ID is missing keeps index 0.
		for (int i = 0; i < mainViewAnimator.getChildCount(); i++) {
			int pageId = mainViewAnimator.getChildAt(i).getId();
			if (ViewIds.searchText == pageId) {
				searchPageIndex = i;
			} else if (ViewIds.suggestionStripContainer == pageId) {
				suggestionPageIndex = i;
			} else if (ViewIds.candidateView == pageId) {
				gingerPageIndex = i;
			} else if (ViewIds.extraView == pageId) {
				extraPageIndex = i;
			}
		}
		for (int i = 0; i < searchViewAnimator.getChildCount(); i++) {
			int pageId = searchViewAnimator.getChildAt(i).getId();
			if (searchButton.getId() == pageId) {
				closeButtonPageIndex = i;
			} else if (gestureButton.getId() == pageId) {
				gestureButtonPageIndex = i;
			}
		}
		// These must follow the index scan. reset2 shows the suggestion or candidate page, and
		// setHeightOffset measures whichever view is active.
		reset2();
		updateMode();
		setHeightOffset(AppPreferences.getCandidatesCharSizeFactor());
	}

	/**
	 * Does nothing before inflation, leaving currentPageIndex unchanged. setDisplayedChild is
	 * called only when the index differs, so the page already shown is not re-animated;
	 * currentPageIndex is always updated because isSearchPageShown relies on it.
	 */
	private void showPage(int index) {
		if (mainViewAnimator != null) {
			if (currentPageIndex != index) {
				mainViewAnimator.setDisplayedChild(index);
			}
			currentPageIndex = index;
		}
	}

	/**
	 * Only leaves the search page. On any other page nothing changes.
	 */
	@Override
	public final void dismiss() {
		if (isSearchPageShown()) {
			reset2();
		}
	}

	/**
	 * Rebuild the state on top of the ime.
	 */
	public final void reset2() {
		// This is captured before showPage moves away, because afterwards isSearchPageShown is
		// false. The IME's search editor is cleared only when the search page was actually open.
		boolean needToResetIme = isSearchPageShown();
		showPage(useSuggestionStrip ? suggestionPageIndex : gingerPageIndex);
		applyEvent(SuggestionStripEvent.RESIZE);
		// Re-applies the wanted mode; applyAction ignores the call if lastMode already equals
		// currentMode.
		applyAction(currentMode);
		searchText.setText(null);
		searchText.setInputMethod(null);
		if (latinIME != null && needToResetIme) {
			latinIME.setSearchEditor((EditText) null, null);
		}
		updateMode();
		reset();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels pending hint work before dismiss runs, which may call reset2 and reset.
		hintController.cancel();
		dismiss();

	}

	@Override
	public final void setVisible(boolean v) {
		// When the bar becomes visible, the emoji promo string goes to the message page.
		// showMessage is called without force, so the message is dropped while searching.
		if (v != candidateShown) {
			if (toggleButton != null) {
				toggleButton.setVisibility(suggestionsEnabled && v ? View.VISIBLE : View.GONE);
			}
			setCandidateVisible(v);
			PromoMessage emojiPromoMessage = PromoMessage.EMOJI_PREVIEW_MESSAGE;
			if (v) {
				String toastMessage = getContext().getResources().getString(emojiPromoMessage.getPrimaryFlag());
				showMessage(toastMessage, DrawableIds.messageIcon, null, false);
			}
			requestLayout();
		}
		// Recorded even when the value is unchanged.
		candidateShown = v;
	}

	@Override
	public final void commitText(String commitLabel, boolean showCommitMessage) {
		// Shows the gesture handle, then the label with no icon (resource 0). showCommitMessage
		// acts as force and can replace the search page.
		applyEvent(SuggestionStripEvent.RESIZE);
		showMessage(commitLabel, 0, null, showCommitMessage);
	}

	/**
	 * Runs when forced or when the search page is not shown. Resource 0 hides the icon; any other
	 * value shows and sets it. The message page is then shown and hintController is notified.
	 */
	public final void showMessage(String text, int iconResId, View.OnClickListener clickListener, boolean force2) {
		if (force2 || !isSearchPageShown()) {
			messageText.setText(text);
			messageIcon.setOnClickListener(clickListener);
			if (iconResId == 0) {
				messageIcon.setVisibility(View.GONE);
			} else {
				messageIcon.setVisibility(View.VISIBLE);
				messageIcon.setImageResource(iconResId);
			}
			showPage(extraPageIndex);
			hintController.onMessageShown();
		}
	}

	public final void setCandidateVisible(boolean v) {
		candidateView.setCustomTextEnabled(v);
	}

	@Override
	public final void setIme(LatinIME ime) {
		latinIME = ime;
		candidateView.setInputMethod(ime);
		suggestionStrip.setInputMethod(ime);
		// The listener is recreated on each call. updateGestureButton and the click listener need
		// latinIME, so they follow the assignment.
		toggleButton.setOnClickListener(new CloseClickListener(this));
		updateGestureButton();
		// If setGrammarChecker ran earlier, its session is wired here now that the IME exists.
		if (gingerSession != null) {
			actionClickListener = new GingerClickListener(latinIME, gingerSession, this);
		} else {
			actionClickListener = null;
		}
		reset2();

	}

	private int gestureMode = GESTURE_UNINITIALIZED;

	/**
	 * Three outcomes. With an IME and prediction on, a resize touch listener is installed. With
	 * prediction off, a handler opens the upgrade dialog on ACTION_DOWN and consumes every touch.
	 * With no IME, both listeners are cleared and gestureMode returns to UNINITIALIZED, so a later
	 * call installs a handler again.
	 */
	private void updateGestureButton() {
		if (latinIME != null) {
			if (predictionEnabled && gestureMode != GESTURE_RESIZE_BUTTON) {
				// The resize listener calls back to show a hint message, to run reset2 and to
				// recompute the height offset from preferences.
				gestureTouchListener = new KeyboardResizeTouchListener(latinIME, gestureButton,
						new KeyboardResizeListener() {
							@Override
							public final void showResizeMessage() {
								showMessage(getResources().getString(StringIds.resizeMessage),
										DrawableIds.messageIcon, null, false);
							}

							@Override
							public final void onReset() {
								reset2();
							}

							@Override
							public final void onHeightChanged() {
								setHeightOffset(AppPreferences.getCandidatesCharSizeFactor());
							}
						});
				// gestureDrawable is set by setKeyboardView. If the theme has not been applied
				// yet, the listener keeps its own handle drawable.
				if (gestureDrawable != null) {
					gestureTouchListener.setHandleDrawable(gestureDrawable);
				}
				gestureButton.setOnClickListener(null);
				gestureButton.setOnTouchListener(gestureTouchListener);
				gestureMode = GESTURE_RESIZE_BUTTON;
			} else if (!predictionEnabled && gestureMode != GESTURE_UPGRADE_BUTTON) {
				gestureButton.setOnClickListener(null);
				gestureButton.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						final int action = MotionEventCompat.getActionMasked(event);
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							AppIntents.showDialogOrUpgrade(v.getContext(), v.getApplicationWindowToken(),
									"resizeButton");
							break;
						}
						return true;
					}
				});
				gestureMode = GESTURE_UPGRADE_BUTTON;
			}
		} else {
			gestureMode = GESTURE_UNINITIALIZED;
			gestureButton.setOnTouchListener(null);
			gestureButton.setOnClickListener(null);
		}
	}

	@Override
	public final void setSuggestions(SuggestionResult suggestions) {
		if (useSuggestionStrip) {
			suggestionStrip.setSuggestions(suggestions);
		} else {
			candidateView.setSuggestions(suggestions);
		}
		// Stored so setBatchMode and setHeightOffset can replay it. This method and
		// setHeightOffset call each other only under opposite heightFallback values, so they
		// cannot loop: here the call needs true, and there the replay needs false.
		suggestionState = suggestions;
		if (heightFallback) {
			setHeightOffset(AppPreferences.getCandidatesCharSizeFactor());
		}
	}

	/**
	 * Empties the active view only; suggestionState keeps the last result, so a later replay
	 * restores it.
	 */
	@Override
	public final void clearState() {
		if (useSuggestionStrip) {
			suggestionStrip.clearSuggestions();
		} else {
			candidateView.resetLayout();
		}
	}

	@Override
	public final void refresh() {
		if (useSuggestionStrip) {
			suggestionStrip.clearSuggestions();
		} else {
			// For the classic view, refresh clears suggestions, whereas clearState resets its
			// layout.
			candidateView.clearSuggestions();
		}
	}

	@Override
	public final void setRtlEnabled(boolean enabled) {
		candidateView.setRtlEnabled(enabled);
	}

	@Override
	public final void onFinish() {
		candidateView.dismissPopup();
	}

	@Override
	public final void setSpellCheck(boolean v) {
		// Only stores the flag; nothing is redrawn here.
		suggestionsEnabled = v;
	}

	@Override
	public final void setFloating(boolean v) {
		if (suggestionsEnabled) {
			// Does nothing while suggestions are disabled. Turning this on also posts the toggle
			// message, which is skipped on the search page.
			toggleButton.setImageDrawable((v) ? searchIconOn : searchIconOff);
			if (v) {
				String toastMessage = getContext().getResources().getString(StringIds.toggleEnabledMessage);
				showMessage(toastMessage, DrawableIds.messageIcon, null, false);
			}
		}
	}

	/**
	 * Only in AUTOMATIC mode, and only after actionButton is found. It switches the action button
	 * to search; it does not open the search page.
	 */
	private void maybeOpenSearch() {
		boolean shouldOpenSearch = SearchButtonMode.AUTOMATIC == searchMode;
		if (shouldOpenSearch && actionButton != null) {
			applyAction(SuggestionAction.SEARCH);
		}
	}

	@Override
	public final void setLocale(Locale pLocale) {
		// The hint is updated before the mode, and both read the new locale. The strip gets it as
		// its fallback locale.
		locale = pLocale;
		updateLanguageHint();
		updateMode();
		suggestionStrip.setFallbackLocale(locale);
	}

	/**
	 * Picks the action button mode: hidden, search or Ginger correction.
	 */
	private void updateMode() {
		if (SearchButtonMode.HIDE == searchMode) {
			currentMode = SuggestionAction.HIDE;
		} else {
			boolean isGinger = false;
			// SEARCH mode skips this check. The correction mode needs a region parsed from the
			// locale string, a session and a hasGingerText result of true. The region is passed to
			// the session before that check.
			if (SearchButtonMode.SEARCH != searchMode) {
				Locale locale = this.locale;
				if (locale == null) {
					// Fall back to the configuration locale when none is set.
					locale = getContext().getResources().getConfiguration().locale;
				}
				Region2 region = null;
				if (locale != null) {
					region = LanguageSettings.parseRegion(locale.toString());
				}
				if (region != null) {
					if (gingerSession != null) {
						gingerSession.setRegion(region);
					}
					if (gingerSession != null && hasGingerText()) {
						isGinger = true;
					}
				}
			}
			if (false == isGinger) {
				currentMode = SuggestionAction.SEARCH;
			} else {
				currentMode = SuggestionAction.GINGER;
			}

		}
		// While the search page is shown, the close-search button stays; reset2 applies
		// currentMode after the page is left.
		if (!isSearchPageShown()) {
			applyAction(currentMode);
		}
	}

	/**
	 * lastMode caches the applied mode, and a call with the same mode does nothing.
	 */
	private void applyAction(SuggestionAction mode) {
		if (lastMode != mode) {
			boolean modeApplied = false;
			// A global HIDE setting wins over any requested mode.
			if (SearchButtonMode.HIDE == searchMode || SuggestionAction.HIDE == mode) {
				actionButton.setVisibility(View.GONE);
				lastMode = SuggestionAction.HIDE;
				modeApplied = true;
			} else if (SuggestionAction.CLOSE_SEARCH == mode) {
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setImageDrawable(closeSearchDrawable);
				actionButton.setOnClickListener(this);
				lastMode = mode;
				modeApplied = true;
			} else if (SuggestionAction.SEARCH != mode) {
				String gingerText = getGingerText();
				boolean displayGingerAction = hasGingerText() && !TextUtils.isEmpty(gingerText);
				if (displayGingerAction) {
					modeApplied = true;
					if (!isSearchPageShown()) {
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setImageDrawable(secondaryIcon);
						actionButton.setOnClickListener(actionClickListener);
					} else if (SuggestionAction.GINGER == mode) {
						lastMode = SuggestionAction.GINGER;
					}
				}
			}
			// Every unhandled case falls back to the search icon, with this view as the click
			// listener.
			if (!modeApplied) {
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setImageDrawable(actionIcon);
				actionButton.setOnClickListener(this);
				lastMode = SuggestionAction.SEARCH;
			}
			// With no correction listener, lastMode is forced to NONE after any branch. Because
			// NONE never matches a requested mode, the next call always runs again.
			if (actionClickListener == null) {
				lastMode = SuggestionAction.NONE;
			}
			requestLayout();
		}
	}

	private ImeTextContext getGingerTextContext() {
		if (null == gingerSession) {
			return null;
		}
		return gingerSession.getView2();
	}

	/**
	 * Returns "" without a session; otherwise returns the text context's input text.
	 */
	private String getGingerText() {
		if (null == gingerSession) {
			return "";
		}
		final ImeTextContext gingerTextContext = getGingerTextContext();
		gingerSession.getInputService();
		return gingerTextContext.getInputText();
	}

	/**
	 * False without a session. Otherwise it reads the context's selected text, reading it a second
	 * time if the first read is null, and returns true only when LanguageSettings.parseRegion
	 * yields a region for it.
	 */
	private boolean hasGingerText() {
		if (gingerSession == null) {
			return false;
		}
		ImeTextContext gingerTextContext = getGingerTextContext();
		gingerSession.getInputService();
		String currentLanguage = gingerTextContext.getSelectedText();
		if (gingerSession != null) {
			if (currentLanguage == null) {
				gingerTextContext = getGingerTextContext();
				gingerSession.getInputService();
				currentLanguage = gingerTextContext.getSelectedText();
			}
			if (LanguageSettings.parseRegion(currentLanguage) != null) {
				return true;
			}
		}
		return false;
	}

	private KeyboardResizeTouchListener gestureTouchListener;
	private InputMethodSettings gingerSession;

	/**
	 * First hides the hint and the strip's upgrade marker. They are shown again only when a locale
	 * and the IME are set, no language pack for the normalized language is installed, the language
	 * is a prediction language and it is supported. With no IME, the hint stays hidden.
	 */
	private void updateLanguageHint() {
		hintButton.setVisibility(View.GONE);
		suggestionStrip.setUpgradeVisible(false);
		hintButton.setOnClickListener(null);

		Feature feature = Feature.PREDICTION;
		FeatureManager.isInitialized();

		if (this.locale != null) {
			String normalizeLanguage = LanguageManager.normalizeLanguage(locale.getLanguage());
			boolean supportedLanguage = SupportedLanguages.isSupportedLanguage(normalizeLanguage);
			boolean shouldInstall = latinIME != null && !PackageRegistry.hasLanguagePack(latinIME, normalizeLanguage)
					&& LanguageManager.getPredictionLanguages().contains(normalizeLanguage);

			if (shouldInstall && supportedLanguage) {

				String languageDisplay = locale.getDisplayLanguage(locale);
				final int openIconResId = DrawableIds.openIcon;
				hintButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, openIconResId, 0);
				String modeText = getLocalizedHintText(StringIds.languagePackHint);
				// The button shows the localized hint line, then the language's own name for
				// itself.
				hintButton.setText(modeText + "\n" + languageDisplay);
				hintButton.setVisibility(View.VISIBLE);
				suggestionStrip.setUpgradeVisible(true);
				hintButton.setOnClickListener(new LocaleClickListener(this.getContext(), locale));
			}

		}
		requestLayout();

	}

	/**
	 * Loads the string in {@link #locale}, switching the resources' locale
	 * for the lookup when the match score is 0.
	 */
	private String getLocalizedHintText(int resId) {
		if (locale == null) {
			return getResources().getString(resId);
		} else {
			Resources resources = getResources();
			Configuration config = resources.getConfiguration();
			Locale currentLocale = config.locale;
			if (LocaleMatcher.matchLocaleScore(locale.toString(), currentLocale.toString()) == 0) {
				// The shared configuration is switched for a single lookup and then restored.
				// Without the restore, later lookups through these resources would stay in the
				// hint's locale.
				config.locale = locale;
				resources.updateConfiguration(config, null);
				final String string = resources.getString(resId);
				config.locale = currentLocale;
				resources.updateConfiguration(config, null);
				return string;
			} else {
				final String string = resources.getString(resId);
				return string;
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Feature feature = Feature.PREDICTION;
		FeatureManager.isInitialized();
	}

	/**
	 * Empty and one-character words are dropped. For example, "a" is ignored, while "ok" reaches
	 * hintController unless the search page is shown or the views are not yet inflated.
	 */
	private void maybeCacheLocale(String word) {
		if (TextUtils.isEmpty(word) || word.length() <= 1) {
			return;
		}
		if (!isSearchPageShown()) {
			if (messageText != null) {
				hintController.onWord(word);
			}
		}
	}

	/**
	 * Set when the text height falls back to the minimum dimension.
	 */
	private boolean heightFallback;
	/**
	 * Starts as EMPTY, so a replay before any suggestions arrive passes an empty result.
	 */
	private SuggestionResult suggestionState = SuggestionResult.EMPTY;

	@Override
	public final void onTextApproved(String correctedMessage) {
		// The action button may return to search first. A non-empty correction is then committed
		// through the IME and logged as completed.
		maybeOpenSearch();
		if (correctedMessage != null && correctedMessage.length() != 0) {
			if (latinIME != null) {
				LatinIME ime = latinIME;
				ime.commitCorrection(correctedMessage);
			}
			EditorInfo ei = latinIME.getCurrentInputEditorInfo();
			FlurryTracker.getInstance().logGingerActionDone(getContext(), ei.packageName, ei.fieldName, ei.fieldId, true);
		}
	}

	/**
	 * Logs the correction flow as finished without a change being applied.
	 */
	@Override
	public final void onFinished() {
		String gingerText = getGingerText();
		TextUtils.isEmpty(gingerText);
		maybeOpenSearch();
		EditorInfo ei = latinIME.getCurrentInputEditorInfo();
		FlurryTracker.getInstance().logGingerActionDone(getContext(), ei.packageName, ei.fieldName, ei.fieldId, false);
	}

	/**
	 * Compares indexes only, so it is true whenever currentPageIndex equals searchPageIndex,
	 * including 0 before inflation.
	 */
	private boolean isSearchPageShown() {
		return currentPageIndex == searchPageIndex;
	}

	@Override
	public final void setGrammarChecker(InputMethodSettings session) {
		// The click listener needs the IME too. If the IME arrives later, setIme builds the
		// listener then.
		gingerSession = session;
		if (latinIME != null) {
			actionClickListener = new GingerClickListener(latinIME, gingerSession, this);
		} else {
			actionClickListener = null;
		}
		updateMode();
	}

	@Override
	public final void setLocaleOptions(Locale locale, boolean cmsDisabled, boolean disableGingerCorrection) {
		// The locale and flags go only to the view that is currently active.
		if (useSuggestionStrip) {
			suggestionStrip.setLocaleAndFlags(locale, cmsDisabled, disableGingerCorrection);
		} else {
			candidateView.applyLocaleTransform(locale, cmsDisabled, disableGingerCorrection);
		}
	}

	@Override
	public final void startInput(EditorInfo editorInfo) {
		// Leftover search text starts a web search through AppIntents and is logged. dismiss then
		// leaves the search page, where reset2 clears the field, and reset follows.
		Editable searchText = this.searchText.getText();
		if (!TextUtils.isEmpty(searchText)) {
			if (latinIME != null) {
				LatinIME ime = latinIME;
				FlurryTracker.getInstance().logSearchDone(latinIME, editorInfo.packageName, editorInfo.fieldName,
						editorInfo.fieldId);
				AppIntents.searchYahoo(latinIME, locale, searchText);
			}
		}
		dismiss();
		reset();
	}

	@Override
	public final void setBatchMode(boolean batchEnabled) {
		// On the search page only the flag is stored, and the switch waits for the next reset2.
		// Elsewhere reset2 shows the matching page and the stored suggestions are replayed into
		// the newly chosen view.
		useSuggestionStrip = batchEnabled;
		if (!isSearchPageShown()) {
			reset2();
			setSuggestions(suggestionState);
		}
	}

	@Override
	public final void setSettings(SearchButtonMode searchMode) {
		this.searchMode = searchMode;
		updateMode();
		// updateMode skips applying the mode while the search page is shown; this call applies it
		// anyway.
		applyAction(currentMode);
	}

	@Override
	public final SuggestionResult getSuggestions() {
		return suggestionState;
	}

	/**
	 * Outside the search page, predictionEnabled is read anew; while it stays true this only
	 * refreshes the gesture button and returns early. The first call, and one after the trial
	 * ended, run the full reset. On the search page the full reset always runs.
	 */
	@Override
	public final void reset() {
		if (!isSearchPageShown()) {
			Feature feature = Feature.PREDICTION;
			FeatureManager.isInitialized();
			boolean wasEnabled = predictionEnabled != null && true == predictionEnabled;
			predictionEnabled = PredictionLimitingFeatureManager.isPredictionEnabled(getContext());
			if (wasEnabled && predictionEnabled) {
				updateGestureButton();
				return;
			}
		}
		// Hides the hint immediately, passing a delay of 0.
		if (hintTextView.getVisibility() == View.VISIBLE) {
			hintController.hideHint(0);
		}
		Feature feature = Feature.PREDICTION;
		FeatureManager.isInitialized();
		// The divider shows only while prediction is off, since its touch handler offers the
		// upgrade. On the search page the flag is not re-read, so the cached value is used.
		contentDivider.setVisibility(predictionEnabled ? View.GONE : View.VISIBLE);
		suggestionStrip.resetTextStyles();
		candidateView.disableBlur();
		updateLanguageHint();
		updateGestureButton();

	}

	@Override
	public final void onWord(String word) {
		maybeCacheLocale(word);
	}

	public final View getSearchButton() {
		return searchButton;
	}

	@Override
	public final void onInputStateChanged(boolean starting) {
		// Requires AUTOMATIC mode and the suggestion or classic page to be shown, not the search
		// or message page. lastMode must also be NONE, SEARCH or GINGER, not HIDE or CLOSE_SEARCH.
		boolean shouldShowDialog = SearchButtonMode.AUTOMATIC == searchMode
				&& (currentPageIndex == suggestionPageIndex || currentPageIndex == gingerPageIndex) && !isSearchPageShown();
		if (shouldShowDialog && (SuggestionAction.NONE == lastMode || SuggestionAction.SEARCH == lastMode || SuggestionAction.GINGER == lastMode)) {
			// When input stops, the IME's input state is refreshed before the button switches to
			// search.
			if (!starting) {
				latinIME.refreshInputState();
			}
			maybeOpenSearch();
		}
	}

	@Override
	public final void flush() {
		suggestionStrip.dismissMoreKeyboard();
		candidateView.dismissPopup();
	}

	public final LatinIME getLatinIME() {
		return latinIME;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event on the divider is consumed, and other views are passed on with false. On
		// ACTION_DOWN the upgrade button is shown, and a hidden hint slides in over 500 ms. When
		// the slide ends, hideHint is called with 6000.
		if (v.getId() == contentDivider.getId()) {
			final int action = MotionEventCompat.getActionMasked(event);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				animationController.showUpgradeButton();
				if (hintTextView.getVisibility() == View.VISIBLE) {
					return true;
				}
				hintTextView.setVisibility(View.VISIBLE);

				Animation in = AnimationUtils.makeInAnimation(getContext(), true);
				in.setDuration(500);
				in.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public final void onAnimationStart(Animation animation) {
						hintTextView.setVisibility(View.VISIBLE);
					}

					@Override
					public final void onAnimationRepeat(Animation animation) {

					}

					@Override
					public final void onAnimationEnd(Animation animation) {
						hintController.hideHint(6000);
					}
				});
				hintTextView.startAnimation(in);
				break;
			}
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// In SEARCH mode a tap opens the search page: the button becomes close-search and the
		// search field is attached to the IME as its editor. The tap is then logged using the
		// editor info read before setSearchEditor runs. Finally reset takes its full path, because
		// the search page is now shown. In CLOSE_SEARCH mode a tap dismisses the search page,
		// which runs reset2.
		if (v == actionButton) {
			if (lastMode == SuggestionAction.SEARCH) {
				if (latinIME != null) {
					applyAction(SuggestionAction.CLOSE_SEARCH);
					showPage(searchPageIndex);
					searchText.setInputMethod(latinIME);
					EditorInfo editorInfo = latinIME.getCurrentInputEditorInfo();
					latinIME.setSearchEditor(searchText, searchText.createEditorInfo());
					FlurryTracker.getInstance().logSearchBoxOpened(getContext(), editorInfo.packageName,
							editorInfo.fieldName, editorInfo.fieldId);
					reset();
				}
			} else if (lastMode == SuggestionAction.CLOSE_SEARCH) {
				dismiss();
			}
		}
	}

	@Override
	public final void setHeightOffset(int heightOffset) {
		// Both views get the factor. Unless a fallback is pending, suggestions are replayed first
		// so the measured line height reflects them.
		suggestionStrip.setHighlightIndex(heightOffset);
		candidateView.setMinWordTextSize(heightOffset);
		if (!heightFallback) {
			if (suggestionState!=null)
			setSuggestions(suggestionState);
		}
		float textHeight;
		if (useSuggestionStrip) {
			textHeight = suggestionStrip.getSuggestionLineHeight();
		} else {
			textHeight = candidateView.getTextHeight();
		}
		// A line height under 5 px is treated as not yet laid out. The minimum dimension is used
		// instead, and heightFallback makes the next setSuggestions run this again.
		if (textHeight < 5f) {
			textHeight = getResources().getDimension(DimenRes.minCandidateHeight);
			heightFallback = true;
		} else {
			heightFallback = false;
		}
		KeyboardLayout keyboard = latinIME == null ? null : latinIME.getCurrentKeyboard();
		// The extra space is 40% of a key's height, taken from the current keyboard or, without
		// one, from preferences for the orientation. For example, a line height of 40 plus 0.4 ×
		// 100 gives a height of 80 px.
		float extra = (keyboard == null ? AppPreferences.getKeyHeight(this.getContext(),
				GraphicKeyboardUtils.getOrientationEnum(getContext())) : keyboard.getKeyHeight()) * 0.4f;
		View scrollContent = findViewById(ViewIds.scrollContent);
		ViewGroup.LayoutParams spLayoutParams2 = scrollContent.getLayoutParams();
		spLayoutParams2.height = (int) (textHeight + extra);

		if (hintButton != null) {

			// Converts the height to dp and takes 35% of it as a text size in sp. For example, 80
			// px at density 2 gives 40 × 0.35 = 14.
			float newSize = spLayoutParams2.height / getResources().getDisplayMetrics().density * 0.35f;
			hintButton.setTextSize(newSize);
			hintTextView.setTextSize(newSize);
		}
		scrollContent.setLayoutParams(spLayoutParams2);
		requestLayout();
	}

	@Override
	public final void setKeyboardView(LatinKeyboardBaseView keyboardView, boolean lowerCase) {
		// A null view changes nothing. Theme resource IDs of 0 fall back to the app's own
		// secondary and gesture drawables. A missing case background falls back to the default
		// candidate background.
		if (keyboardView != null) {
			KeyboardTheme2 theme = keyboardView.getKeyboardTheme();
			actionIcon = theme.getActionDrawable();
			actionButton.setImageDrawable(actionIcon);
			ViewHelper.setBackground(contentDivider, theme.getDividerBackground());
			hintTextView.setTextColor(theme.getHintTextColor());
			hintTextView.setShadowLayer(1.0f, 1.0f, 1.0f, GraphicKeyboardUtils.withAlpha(theme.getHintTextColor()));
			ViewHelper.setBackground(findViewById(ViewIds.themedPanel), theme.getPanelBackground());
			searchText.setHintTextColor(theme.getTextColor());
			searchText.setTextColor(theme.getTextColor());
			int secondaryButtonResId = theme.getSecondaryButtonResId();
			if (secondaryButtonResId == 0) {
				secondaryIcon = getContext().getResources().getDrawable(DrawableIds.secondaryIcon);
			} else {
				secondaryIcon = theme.getThemeContext().getResources().getDrawable(secondaryButtonResId);
			}

			int gestureResId = theme.getGestureResId();
			if (gestureResId == 0) {
				gestureDrawable = getContext().getResources().getDrawable(DrawableIds.gestureHandle);
			} else {
				gestureDrawable = theme.getThemeContext().getResources().getDrawable(gestureResId);
			}
			// A resize listener that is already installed gets the new handle immediately.
			if (gestureTouchListener != null) {
				gestureTouchListener.setHandleDrawable(gestureDrawable);
			}

			searchViewAnimator.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
			ViewHelper.setBackground(searchViewAnimator, KeyIcons.getSymbolIcon(theme));
			ViewHelper.setBackground(actionButton, KeyIcons.getSymbolIcon(theme));
			ViewHelper.setBackground(toggleButton, KeyIcons.getSymbolIcon(theme));

			ViewHelper.setBackground(gestureButton, null);
			ViewHelper.setBackground(searchButton, null);
			candidateView.applyKeyboardTheme(keyboardView);
			suggestionStrip.setKeyboardView(keyboardView);
			messageText.setTextColor(theme.getTextColor());
			// Re-run so the hint reflects the current state after theming.
			updateLanguageHint();

			Drawable background = lowerCase ? theme.getLowerCaseBackground() : theme.getUpperCaseBackground();
			if (background == null) {
				background = getResources().getDrawable(DrawableIds.candidateBackground);
			}
			ViewHelper.setBackground(mainViewAnimator, background);
			requestLayout();
			forceLayout();
		}

	}

	@Override
	public final ViewGroup getContainerView() {
		return this;
	}

	/**
	 * Does nothing before inflation or when the value is unchanged.
	 */
	@Override
	public final void setShowFull(boolean show) {
		if (searchViewAnimator == null)
			return;
		if (this.searchEnabled != show) {
			this.searchEnabled = show;
			searchViewAnimator.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
			requestLayout();
		}
	}

}
