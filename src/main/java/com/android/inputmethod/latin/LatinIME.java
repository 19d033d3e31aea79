/*
 * Runs the keyboard as an input method service: it builds an input view with the suggestion strip
 * above the keyboard view, takes key codes from that view through the listener callbacks, and
 * turns them into edits on the field through EditorConnection. Letters collect in the WordComposer
 * as composing text. A separator, a picked suggestion, a cursor move or the end of input commits
 * the word, sometimes swapped for the engine's best suggestion, and passes it to the user model.
 * Each edit then recomputes the automatic shift state and asks the prediction handler for
 * suggestions, which come back through mHandler. The public setters hold the settings that these
 * typing paths read.
 */
package com.android.inputmethod.latin;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.icu.lang.UCharacter;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvofen.android.analytics.GingerAnalytics;
import com.evvofen.android.internal.settings.InputMethodSettings;
import com.evvofen.android.internal.settings.LanguageSettings;
import com.evvofen.android.internal.view.ImeTextContext;
import com.solrefen.android.AItypeApp;
import com.solrefen.android.ApiInitializer;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.PredictionHandler;
import com.solrefen.android.SpeechRecognitionSupport;
import com.solrefen.android.SuggestionCallback;
import com.solrefen.android.UsageStats;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.offer.OfferPopup;
import com.solrefen.android.textstate.TextContextManager;
import com.solrefen.android.client.AItypePackageChangeReciver;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.emoji.EmojiPluginManager;
import com.solrefen.android.feature.generic.PredictionLimitingFeatureManager;
import com.solrefen.android.inputmethod.keyboard.sounds.KeyFeedbackManager;
import com.solrefen.android.inputmethod.suggestions.AItypeCandidateView;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.inputmethod.suggestions.SuggestionWord;
import com.solrefen.android.keyboardtheme.KeyboardActionListener;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.ReadAloudMode;
import com.solrefen.android.settings.preferences.SearchButtonMode;
import com.solrefen.android.ui.dialog.GalleryPromptDialog;
import com.solrefen.android.ui.installation.InputMethodStatus;
import com.solrefen.a.loader.SupportLevel;
import com.solrefen.a.storage.StoreException;
import com.solrefen.api.ApiManager;
import com.solrefen.hangul.HangulComposer;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.ModelLoadListener;
import com.solrefen.language.model.StringCallback;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.tablet.AItypeKey;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The keyboard service. It shows the keyboard view with the suggestion strip above it, turns the
 * key events of the view into text in the edited field, and keeps the word being typed composing
 * so that the prediction engine can offer and correct it.
 */
public class LatinIME extends android.inputmethodservice.InputMethodService
        implements KeyboardActionListener, SuggestionCallback, ModelLoadListener, StringCallback {

    /** The running keyboard service, or null. */
    public static LatinIME activeInstance;
    /** Set to run a paid build as the free edition. */
    public static boolean forceFreeEdition;
    /** The saved keyboard heights are unset, so the theme's default height is used. */
    private static boolean defaultHeight;
    /**
     * The last text shown by showMessage. It is kept until onMessageShown clears it, and
     * getMessage reports "" while none is set.
     */
    private static String message;

    /**
     * The characters that end a word; word ranges and word-wise editing both split on these. The
     * apostrophe is not among them, so it can stay inside a word being composed.
     */
    private static final String WORD_SEPARATORS = " \n.,;:!?()[]{}\"\t";
    /**
     * A sentence end followed by a space turns on the automatic capital in updateShiftState.
     */
    private static final String SENTENCE_END = ".!?";

    /**
     * Takes the work this class defers: suggestion results, notices, scheduled updates, learned
     * words and pending saves.
     */
    public ImeMessageHandler mHandler;
    private InputController keyboardSwitcher;
    private StringNormalizer stringNormalizer;
    private KeyFeedbackManager keyFeedbackManager;
    private EditActionHandler editActionHandler;
    private PredictionHandler predictionHandler;
    private HangulComposer hangulComposer;
    private AItypePackageChangeReciver packageReceiver;
    private OfferPopup offerPopup;
    /**
     * The word being typed; its typed word is what the field shows as composing text.
     */
    private final WordComposer wordComposer = new WordComposer();
    /**
     * A local copy of the text before the cursor. It grows with each typed character, separator or
     * picked word, and is read again from the field after edits it cannot follow.
     */
    private final TextContextBuffer textContext = new TextContextBuffer();
    /**
     * Marks whether a key is down: set on key down and on start of input, cleared on key up and on
     * cancel.
     */
    private final KeyStateMachine keyState = new KeyStateMachine();

    private LinearLayout inputView;
    private AItypeCandidateView candidateView;
    private LatinKeyboardView keyboardView;
    private CandidatesContainer candidatesContainer;
    private EditText searchEditor;
    private EditorInfo searchEditorInfo;
    private KeyboardLayout currentKeyboard;
    private Locale inputLocale;
    private boolean inputViewStarted;
    /**
     * The latest selection reported by onUpdateSelection, read by editing actions through the
     * getters.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * The time of the previous shift tap, used for the 400 ms double-tap test in handleShift.
     */
    private long lastShiftTime;
    /**
     * While set, capitals stay on after each letter and updateShiftState leaves the shift state
     * alone.
     */
    private boolean capsLock;
    /** Capitals locked by a long press on shift, whose release is still to come. */
    private boolean shiftLongPressed;

    private boolean autoCap;
    private boolean autoCorrect;
    private boolean showSuggestions;
    private boolean suggestionsEnabled;
    /** The suggestions setting as last given, before the feature state is applied. */
    private boolean suggestionsSetting;
    private boolean autoWordCompletion;
    private boolean autoPunctuate;
    private boolean autoSpace;
    private boolean autoSpaceAfterComma;
    private boolean spaceUndoCorrection;
    private boolean predictionOnHardkeys;
    private boolean wordDeleteVibration;
    /** The delete key is held past its long press: it takes whole words until released. */
    private boolean deleteWords;
    /** Shift (-1) or ?123 (-2) when a finger slid off it onto another key, until that key is typed. */
    private int slidModifier;
    private boolean alwaysFullscreen;
    private boolean useServer;
    private boolean useEncryption;
    /**
     * The prompt to enable the keyboard is shown at most once, until setShowImePrompt turns it
     * back on.
     */
    private boolean showImePrompt = true;
    private ReadAloudMode readWordsMode;
    private boolean showMic;
    private boolean showResizeButton;
    private boolean reverseRtlSigns;
    private boolean reverseRtlPrediction;
    private boolean voiceInputUsed;
    private boolean voiceInputUnsupportedLocaleUsed;
    /**
     * Locale strings the recogniser supports; the first voice input in any other locale is
     * recorded.
     */
    private ArrayList<String> voiceInputLocales = new ArrayList<>();

    /** The last auto-correction, kept so that a backspace right after it can undo it. */
    private String correctedFrom;
    /**
     * The word that replaced correctedFrom. An undo deletes its length plus one for the space
     * after it.
     */
    private String correctedTo;
    /**
     * Set when a picked suggestion added a space, so that a space typed right after it replaces it
     * instead of doubling it.
     */
    private boolean justAddedSpace;
    /** The composing word of the last suggestion request, and the one the strip's list was made for. */
    private String requestedWord;
    /**
     * Only when this equals the current typed word may the strip's list auto-correct it, so a list
     * made for an older word never replaces a newer one.
     */
    private String suggestionsWord;

    // <editor-fold desc="life cycle">

    @Override
    public void onCreate() {
        super.onCreate();
        activeInstance = this;
        AppPreferences.reload(this, false);
        stringNormalizer = new StringNormalizer(this);
        // inputLocale must be set before changeLanguage, the prediction handler and the strip read
        // it.
        inputLocale = stringNormalizer.getCurrentLocale();
        mHandler = new ImeMessageHandler(this);
        mHandler.updateFromResources();
        // The package scan below may already report language and emoji packs to this service.
        keyboardSwitcher = InputController.getInstance();
        // Must exist before changeLanguage at the end of onCreate calls setLocale on it, and
        // before settings reach setShowSuggestions.
        predictionHandler = new PredictionHandler(this);
        ImeUtils.releaseResources(this);
        keyboardSwitcher.setTheme(stringNormalizer);
        keyFeedbackManager = new KeyFeedbackManager();
        editActionHandler = new EditActionHandler(this);
        hangulComposer = new HangulComposer(this);
        packageReceiver = new AItypePackageChangeReciver(this);
        // Settings are applied only after every helper they touch exists: the feedback manager is
        // passed in, and setters such as setShowSuggestions use predictionHandler.
        AppPreferences.applyToIme(this, stringNormalizer, keyFeedbackManager);
        // false: the language model loads the current language without forcing a reload.
        changeLanguage(false);
        ImeUtils.reportFeatureDictionary(this);
        offerPopup = new OfferPopup(this);
        FlurryTracker.getInstance().logServiceCreated(this);
    }

    @Override
    public void onDestroy() {
        offerPopup.dismiss();
        // The receiver drops its link to this service before it is unregistered.
        packageReceiver.clearIme();
        unregisterReceiver(packageReceiver);
        editActionHandler.release(this);
        keyFeedbackManager.release();
        keyboardSwitcher.onDestroy();
        TtsHelper.shutdown();
        // The listener is removed only if the user model exists; learnWord is where it is added.
        if (UserLanguageManager.isInitialized()) {
            UserLanguageManager.getInstance().removeListener(this);
        }
        AppPreferences.registerListener(null);
        // Cleared before super.onDestroy, so static callers see no instance while teardown
        // finishes.
        activeInstance = null;
        super.onDestroy();
        // After the finish-input tasks that super.onDestroy posts.
        mHandler.shutdown();
    }

    @Override
    public View onCreateInputView() {
        // A vertical layout: the strip is the first child, and setKeyboardView adds the keyboard
        // view below it.
        inputView = new LinearLayout(this);
        inputView.setOrientation(LinearLayout.VERTICAL);
        // Inflated with attachToRoot false so that it can be added explicitly as the first child.
        candidateView = (AItypeCandidateView) LayoutInflater.from(this).inflate(LayoutIds.candidatesLayout, inputView, false);
        candidateView.setIme(this);
        // Setters called before the view existed only stored their values, so the strip takes them
        // here.
        candidateView.setShowFull(showResizeButton);
        candidateView.setRtlEnabled(reverseRtlPrediction);
        inputView.addView(candidateView);
        keyboardSwitcher.reloadKeyboardView();
        return inputView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Each field keeps its own undo history.
        TextContextManager.getInstance().recordContext(attribute.packageName + "/" + attribute.fieldId,
                getEditorConnection().getExtractedText(new ExtractedTextRequest()));
        // A restart (the screen turned) keeps the word typed so far in the field.
        resetComposing();
        // Any composing span left in the field is ended, so the field and the now empty composer
        // agree.
        getEditorConnection().finishComposingText();
        // The local text copy is rebuilt from the new field.
        textContext.reset(getEditorConnection());
        // An auto-correction undo or a space replacement never carries over into another field.
        correctedFrom = null;
        justAddedSpace = false;
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        inputViewStarted = true;
        mHandler.resume(false);
        // The language list may have changed while the keyboard was hidden, so the locale, theme
        // and language model are refreshed before a keyboard is chosen.
        if (stringNormalizer.needsRefresh(this)) {
            inputLocale = stringNormalizer.getCurrentLocale();
            keyboardSwitcher.setTheme(stringNormalizer);
            changeLanguage(false);
        }
        // The keyboard is chosen from the field's input type through getKeyboardMode; e.g. an
        // e-mail field gives mode 5.
        keyboardSwitcher.switchKeyboardMode(getKeyboardMode(attribute), showMic, autoCap, attribute, inputLocale);
        if (keyboardView != null) {
            // A hardware keyboard types: the keys are hidden.
            keyboardView.setVisibility(super.onEvaluateInputViewShown() ? View.VISIBLE : View.GONE);
        }
        keyboardSwitcher.postStartInput(attribute);
        keyboardSwitcher.showFeatureDialog();
        if (candidateView != null) {
            candidateView.setVisibility(View.VISIBLE);
            candidateView.setLocale(inputLocale);
            // Each new field gets a new grammar session built with the current locale.
            candidateView.setGrammarChecker(createGrammarSession());
            candidateView.startInput(attribute);
            candidateView.setSettings(AppPreferences.getCandidateBtn1Mode());
        }
        showPrompts();
        UsageStats.recordSession();
        // Usage is logged with the language and whether suggestions are shown.
        FlurryTracker.getInstance().logKeyboardInUse(this, attribute, inputLocale.getLanguage(), showSuggestions);
        // The offer popup needs the window token of the shown input view; getInputViewToken is
        // null while the view is not on screen.
        if (keyboardView != null && getInputViewToken() != null) {
            offerPopup.show2(keyboardView, getInputViewToken());
        }
        // The locale is set on the prediction handler before input starts. The shift state and
        // suggestions are then computed for the new field.
        predictionHandler.setLocale(inputLocale);
        predictionHandler.setInputStarted(true);
        updateShiftState();
        updateSuggestions(true);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        inputViewStarted = false;
        offerPopup.onPause();
        FlurryTracker.endKeyboardInUse(this);
        predictionHandler.setInputStarted(false);
    }

    @Override
    public void onFinishInput() {
        // The composing word is committed as typed before the field goes, so it is neither lost
        // nor left composing.
        commitTyped();
        super.onFinishInput();
        mHandler.onInputFinished();
        if (candidateView != null) {
            candidateView.onFinish();
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
        // Every selection change passes the field's current text to the undo manager.
        ImeUtils.updateUndoManager(getEditorConnection().getExtractedText(new ExtractedTextRequest()));
        // The cursor left the composing word: the word is kept as it stands.
        if (wordComposer.isComposingWord2() && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            // E.g. composing "hel" spans 10 to 13, and a tap moves the cursor to 5: 5 is not 13,
            // so the word stays as typed and a sync is posted.
            resetComposing();
            getEditorConnection().finishComposingText();
            mHandler.postSync();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        keyboardSwitcher.refreshKeyboards(false, inputLocale);
        // A tablet shows the dock mode saved for the new orientation.
        keyboardSwitcher.postStartInput(getCurrentInputEditorInfo());
    }

    /** The app asks for predictions again (sent when a dictionary is installed). */
    @Override
    public void onAppPrivateCommand(String action, Bundle data) {
        if ("fullPrediction".equals(action)) {
            refreshPredictions();
        }
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Fullscreen when the setting forces it, otherwise as the platform decides.
        return alwaysFullscreen || super.onEvaluateFullscreenMode();
    }

    /** With prediction on hardware keys, a hardware keyboard gets the strip (without the keys, see onStartInputView). */
    @Override
    public boolean onEvaluateInputViewShown() {
        return super.onEvaluateInputViewShown() || predictionOnHardkeys;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys take the on-screen typing path only while the on-screen keys are hidden,
        // so predictions follow hardware typing.
        if (predictionOnHardkeys && (event.isPrintingKey() || keyCode == KeyEvent.KEYCODE_SPACE)
                && (keyboardView == null || !keyboardView.isShown())) {
            int c = event.getUnicodeChar();
            // Keys with no Unicode character give 0 and fall through to the platform's handling.
            if (c != 0) {
                onTextInput(c, null, -1, -1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After an update, the gallery of new themes; while the keyboard is not the default one, the
     * prompt to make it so; else, while no emoji pack is installed, the emoji pack's prompt.
     */
    private void showPrompts() {
        // The dialogs need the input view's window token, so nothing is shown while the view is
        // hidden.
        IBinder token = getInputViewToken();
        if (token == null) {
            return;
        }
        AlertDialog dialog = null;
        // At most one prompt per call, in this order: the gallery after an update, then the enable
        // prompt, then the emoji pack prompt.
        if (AppPreferences.checkVersionChanged(this)) {
            new GalleryPromptDialog(this, token, new SaveVersionDismissCallback(this)).show();
        } else if (showImePrompt && !InputMethodStatus.isEnabledAndDefault(this)) {
            // Cleared before the dialog is built, so the enable prompt appears once until
            // setShowImePrompt re-arms it.
            showImePrompt = false;
            dialog = ImeUtils.createEnableImeDialog(this).create();
        } else if (PackageRegistry.getEmojiPackage() == null && AppPreferences.isEmOutNotification()) {
            dialog = ImeUtils.createEmojiPackDialog(this).create();
        }
        if (dialog != null) {
            Window window = dialog.getWindow();
            // A service has no activity window, so the dialog is attached to the keyboard window's
            // token as an attached dialog.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = token;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            dialog.show();
        }
    }

    // </editor-fold>

    // <editor-fold desc="views">

    /** Puts a keyboard view made by the keyboard switcher under the suggestion strip. */
    public final void setKeyboardView(LatinKeyboardView view) {
        // The old view is removed first so that the input view never holds two keyboards.
        if (keyboardView != null && inputView != null) {
            inputView.removeView(keyboardView);
        }
        keyboardView = view;
        view.setCustomLongClickDuration(AppPreferences.getCustomLongClickDuration(getResources()));
        // A view can have only one parent and addView fails on a view that already has one, so it
        // is detached first.
        GraphicKeyboardUtils.detachFromParent(view);
        if (inputView != null && candidatesContainer == null) {
            inputView.addView(view);
        }
        if (candidateView != null) {
            candidateView.setKeyboardView(view, false);
        }
        // Key sounds and vibration are bound to the new view.
        keyFeedbackManager.setup(this, view);
    }

    public final void setCandidatesContainer(CandidatesContainer container) {
        candidatesContainer = container;
    }

    public final void updateInputViewShown() {
        // The platform's update runs only once onCreateInputView has built the view.
        if (inputView != null) {
            updateInputViewShown2();
        }
    }

    private void updateInputViewShown2() {
        super.updateInputViewShown();
    }

    public final LatinKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public final InputController getKeyboardSwitcher() {
        return keyboardSwitcher;
    }

    public final KeyboardLayout getCurrentKeyboard() {
        return keyboardSwitcher.getCurrentKeyboard();
    }

    public final KeyFeedbackManager getKeyFeedbackManager() {
        return keyFeedbackManager;
    }

    public final StringNormalizer getStringNormalizer() {
        return stringNormalizer;
    }

    public final IBinder getInputViewToken() {
        // Null while the input view is missing or not on screen; callers read null as "no dialog
        // or popup can be attached".
        return inputView == null || !inputView.isShown() ? null : inputView.getWindowToken();
    }

    public final int getMaxWidth() {
        // The full display width in pixels.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public final void onKeyboardChanged(KeyboardLayout keyboard) {
        currentKeyboard = keyboard;
    }

    /** A new keyboard view (another theme) shows the keyboard of the field being edited. */
    public final void onKeyboardViewChanged() {
        keyboardSwitcher.switchKeyboardMode(getKeyboardMode(getCurrentInputEditorInfo()), showMic, autoCap,
                getCurrentInputEditorInfo(), inputLocale);
        updateShiftState();
    }

    public final void onKeyboardViewReleased() {
        if (keyboardView != null && inputView != null) {
            inputView.removeView(keyboardView);
        }
    }

    public final void changeKeyboardMode() {
        keyboardSwitcher.onLanguageChanged(false, getCurrentInputEditorInfo(), inputLocale);
    }

    /** The strip takes the keyboard's theme, and the candidates' size factor it is given. */
    public final void applyKeyboardTheme(int theme) {
        if (keyboardView != null && candidateView != null) {
            candidateView.setKeyboardView(keyboardView, false);
            candidateView.setHeightOffset(theme);
        }
    }

    public final void refreshKeyboard() {
        keyboardSwitcher.refreshKeyboards(true, inputLocale);
        keyboardSwitcher.reloadKeyboard(true, getCurrentInputEditorInfo(), showMic, inputLocale);
    }

    public final void refreshInputView() {
        keyboardSwitcher.reloadKeyboardView();
        keyboardSwitcher.switchKeyboardMode(getKeyboardMode(getCurrentInputEditorInfo()), showMic, autoCap,
                getCurrentInputEditorInfo(), inputLocale);
    }

    public final void refreshKeyboardView(LatinKeyboardBaseView view) {
        if (view != null) {
            // Theme colours are read again and every key is redrawn, and then the strip refreshes
            // too.
            view.getKeyboardTheme().refreshColors();
            view.invalidateAll();
        }
        if (candidateView != null) {
            candidateView.refresh();
        }
    }

    public final void attachLiveView(LatinKeyboardView view) {
        view.updateLiveBackground(true);
    }

    public final void refreshInputState() {
        updateShiftState();
        updateSuggestions(true);
    }

    public final void reloadSettings() {
        AppPreferences.applyToIme(this, stringNormalizer, keyFeedbackManager);
    }

    public final void reloadLanguages() {
        // Acts only when the language list changed. The model reload is then forced (true), unlike
        // in onStartInputView.
        if (stringNormalizer.needsRefresh(this)) {
            inputLocale = stringNormalizer.getCurrentLocale();
            keyboardSwitcher.setTheme(stringNormalizer);
            changeLanguage(true);
        }
    }

    public final void setSearchEditor(EditText editor, EditorInfo info) {
        searchEditor = editor;
        searchEditorInfo = info;
    }

    public final void showMessage(String text) {
        // Kept in the static field so that getMessage reports it until onMessageShown clears it.
        message = text;
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public final void onMessageShown() {
        message = null;
    }

    public final void onMoreSuggestionsClosed() {
        updateSuggestions(true);
    }

    /** An emoji pack was installed, updated or removed. */
    public final void onEmojiPackageChanged() {
        keyboardSwitcher.onEmojiUpdate();
    }

    /** A language pack was installed or removed: the current language loads again. */
    public final void onLanguagePackagesChanged() {
        changeLanguage(true);
    }

    /** The strip's own gestures are off while it shows no suggestions. */
    public final boolean isCandidateGestureDisabled() {
        return !(showSuggestions && suggestionsEnabled);
    }

    public final void setShowImePrompt(boolean show) {
        showImePrompt = show;
    }

    // </editor-fold>

    // <editor-fold desc="typing">

    @Override
    public void onTextInput(int primaryCode, char[] keyCodes, int x, int y) {
        // One connection for the whole key, so that every branch writes to the same field, which
        // is the search box while it is open.
        EditorConnection ic = getEditorConnection();
        // Every key reaches the switcher and marks activity first, whether or not a branch below
        // handles it.
        keyboardSwitcher.onKeyPressed(primaryCode);
        mHandler.markActivity();
        if (primaryCode == -463) {
            // The tablet's dock key: docked, split, floating.
            keyboardSwitcher.toggleDockMode(getCurrentInputEditorInfo());
            return;
        }
        if (primaryCode == -462) {
            // The editing tools key: the editing keyboard (mode 10), and from it the field's own.
            int mode = keyboardSwitcher.isLocaleKeyboard() ? getKeyboardMode(getCurrentInputEditorInfo()) : 10;
            keyboardSwitcher.switchKeyboardMode(mode, showMic, autoCap, getCurrentInputEditorInfo(), inputLocale);
            updateShiftState();
            return;
        }
        // The editing tool codes form one block from -473 to -448. The codes -463 and -462 lie
        // inside it and are taken out above, so the order of these tests matters.
        if (primaryCode <= -448 && primaryCode >= -473) {
            // A held shift key makes the moves select.
            editActionHandler.setShiftState(currentKeyboard != null && currentKeyboard.isShiftKeyPressed(), null);
            editActionHandler.handleEditAction(primaryCode, ic, this, WORD_SEPARATORS);
            return;
        }
        // Emoji keys that the switcher handles stop here.
        if (keyboardSwitcher.handleEmojiKey(primaryCode, getCurrentInputEditorInfo())) {
            return;
        }
        // Checked before the switch, so codes 10 and -7 never reach the field while the search box
        // is open.
        if ((primaryCode == 10 || primaryCode == -7) && searchEditor != null && candidateView != null) {
            // Enter in the strip's search box runs the search.
            candidateView.startInput(getCurrentInputEditorInfo());
            return;
        }
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                handleDelete(ic);
                break;
            case Keyboard.KEYCODE_SHIFT:
                if (shiftLongPressed) {
                    // The release of the long-pressed shift key keeps the capitals locked.
                    shiftLongPressed = false;
                } else if (isKorean()) {
                    hangulComposer.onKey(Keyboard.KEYCODE_SHIFT, false, keyboardView, ic, true);
                } else {
                    handleShift();
                }
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                changeKeyboardMode();
                break;
            // The action keys commit the composing word before the field acts on them, for example
            // before focus moves.
            case -7:
            case -8:
            case -9:
                commitTyped();
                performEditorAction(primaryCode);
                break;
            case -100:
                // The settings key (and the mic and switch keys held down).
                onCustomRequest();
                break;
            case -104:
            case -105:
                // -104 goes to the next language and -105 to the previous one.
                onSwitchLanguage(primaryCode != -105);
                break;
            case -102:
                startVoiceInput();
                break;
            case 10:
                // The word is committed and then a newline key character is sent.
                commitTyped();
                sendKeyChar('\n');
                break;
            default:
                // Any other negative code does nothing, and it also skips the correction reset
                // below.
                if (primaryCode < 0) {
                    return;
                }
                if (isKorean()) {
                    hangulComposer.onKey(primaryCode, false, keyboardView, ic, true);
                } else if (Character.isLetterOrDigit(primaryCode) || primaryCode == '\'' && wordComposer.isComposingWord2()) {
                    handleCharacter(primaryCode, keyCodes, x, y, ic);
                } else {
                    handleSeparator(primaryCode, ic);
                }
                break;
        }
        // Shift and delete keep the remembered correction, and a space keeps the one its own
        // correction just set; any other key clears it, so backspace undoes a correction only
        // right after it.
        if (primaryCode != Keyboard.KEYCODE_SHIFT && primaryCode != Keyboard.KEYCODE_DELETE) {
            correctedFromIfNotSpace(primaryCode);
        }
    }

    private void handleCharacter(int code, char[] keyCodes, int x, int y, EditorConnection ic) {
        if (wordComposer.isBatchInput()) {
            // A letter typed after a swiped word starts a new word.
            commitTyped();
            // A space is committed after the swiped word, which is now finished, so that the
            // letter starts a separate word.
            ic.commitText(" ", 1);
        }
        // Recorded on the first letter only; later letters do not change it.
        if (!wordComposer.isComposingWord2()) {
            wordComposer.setAutoCapitalized(keyboardView != null && keyboardView.isShifted());
        }
        if (keyboardView != null && keyboardView.isShifted()) {
            // E.g. with shift on, 'a' (97) becomes 'A' (65).
            code = Character.toUpperCase(code);
        }
        justAddedSpace = false;
        UsageStats.recordTyping();
        wordComposer.addCodePoint(code, x, y, keyCodes);
        // The whole typed word is sent again as composing text, replacing the previous composing
        // span.
        ic.setComposingText(wordComposer.getTypedWord());
        textContext.appendCharacter((char) code);
        // A one-shot shift ends after one letter; caps lock keeps it.
        if (!capsLock && keyboardView != null && keyboardView.isShifted()) {
            keyboardView.setShiftedState(false);
        }
        keyFeedbackManager.playKeySound(this, code);
        // Letters only schedule a suggestion update through mHandler, while separators request one
        // at once.
        mHandler.scheduleUpdate();
    }

    private void handleSeparator(int code, EditorConnection ic) {
        if (reverseRtlSigns && TextUtils.getLayoutDirectionFromLocale(inputLocale) == View.LAYOUT_DIRECTION_RTL) {
            // Brackets and signs go mirrored in a right-to-left language.
            code = UCharacter.getMirror(code);
        }
        // correctedFrom is cleared for every separator; only a correction made by this same space
        // sets it again.
        boolean corrected = false;
        correctedFrom = null;
        if (wordComposer.isComposingWord2()) {
            // Auto-correction runs only on a space; punctuation commits the word as typed.
            corrected = autoCorrect && code == ' ' && commitBestSuggestion(ic);
            if (!corrected) {
                commitTyped();
            }
        }
        if (code == ' ' && justAddedSpace && !corrected) {
            // A space after the automatic one after a picked word replaces it.
            ic.deleteSurroundingText(1, 0);
        }
        // Read after the word was committed, so these two characters include the end of that word.
        CharSequence before = ic.getTextAround(2, 0).getFirst();
        // E.g. the field ends "end " and a space is typed: before is "d ", so that space is
        // removed and ". " is committed, giving "end. ".
        if (code == ' ' && autoPunctuate && !corrected && before.length() == 2 && before.charAt(1) == ' '
                && Character.isLetterOrDigit(before.charAt(0))) {
            // Double space ends the sentence.
            ic.deleteSurroundingText(1, 0);
            ic.commitText(". ", 1);
        } else if (!corrected || code != ' ') {
            ic.commitText(String.valueOf((char) code), 1);
            if (code == ',' && autoSpaceAfterComma) {
                ic.commitText(" ", 1);
            }
        }
        // Reset only after the check above, so only the first space after a pick replaces the
        // automatic one.
        justAddedSpace = false;
        textContext.appendCharacter((char) code);
        keyFeedbackManager.playKeySound(this, code);
        // Unlike letters, separators refresh the shift state and the suggestions at once.
        updateShiftState();
        updateSuggestions(true);
    }

    /**
     * Commits the first suggestion in place of the typed word when it differs and the strip's list
     * was made for that word; true if so.
     */
    private boolean commitBestSuggestion(EditorConnection ic) {
        // The strip's current list, or null when there is no strip.
        SuggestionResult suggestions = candidateView == null ? null : candidateView.getSuggestions();
        String typed = wordComposer.getTypedWord();
        // Gives up unless the list exists, is not empty, says it will auto-correct, and does not
        // take the typed word as valid, and unless it was made for exactly this word.
        if (suggestions == null || suggestions.isEmpty() || !suggestions.willAutoCorrect
                || suggestions.typedWordValid || !typed.equals(suggestionsWord)) {
            return false;
        }
        String best = suggestions.getWord(0);
        // E.g. typed "teh" with best "the" is replaced; an empty best or one equal to "teh" leaves
        // the typed word.
        if (TextUtils.isEmpty(best) || best.equals(typed)) {
            return false;
        }
        // Setting the composing span to the best word and then finishing it puts the correction
        // where the typed word was.
        ic.setComposingText(best);
        ic.finishComposingText();
        ic.commitText(" ", 1);
        keyFeedbackManager.onAutoCorrect(this, typed, best, true, inputLocale);
        UsageStats.recordAutoCorrection(typed, best);
        // Remembered so that handleDelete can undo it by deleting correctedTo plus its space.
        correctedFrom = typed;
        correctedTo = best;
        learnWord(best);
        resetComposing();
        return true;
    }

    private void correctedFromIfNotSpace(int code) {
        if (code != ' ') {
            correctedFrom = null;
        }
    }

    private void handleDelete(EditorConnection ic) {
        if (deleteWords) {
            // A whole word goes, vibrating as "word_delete_vibration" says.
            resetComposing();
            EditActionHandler.deleteCurrentWord(WORD_SEPARATORS, ic);
            if (wordDeleteVibration) {
                keyFeedbackManager.vibrate(this, AppPreferences.getVibrationLength());
            }
            // onTextEdited reads the text again from the field, since this deletion went around
            // the local copy.
            onTextEdited();
            return;
        }
        keyFeedbackManager.playKeySound(this, Keyboard.KEYCODE_DELETE);
        UsageStats.recordBackspace();
        // Korean deletions are left entirely to the Hangul composer.
        if (isKorean()) {
            hangulComposer.onKey(Keyboard.KEYCODE_DELETE, false, keyboardView, ic, true);
            return;
        }
        if (spaceUndoCorrection && correctedFrom != null) {
            // Undo the last auto-correction: the corrected word and its space go back to the typed word.
            ic.deleteSurroundingText(correctedTo.length() + 1, 0);
            // E.g. "teh" corrected to "the" and a space: 3 + 1 = 4 characters are deleted and
            // "teh" is written back, without a space.
            ic.commitText(correctedFrom, 1);
            UsageStats.recordAutoCorrectionUndo();
            correctedFrom = null;
            updateSuggestions(true);
            return;
        }
        if (wordComposer.isComposingWord2()) {
            // When the last letter goes, composing ends with an empty commit, which clears the
            // span.
            wordComposer.deleteLast();
            if (wordComposer.isComposingWord2()) {
                ic.setComposingText(wordComposer.getTypedWord());
            } else {
                ic.commitText("", 1);
            }
            // The local copy drops the same one character.
            textContext.deleteLastChars2(1);
        } else {
            ExtractedText et = ic.getExtractedText(new ExtractedTextRequest());
            // A selection is replaced by nothing; otherwise a DEL key event lets the field delete
            // one character.
            if (et != null && et.selectionStart != et.selectionEnd) {
                deleteSelectedText();
            } else {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        }
        justAddedSpace = false;
        updateShiftState();
        mHandler.scheduleUpdate();
    }

    public final void handleShift() {
        if (keyboardView == null) {
            return;
        }
        // E.g. taps at 1000 ms and 1300 ms are 300 ms apart, under 400, so the second tap locks
        // the capitals if the first left the keyboard shifted and not locked.
        long now = System.currentTimeMillis();
        if (keyboardView.isShifted() && !capsLock && now - lastShiftTime < 400) {
            // Shift twice in a row locks the capitals.
            lockCaps();
        } else {
            // From caps lock one tap goes to lower case.
            boolean shifted = capsLock || keyboardView.isShifted();
            capsLock = false;
            keyboardView.getLatinKeyboard().setStickyState(false);
            // Shifted or locked goes to lower case; lower case goes to a one-shot shift.
            keyboardView.setShiftedState(!shifted);
        }
        // Stored on every tap, so a third quick tap is timed against the second.
        lastShiftTime = now;
    }

    private void lockCaps() {
        // Caps lock lives in three places that must agree: capsLock, the keyboard's sticky state
        // and the switcher.
        capsLock = true;
        keyboardView.getLatinKeyboard().setStickyState(true);
        keyboardSwitcher.setShiftLocked();
        keyboardView.invalidateAll();
    }

    private void performEditorAction(int code) {
        EditorInfo info = getCurrentInputEditorInfo();
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // -8 and -9 force next and previous. Other codes use the field's own action from
        // imeOptions, masked to the action bits.
        int action = code == -8 ? EditorInfo.IME_ACTION_NEXT : code == -9 ? EditorInfo.IME_ACTION_PREVIOUS
                : info == null ? EditorInfo.IME_ACTION_UNSPECIFIED : info.imeOptions & EditorInfo.IME_MASK_ACTION;
        // Fields with no action get a newline instead.
        if (action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE) {
            sendKeyChar('\n');
        } else {
            ic.performEditorAction(action);
        }
    }

    private void startVoiceInput() {
        // Nothing happens when no recogniser is available.
        if (SpeechRecognitionSupport.isAvailable(this)) {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            // The locale string, e.g. "en_US", is passed as the recognition language.
            intent.putExtra("android.speech.extra.LANGUAGE", inputLocale.toString());
            // A service gets no activity result: the recogniser hands the words it heard to the keyboard.
            SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            // The listener destroys the recogniser after one result or error, so each use creates
            // a new one.
            recognizer.setRecognitionListener(new VoiceResults(recognizer));
            recognizer.startListening(intent);
            // The first use, and the first use in a language the recogniser does not list, are kept.
            if (!voiceInputUsed) {
                voiceInputUsed = true;
                AppPreferences.markVoiceInputUsed();
            }
            if (!voiceInputUnsupportedLocaleUsed && !voiceInputLocales.contains(inputLocale.toString())) {
                voiceInputUnsupportedLocaleUsed = true;
                AppPreferences.markVoiceInputUnsupportedLocaleUsed();
            }
        }
    }

    /** Types the best of the words heard, then lets the recogniser go. */
    private final class VoiceResults implements RecognitionListener {
        private final SpeechRecognizer recognizer;

        VoiceResults(SpeechRecognizer recognizer) {
            this.recognizer = recognizer;
        }

        @Override
        public void onResults(Bundle results) {
            // The platform lists recognition results by decreasing confidence, so the first is
            // taken.
            ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (heard != null && !heard.isEmpty()) {
                // The words heard come after a space, but at the start of the field.
                String before = getEditorConnection().getTextAround(1, 0).getFirst();
                // E.g. the field ends "hello": the last character is "o", so " world" is
                // committed; an empty field or a trailing space gives "world".
                boolean spaced = before.isEmpty() || Character.isWhitespace(before.charAt(0));
                onTextCommitted(spaced ? heard.get(0) : " " + heard.get(0));
            }
            recognizer.destroy();
        }

        @Override
        public void onError(int error) {
            recognizer.destroy();
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    private boolean isKorean() {
        // Korean is detected by language code only, and it routes keys through the Hangul
        // composer.
        return inputLocale != null && "ko".equals(inputLocale.getLanguage());
    }

    /** Ends the composing word as it was typed. */
    private void commitTyped() {
        // Does nothing while no word is composing, so callers can call it freely.
        if (wordComposer.isComposingWord2()) {
            String typed = wordComposer.getTypedWord();
            EditorConnection ic = getEditorConnection();
            // The composing text is set to the typed word again before it is finished, so the
            // field holds exactly what was typed.
            ic.setComposingText(typed);
            ic.finishComposingText();
            keyFeedbackManager.onAutoCorrect(this, typed, null, false, inputLocale);
            learnWord(typed);
            resetComposing();
        }
    }

    private void resetComposing() {
        wordComposer.reset();
        // Guarded because the Hangul composer is only created partway through onCreate.
        if (hangulComposer != null) {
            hangulComposer.reset();
        }
    }

    /** Hands a committed word, with the text before it, to the user model. */
    private void learnWord(String word) {
        // Null and one-letter words are not learned; e.g. "a" is skipped and "ok" is learned.
        if (word != null && word.length() > 1 && UserLanguageManager.isInitialized()) {
            // The user model may have started after this input did: it is told of its new words here.
            UserLanguageManager.getInstance().removeListener(this);
            // Removing before adding keeps this service from being registered twice.
            UserLanguageManager.getInstance().addListener(this);
            // The 100 characters before the cursor, read after the commit, go to the model with
            // the word as its context.
            UserLanguageManager.getInstance().dispatch(getEditorConnection().getTextAround(100, 0), word);
            // A save is marked pending instead of being made for each word.
            mHandler.markPendingSave();
        }
    }

    /** The user model learned a word it did not know. */
    @Override
    public void onResult(String word) {
        // Learned words are handed to mHandler.
        mHandler.addLearnedWord(word);
    }

    public final void onTextEdited() {
        // Used after edits made outside the typing path: the composer and the local copy start
        // again from the field, and then the shift state and suggestions are recomputed.
        resetComposing();
        textContext.reset(getEditorConnection());
        updateShiftState();
        updateSuggestions(true);
    }

    public final void deleteSelectedText() {
        // Committing empty text replaces the selection with nothing.
        getEditorConnection().commitText("", 1);
    }

    public final int getSelectionStart() {
        return selectionStart;
    }

    public final int getSelectionEnd() {
        return selectionEnd;
    }

    /** Sends a cursor key, with shift held when the selection is to grow. */
    public final void sendNavigationKey(int keyCode, boolean shift) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // The word is committed first, so the cursor moves away from committed text and not from
        // inside a composing span.
        commitTyped();
        // Shift is held down around the key so that the field extends the selection; the key
        // events also carry META_SHIFT_ON.
        if (shift) {
            ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0));
        }
        int meta = shift ? KeyEvent.META_SHIFT_ON : 0;
        ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
        if (shift) {
            ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0));
        }
    }

    public final void handleClipboardChange(ClipboardManager clipboard) {
        onClipboardChanged(clipboard);
    }

    public final void onClipboardChanged(ClipboardManager clipboard) {
        if (keyboardView != null) {
            keyboardView.setClipboardKeys(clipboard);
        }
        if (candidateView != null) {
            candidateView.refresh();
        }
    }

    /** A long press on a key whose popup does not open: on shift it locks the capitals (on Korean shift is the composer's). */
    public final void notifyKeyCode(int code) {
        if (code == Keyboard.KEYCODE_SHIFT && keyboardView != null && !isKorean()) {
            lockCaps();
            // Marks the shift release that is still to come, so onTextInput ignores it instead of
            // toggling the lock off.
            shiftLongPressed = true;
        }
    }

    public final void processPendingInput() {
        updateSuggestions(false);
    }

    public final void resetCache() {
        textContext.reset(getEditorConnection());
    }

    /** The edited field's connection: the strip's search box while it is open. */
    public final EditorConnection getEditorConnection() {
        if (searchEditor != null && searchEditorInfo != null) {
            // A new connection on each call. While the search box is open it takes all typing in
            // place of the app's field; a new EditorInfo is used, and the stored searchEditorInfo
            // is only checked for presence.
            return new EditorConnection(searchEditor.onCreateInputConnection(new EditorInfo()));
        }
        return new EditorConnection(getCurrentInputConnection());
    }

    // </editor-fold>

    // <editor-fold desc="shift state and language">

    /** Capitalises the next letter at a sentence start when auto-capitalisation is on. */
    public final void updateShiftState() {
        // Caps lock and a composing word keep the shift state as it is.
        if (keyboardView == null || capsLock || wordComposer.isComposingWord2()) {
            return;
        }
        EditorInfo info = getCurrentInputEditorInfo();
        InputConnection ic = getCurrentInputConnection();
        boolean caps = false;
        // Hangul has no capitals: its shift key is the composer's own latch.
        if (autoCap && !isKorean() && ic != null && info != null && info.inputType != InputType.TYPE_NULL) {
            // The field's own caps mode comes first, and any non-zero answer shifts.
            caps = ic.getCursorCapsMode(info.inputType) != 0;
            CharSequence before = ic.getTextBeforeCursor(2, 0);
            if (!caps && before != null && !isNoCapsField(info.inputType)) {
                String text = before.toString();
                // The fallback shifts at an empty start or after a sentence end and a space; e.g.
                // ". " shifts, while "a " and "  " do not.
                caps = text.length() == 0 || text.trim().length() > 0 && text.endsWith(" ")
                        && SENTENCE_END.indexOf(text.charAt(0)) >= 0;
            }
        }
        keyboardView.setShiftedState(caps);
    }

    @Override
    public void onSwitchLanguage() {
        onSwitchLanguage(true);
    }

    private void onSwitchLanguage(boolean next) {
        // The word is committed in the old language before the switch, even when there is no other
        // language to switch to.
        commitTyped();
        // With fewer than two languages there is nothing to switch to.
        if (stringNormalizer.size() < 2) {
            return;
        }
        stringNormalizer.next(next);
        inputLocale = stringNormalizer.getCurrentLocale();
        keyboardSwitcher.setTheme(stringNormalizer);
        // The new language is saved as the input language.
        AppPreferences.setInputLanguage(inputLocale.toString());
        keyboardSwitcher.refreshKeyboards(true, inputLocale);
        keyboardSwitcher.switchKeyboardMode(getKeyboardMode(getCurrentInputEditorInfo()), showMic, autoCap,
                getCurrentInputEditorInfo(), inputLocale);
        // changeLanguage runs last, once keyboards exist for the new locale.
        changeLanguage(false);
    }

    private void changeLanguage(boolean force) {
        predictionHandler.setLocale(inputLocale);
        if (candidateView != null) {
            candidateView.setLocale(inputLocale);
        }
        if (LanguageManager.isInitialized()) {
            // The language model reports back to this service through onModelLoaded.
            LanguageManager.getInstance().changeLanguage(inputLocale.toString(), force, this);
        }
        // Also tells the keyboard whether the language's dictionary is there for gesture typing.
        if (ImeUtils.shouldShowFeature(this, inputLocale.toString(), getDictionaryName())) {
            // A language without prediction is noticed once per dictionary.
            AppPreferences.addUnsupportedLocale(getDictionaryName());
            // The notice is posted through mHandler with the language's display name.
            mHandler.postNotice(SupportLevel.UNSUPPORTED, inputLocale.getDisplayLanguage());
        }
    }

    @Override
    public void onModelLoaded(SupportLevel level) {
        // The model's support level for the current language is posted as a notice.
        mHandler.postNotice(level, inputLocale.getDisplayLanguage());
    }

    public final Locale getInputLocale() {
        return inputLocale;
    }

    public final String getDictionaryName() {
        // The normalized name of the locale string, or "" without a locale.
        return inputLocale == null ? "" : LanguageManager.normalizeLanguage(inputLocale.toString());
    }

    public final String getDictionaryVersion() {
        return ThemeInflater.getAppVersion(this);
    }

    public static Object getDictionaryLoader() {
        // An empty string, not null, while the manager is not initialized.
        return LanguageManager.isInitialized() ? LanguageManager.getInstance() : "";
    }

    public static String getMessage() {
        return message == null ? "" : message;
    }

    // </editor-fold>

    // <editor-fold desc="suggestions">

    /** Asks the engine for suggestions for the composing word and the text before it. */
    public final void updateSuggestions(boolean all) {
        // Nothing happens while suggestions are off in either flag or the strip does not exist.
        if (!showSuggestions || !suggestionsEnabled || candidateView == null) {
            return;
        }
        // When prediction is limited, the strip is emptied so that no stale list remains.
        if (!PredictionLimitingFeatureManager.isPredictionEnabled(this)) {
            candidateView.setSuggestions(SuggestionResult.EMPTY);
            return;
        }
        predictionHandler.setWordPrediction(autoWordCompletion);
        // Records which word this request was for; showSuggestions copies it to suggestionsWord,
        // pairing the shown list with its word.
        requestedWord = wordComposer.getTypedWord();
        // The answer comes back through onSuggestionsReady.
        predictionHandler.requestPrediction(wordComposer, textAroundCursor(), null);
    }

    /** The text before the composing word, and the word itself, as the engine takes them. */
    private com.solrefen.api.prediction.TextTriple textAroundCursor() {
        // Up to 100 characters before the cursor.
        String before = getEditorConnection().getTextAround(100, 0).getFirst();
        String word = wordComposer.isComposingWord2() ? wordComposer.getTypedWord() : "";
        if (before.endsWith(word)) {
            before = before.substring(0, before.length() - word.length());
        }
        return new com.solrefen.api.prediction.TextTriple(before, word, "id");
    }

    @Override
    public void onSuggestionsReady(SuggestionResult suggestions, WordComposer word) {
        // The results are posted to mHandler, not shown here.
        mHandler.postSuggestions(suggestions, true);
    }

    public final void showSuggestions(SuggestionResult suggestions, boolean complete) {
        if (candidateView != null) {
            candidateView.setSuggestions(suggestions);
            // Pairs the shown list with the word it was requested for; commitBestSuggestion relies
            // on this pairing.
            suggestionsWord = requestedWord;
        }
    }

    public final void syncSuggestions() {
        updateSuggestions(true);
    }

    /** The user picked a suggestion: it replaces the composing word, followed by a space. */
    public final void pickSuggestion(int index, CharSequence text) {
        EditorConnection ic = getEditorConnection();
        String word = text.toString();
        UsageStats.recordPick(wordComposer.getTypedWord(), word);
        // A composing word is replaced in place; otherwise the picked word is inserted at the
        // cursor.
        if (wordComposer.isComposingWord2()) {
            ic.setComposingText(word);
            ic.finishComposingText();
        } else {
            ic.commitText(word, 1);
        }
        learnWord(word);
        resetComposing();
        // justAddedSpace lets a space typed next replace this automatic one.
        if (autoSpace) {
            ic.commitText(" ", 1);
            justAddedSpace = true;
        }
        // A picked word is never undone as an auto-correction.
        correctedFrom = null;
        textContext.appendSuggestion(word);
        updateShiftState();
        updateSuggestions(true);
    }

    /** Replaces the whole text of the field with the grammar checker's corrected text. */
    public final void commitCorrection(String corrected) {
        // The composer is reset first, since the whole text, including any composing word, is
        // replaced.
        resetComposing();
        EditActionHandler.replaceAllText(getEditorConnection(), corrected);
    }

    /** The grammar checker's session: the field's text, read and replaced through the keyboard. */
    private InputMethodSettings createGrammarSession() {
        InputMethodSettings settings = new InputMethodSettings();
        // The session's language code and region come from the input locale.
        settings.setCode(inputLocale.getLanguage());
        settings.setRegion(LanguageSettings.parseRegion(inputLocale.getCountry()));
        settings.setInputService(this);
        settings.setView(inputView);
        settings.setView(new ImeTextContext() {
            @Override
            public String getInputText() {
                String text = getEditorConnection().getTextContent();
                // An empty field gives null rather than "".
                return TextUtils.isEmpty(text) ? null : text;
            }

            /** The bar reads this as the current language (LanguageSettings.parseRegion). */
            @Override
            public String getSelectedText() {
                return inputLocale == null ? null : inputLocale.toString();
            }

            @Override
            public void setText(String text) {
                commitCorrection(text);
            }
        });
        return settings;
    }

    public final void onSuggestionAction() {
        updateSuggestions(true);
    }

    public final void onWordLearned(String word) {
        if (candidateView != null) {
            candidateView.onWord(word);
        }
    }

    /** An action of the candidate bar; 9 closes (hides) the strip. */
    public final void onCandidateAction(int action) {
        if (action == 9 && candidateView != null) {
            candidateView.setVisibility(View.GONE);
        }
    }

    public final void trackEvent(String action, String label, Long value) {
        GingerAnalytics.getInstance(this).sendEvent("Keyboard", action, label, value);
    }

    public final void refreshPredictions() {
        // Only once the API layer is initialized.
        if (ApiManager.isInitialized()) {
            updateSuggestions(true);
        }
    }

    // </editor-fold>

    // <editor-fold desc="settings">

    public final void setAutoCap(boolean autoCap) {
        this.autoCap = autoCap;
    }

    public final void setAutoCorrect(boolean enabled, boolean autoCorrect) {
        // Both the feature switch and the user's choice must be on; the other two-flag setters
        // work the same way.
        this.autoCorrect = enabled && autoCorrect;
    }

    public final void setShowSuggestions(boolean enabled, boolean show) {
        suggestionsEnabled = enabled;
        // suggestionsSetting keeps the given value so that setFeatureState can restore it after a
        // disable.
        suggestionsSetting = enabled;
        showSuggestions = show;
        // Prediction and the strip need both flags.
        predictionHandler.setPredictEnabled(enabled && show);
        if (candidateView != null) {
            candidateView.setEnabled(enabled && show);
        }
    }

    public final void setUseServer(boolean enabled, boolean useServer) {
        this.useServer = enabled && useServer;
        // The combined server flag is passed to the API initializer.
        ApiInitializer.setPredictionEnabled(this.useServer);
    }

    public final void setUseEncryption(boolean useEncryption) {
        this.useEncryption = useEncryption;
        predictionHandler.setAutoSpace(useEncryption);
    }

    public final void setAutoWordCompletion(boolean enabled, boolean completion) {
        autoWordCompletion = enabled && completion;
    }

    public final void setShowTopRow(boolean show) {
        keyboardSwitcher.setTopRowEnabled(show);
    }

    public final boolean isTopRowEnabled() {
        return AppPreferences.isShowTopRow();
    }

    public final void setAutoPunctuate(boolean autoPunctuate) {
        this.autoPunctuate = autoPunctuate;
    }

    public final void setWordDeleteVibration(boolean vibrate) {
        wordDeleteVibration = vibrate;
    }

    public final void setPredictionOnHardkeys(boolean predictionOnHardkeys) {
        this.predictionOnHardkeys = predictionOnHardkeys;
    }

    public final void setAlwaysFullscreen(boolean alwaysFullscreen) {
        this.alwaysFullscreen = alwaysFullscreen;
        // updateFullscreenMode makes the platform ask onEvaluateFullscreenMode again, which now
        // reads this flag.
        updateFullscreenMode();
    }

    public final void setShowResizeButton(boolean show) {
        showResizeButton = show;
        if (candidateView != null) {
            candidateView.setShowFull(show);
        }
    }

    public final void setPopupOn(boolean popupOn) {
        keyboardSwitcher.setKeyPreviewEnabled(popupOn);
    }

    public final void setAutoSpace(boolean autoSpace) {
        this.autoSpace = autoSpace;
    }

    public final void setAutoSpaceAfterComma(boolean autoSpaceAfterComma) {
        this.autoSpaceAfterComma = autoSpaceAfterComma;
    }

    public final void setSpaceUndoCorrection(boolean spaceUndoCorrection) {
        this.spaceUndoCorrection = spaceUndoCorrection;
    }

    public final void setUseNewCandidateLayout(boolean useNew) {
        if (candidateView != null) {
            candidateView.setBatchMode(useNew);
        }
    }

    public final void setReadWordsMode(ReadAloudMode mode) {
        readWordsMode = mode;
        if (keyFeedbackManager.setReadMode(mode)) {
            TtsHelper.init(this, inputLocale);
        }
    }

    public final void setLongClickDuration(int duration) {
        if (keyboardView != null) {
            keyboardView.setCustomLongClickDuration(duration);
        }
    }

    public final void setReverseRtlSigns(boolean reverse) {
        reverseRtlSigns = reverse;
    }

    public final void setReverseRtlPrediction(boolean reverse) {
        reverseRtlPrediction = reverse;
        if (candidateView != null) {
            candidateView.setRtlEnabled(reverse);
        }
    }

    public final void setShowMic(boolean show) {
        showMic = show;
        // The voice key, and on the main keyboard (the symbols keyboard then long-presses to it).
        keyboardSwitcher.updateKeyboardState(show, show, autoCap, getCurrentInputEditorInfo(), inputLocale);
        // Keyboards are rebuilt so that the voice key follows the new setting.
        keyboardSwitcher.refreshKeyboards(true, inputLocale);
    }

    public final void setVoiceInputHistory(boolean used, boolean usedUnsupported) {
        voiceInputUsed = used;
        voiceInputUnsupportedLocaleUsed = usedUnsupported;
    }

    /** The languages the recogniser is known to hear. */
    public final void setVoiceInputLocales(ArrayList<String> locales) {
        voiceInputLocales = locales;
    }

    public final void setCandidateBtnMode(SearchButtonMode mode) {
        if (candidateView != null) {
            candidateView.setSettings(mode);
        }
    }

    /** Status bit 1: gesture typing; bit 2: the word floating while swiping. */
    public final void setFeatureState(boolean disabled, int status) {
        boolean setting = suggestionsSetting;
        setShowSuggestions(!disabled && setting, showSuggestions);
        // Restored after the call above overwrote it, so enabling the feature again brings back
        // the user's choice; e.g. setting true with disabled true turns suggestions off while the
        // setting stays true.
        suggestionsSetting = setting;
        // Gesture typing follows bit 1 unless disabled; e.g. status 3 turns on both gesture typing
        // and the floating word, and status 2 only the floating word.
        PointerTracker.setGestureHandlingEnabled(!disabled && (status & 1) != 0);
        if (keyboardView != null) {
            keyboardView.setPreviewFlags((status & 1) != 0, (status & 2) != 0);
        }
    }

    /** The stored heights are unset; the keyboard takes its theme's default height. */
    public static void m(boolean unset) {
        defaultHeight = unset;
    }

    // </editor-fold>

    // <editor-fold desc="storage">

    public static Object loadObject(String key) {
        // Both a storage failure and any runtime error read as null, so callers treat every
        // failure as a missing object.
        try {
            return AItypeApp.getClient() == null ? null : AItypeApp.getClient().readObject(key);
        } catch (StoreException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean saveObject(Object object, String key) {
        try {
            // False also means that there is no client; only StoreException is caught here.
            return AItypeApp.getClient() != null && AItypeApp.getClient().storeObject(object, key);
        } catch (StoreException e) {
            return false;
        }
    }

    // </editor-fold>

    // <editor-fold desc="keyboard listener">

    @Override
    public void onKeyDown(int primaryCode, boolean shift) {
        keyState.markActive();
    }

    @Override
    public void onKeyUp(int primaryCode, boolean slidOff) {
        // Any key release clears the key-down mark.
        keyState.reset();
        // A finger slid off a held shift or ?123 onto another key: that key comes shifted or from
        // the symbols.
        if (slidOff && (primaryCode == Keyboard.KEYCODE_SHIFT || primaryCode == Keyboard.KEYCODE_MODE_CHANGE) && keyboardView != null) {
            // Remembered until onStickyKeyReleased releases it after the next key.
            slidModifier = primaryCode;
            if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                changeKeyboardMode();
            } else {
                // A slid-off shift is a one-shot shift, not the long-press lock.
                shiftLongPressed = false;
                keyboardView.setShiftedState(true);
            }
        }
    }

    @Override
    public boolean onKeyHandled(int primaryCode) {
        return primaryCode == Keyboard.KEYCODE_SHIFT || primaryCode == Keyboard.KEYCODE_MODE_CHANGE;
    }

    @Override
    public void onKeyEvent(AItypeKey key) {
        keyboardSwitcher.onEmojiKey(key);
    }

    @Override
    public void onTextCommitted(CharSequence text) {
        // Text from emoji, voice or other sources commits the composing word first, so the two are
        // not merged.
        commitTyped();
        getEditorConnection().commitText(text, 1);
        updateShiftState();
        updateSuggestions(true);
    }

    @Override
    public void onCustomRequest() {
        ImeUtils.openSettings(this);
    }

    @Override
    public void onEndBatch() {
    }

    @Override
    public void onSuggestionPicked(PointerSamples word) {
    }

    @Override
    public void onSuggestionDeleted(PointerSamples word) {
    }

    @Override
    public void onUpdateSuggestions() {
        updateSuggestions(true);
    }

    @Override
    public void onUpdateShift() {
        updateShiftState();
    }

    @Override
    public void onRepeatKey() {
        // Each repeat of a held delete acts as one delete key press; after the long press,
        // deleteWords makes each repeat take a word.
        onTextInput(Keyboard.KEYCODE_DELETE, null, -1, -1);
    }

    @Override
    public void onStartInput() {
        keyState.markActive();
    }

    @Override
    public void onCancelInput() {
        keyState.reset();
    }

    /** A swiped word stays composing until the next swipe ends, so that swipe's context leaves it out. */
    @Override
    public void onStartBatchInput() {
        if (!wordComposer.isBatchInput()) {
            // A typed word is committed before the swipe starts; a swiped word is left composing.
            commitTyped();
        }
        // The trail and the floating word follow the gesture settings (a new keyboard switches the trail off).
        keyboardView.setPreviewFlags(AppPreferences.isPreviewOverlayEnabled(), AppPreferences.isSuggestionOverlayEnabled());
    }

    /** The best word so far floats over the keyboard; the strip shows the others. */
    @Override
    public void onUpdateBatchInput(PointerSamples points) {
        // Each move predicts again from all the samples so far.
        String best = predictSwipe(points);
        if (keyboardView != null) {
            // A one-word result shown on the keyboard itself, not in the strip.
            keyboardView.setSuggestions(new SuggestionResult(java.util.Collections.singletonList(
                    new SuggestionWord(best, 0, 0, null)), false, false, false, false, false, true, 0));
        }
    }

    /** The best word becomes the composing word, after a space when the word before was swiped too. */
    @Override
    public void onEndBatchInput(PointerSamples points) {
        String best = predictSwipe(points);
        // Read before commitTyped clears it. A word composing here can only be an earlier swipe,
        // since onStartBatchInput committed any typed word.
        boolean afterSwipe = wordComposer.isComposingWord2();
        commitTyped();
        onCancelBatchInput();
        // With no prediction, the field stays as the commit above left it.
        if (best.length() == 0) {
            return;
        }
        if (keyboardView.isShifted()) {
            // E.g. "hello" becomes "HELLO" under caps lock, or "Hello" under a one-shot shift,
            // which is then dropped.
            best = capsLock ? best.toUpperCase(inputLocale) : StringUtils.capitalize(best, inputLocale);
            keyboardView.setShiftedState(capsLock);
        }
        EditorConnection ic = getEditorConnection();
        if (afterSwipe) {
            ic.commitText(" ", 1);
        }
        // The swiped word stays composing and marked as batch input, so the next letter or swipe
        // knows to put a space before its own word.
        wordComposer.setBatchInput(best);
        ic.setComposingText(best);
        textContext.appendSuggestion(best);
    }

    @Override
    public void onCancelBatchInput() {
        // A composing word survives a cancelled swipe; only an empty composer is reset.
        if (!wordComposer.isComposingWord2()) {
            resetComposing();
        }
        if (keyboardView != null) {
            keyboardView.scheduleRefreshDelayed();
        }
    }

    /** Asks the swipe predictor for the samples, with the text before any composing word as context; "" for none. */
    private String predictSwipe(PointerSamples points) {
        // The samples are stored in the composer, which is handed to the predictor.
        wordComposer.setComposedData(points);
        java.util.List words = keyboardView == null || !PredictionLimitingFeatureManager.isPredictionEnabled(this)
                ? null : predictionHandler.getPredictedWords(this,
                new com.solrefen.api.prediction.TextTriple(textAroundCursor().getFirst(), "", "id"),
                keyboardView.getLatinKeyboard().getKeyboardData(), wordComposer);
        // The first word is the best; an empty or null list gives "".
        return words == null || words.isEmpty() ? "" : (String) words.get(0);
    }

    @Override
    public void onTouchRelease(int code) {
        // Lifting the finger ends word-wise deletion.
        deleteWords = false;
    }

    /** The key slid to from a held shift or ?123 was typed: the modifier is released. */
    @Override
    public void onStickyKeyReleased() {
        // A slid ?123 switches the keyboard back, and a slid shift recomputes the automatic state;
        // the value is then reset so that the next key is unaffected.
        if (slidModifier == Keyboard.KEYCODE_MODE_CHANGE) {
            changeKeyboardMode();
        } else if (slidModifier == Keyboard.KEYCODE_SHIFT) {
            updateShiftState();
        }
        slidModifier = 0;
    }

    /** 2: the delete key is held past its long press; from then on each repeat takes a word. */
    @Override
    public void onKeyboardEvent(int event) {
        if (event == 2 && keyboardView != null) {
            deleteWords = true;
            // A word every three repeat intervals (150 ms): more text a second than letter by letter.
            keyboardView.setRepeatScale(3);
        }
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void swipeDown() {
    }

    // </editor-fold>

    /** Web address, e-mail and password fields: the keyboard adds no capitals of its own there. */
    private static boolean isNoCapsField(int inputType) {
        // Only the variation bits are compared; e.g. TYPE_CLASS_TEXT with
        // TYPE_TEXT_VARIATION_PASSWORD gives true.
        switch (inputType & InputType.TYPE_MASK_VARIATION) {
            case InputType.TYPE_TEXT_VARIATION_URI:
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                return true;
            default:
                return false;
        }
    }

    /** The keyboard mode for a field: 1 text, 2 numbers, 3 phone, 4 URL, 5 e-mail, 6 message, 7 web. */
    private static int getKeyboardMode(EditorInfo info) {
        // A missing EditorInfo counts as plain text, which gives mode 1.
        int type = info == null ? InputType.TYPE_CLASS_TEXT : info.inputType;
        switch (type & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            // Dates and times use the number keyboard too.
            case InputType.TYPE_CLASS_DATETIME:
                return 2;
            case InputType.TYPE_CLASS_PHONE:
                return 3;
            default:
                // Text fields choose by variation; e.g. TYPE_TEXT_VARIATION_EMAIL_ADDRESS gives 5,
                // and a password variation falls through to 1.
                switch (type & InputType.TYPE_MASK_VARIATION) {
                    case InputType.TYPE_TEXT_VARIATION_URI:
                        return 4;
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        return 5;
                    case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                        return 6;
                    case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                        return 7;
                    default:
                        return 1;
                }
        }
    }
}
