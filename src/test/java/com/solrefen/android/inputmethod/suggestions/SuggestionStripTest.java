/*
 * Runs the keyboard service with AItypeApp as the application and checks the suggestion bar end to
 * end. It covers the words shown for typed text, tapping, long pressing and backspace, hardware
 * keys, settings changed live, and the trial and edition. Before each test, startEngine waits
 * until ApiManager and UserLanguageManager are ready, then startKeyboard takes the service and
 * field from ImeFixture and the bar from the service's candidateView field. Input goes through
 * onTextInput or onKeyDown, and settle then advances the main looper and sleeps, so results from
 * other threads are posted and handled before the strip is read. Settings live in the shared
 * AppPreferences, so most tests set the ones they rely on before startKeyboard.
 */
package com.solrefen.android.inputmethod.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.CandidateView;
import com.android.inputmethod.latin.LatinIME;
import com.evvofen.android.internal.settings.InputMethodSettings;
import com.evvofen.android.internal.view.ImeTextContext;
import com.solrefen.android.AItypeApp;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.ui.dialog.TrialExpiryDialog;
import com.solrefen.api.ApiManager;
import com.solrefen.autotext.AutotextStore;
import com.solrefen.language.model.UserLanguageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** The suggestion bar as the keyboard service shows it, with the app's engine and English model. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AItypeApp.class)
public class SuggestionStripTest {
    /**
     * Replaced by each startKeyboard; tests that call it twice must look up views again from the
     * new bar.
     */
    private LatinIME ime;
    private EditText field;
    private AItypeCandidateView bar;

    @Before
    public void startEngine() throws Exception {
        // Polls through settle until both managers report ready, failing after 20 s.
        waitFor(() -> ApiManager.isInitialized() && UserLanguageManager.isInitialized()
                && UserLanguageManager.getInstance().isReady());
        // Set for every test ahead of startKeyboard; the expected field texts below are all lower
        // case as typed.
        AppPreferences.getPreferences().edit().putBoolean("auto_cap", false).commit();
    }

    /** The keyboard started on a text field, its bar in the field's window. */
    private void startKeyboard() throws Exception {
        ImeFixture fx = new ImeFixture();
        ime = fx.ime;
        field = fx.field;
        // Read from the service's private field by reflection, so it is the very bar the service
        // updates.
        bar = ReflectionHelpers.getField(ime, "candidateView");
        settle();
    }

    private void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            // Each char is sent as its own code with a one-char array and -1 for both ints; settle
            // runs once after the whole string, so the strip is not refreshed between its chars.
            ime.onTextInput(c, new char[] {c}, -1, -1);
        }
        settle();
    }

    /** Runs the keyboard's messages while the engine answers. */
    private static void settle() throws Exception {
        // 20 rounds of 100 ms looper time plus a 10 ms sleep: 2 s of looper clock and at least 200
        // ms of wall time, the sleep giving other threads time to post results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round of settle; once 20000 ms of wall time have
        // passed the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); settle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private SuggestionStripView strip() {
        // Looked up from the current bar on every call, so it follows each new startKeyboard.
        return (SuggestionStripView) bar.findViewById(ViewIds.suggestionStrip);
    }

    /** The words the new strip shows. */
    private List<String> stripWords() {
        ViewGroup words = (ViewGroup) strip().findViewById(ViewIds.suggestions_container);
        List<String> shown = new ArrayList<>();
        // Only TextView children count, in the strip's order, so get(0) is the first word shown.
        for (int i = 0; i < words.getChildCount(); i++) {
            if (words.getChildAt(i) instanceof TextView) {
                shown.add(((TextView) words.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    private TextView wordView(String word) {
        ViewGroup words = (ViewGroup) strip().findViewById(ViewIds.suggestions_container);
        for (int i = 0; i < words.getChildCount(); i++) {
            View v = words.getChildAt(i);
            if (v instanceof TextView && word.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        // The message lists what the strip did show.
        throw new AssertionError(word + " not in " + stripWords());
    }

    @Test
    public void typingShowsWordsOfTheModelAndTappingOneReplacesTheWord() throws Exception {
        startKeyboard();
        // "th" must be offered "there"; tapping it replaces "th" with the word and a following
        // space.
        type("th");
        assertTrue(stripWords().toString(), stripWords().contains("there"));

        wordView("there").performClick();
        settle();
        assertEquals("there ", field.getText().toString());
    }

    private static void setting(String key, boolean on) {
        AppPreferences.getPreferences().edit().putBoolean(key, on).commit();
    }

    @Test
    public void autoCorrectionOnSpaceIsUndoneByBackspace() throws Exception {
        setting("auto_correct", true);
        setting("space_undo_correction", true);
        startKeyboard();
        type("teh");
        type(" ");
        // With auto_correct on, the space turns "teh" into "the ".
        assertEquals("the ", field.getText().toString());

        // Backspace as code -5 with null chars undoes the correction, leaving the typed word
        // without its space.
        ime.onTextInput(-5, null, -1, -1);
        assertEquals("teh", field.getText().toString());
    }

    @Test
    public void backspaceAfterASecondSpaceDeletesOnlyThatSpace() throws Exception {
        setting("auto_correct", true);
        setting("space_undo_correction", true);
        // Off so the two spaces below are not turned into a sentence end as in
        // doubleSpaceEndsTheSentence.
        setting("auto_puncuate", false);
        startKeyboard();
        // The field and its window have the focus, so the key events of a backspace reach it.
        field.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        type("teh");
        type(" ");
        type(" ");

        ime.onTextInput(-5, null, -1, -1);
        settle();
        assertEquals("the ", field.getText().toString());
    }

    /** Keys of a hardware keyboard (letters and spaces), while the keyboard's own keys are hidden. */
    private boolean pressHardKeys(String keys) throws Exception {
        boolean handled = true;
        for (char c : keys.toCharArray()) {
            // Letters map by offset from KEYCODE_A, so 't' gives KEYCODE_A + 19, which is
            // KEYCODE_T; only lower-case a to z and space map to their keys. The non-short-circuit
            // &= sends every key and yields true only if all were handled.
            int code = c == ' ' ? KeyEvent.KEYCODE_SPACE : KeyEvent.KEYCODE_A + c - 'a';
            handled &= ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        settle();
        return handled;
    }

    @Test
    @Config(qualifiers = "keysexposed-qwerty")
    public void aHardwareKeyboardGetsTheStripCorrectionAndLearningOnlyWhenTheSettingIsOn() throws Exception {
        setting("prediction_on_hardkeys", false);
        startKeyboard();
        assertFalse(ime.onEvaluateInputViewShown());
        // With the setting off, onKeyDown returns false and the service does not handle the
        // letter.
        assertFalse(pressHardKeys("t"));
        // Changed after startKeyboard; the checks that follow show it applies without a restart.
        setting("prediction_on_hardkeys", true);
        // The strip shows, the keyboard's keys do not.
        assertTrue(ime.onEvaluateInputViewShown() && !ime.getKeyboardView().isShown());
        assertTrue(pressHardKeys("th"));
        assertEquals("th", field.getText().toString());
        assertTrue(stripWords().toString(), stripWords().contains("there"));
        field.setText("");
        // Reports the caret moving from 2, after "th", to 0 with no composing span.
        ime.onUpdateSelection(2, 2, 0, 0, -1, -1); // as the system reports the emptied field
        // Each string is pressed and settled in turn: the space opening the next string corrects
        // "teh" to "the", and "zorblat" typed twice is then offered for "zorb".
        for (String word : new String[] {"teh", " zorblat", " zorblat", " zorb"}) {
            pressHardKeys(word);
        }
        assertEquals("the zorblat zorblat zorb", field.getText().toString());
        assertTrue(stripWords().toString(), stripWords().contains("zorblat"));
    }

    @Test
    public void doubleSpaceEndsTheSentence() throws Exception {
        setting("auto_correct", false);
        setting("auto_puncuate", true);
        startKeyboard();
        type("hello  ");
        // Two spaces after "hello" become a period and one space.
        assertEquals("hello. ", field.getText().toString());
    }

    @Test
    public void moreSuggestionsPanelOpensAndItsPickCommits() throws Exception {
        startKeyboard();
        type("th");
        // The long click must be handled and open the panel kept in the strip's
        // moreSuggestionsContainer.
        assertTrue(wordView("the").performLongClick());
        MoreSuggestionsView panel = (MoreSuggestionsView) ((View) ReflectionHelpers.getField(strip(),
                "moreSuggestionsContainer")).findViewById(ViewIds.more_suggestions_view);
        assertTrue(panel.isShown());

        String fifth = strip().suggestionList.getWord(4);
        // The assertion below ties code 1024 + 4 to suggestionList index 4: that word is committed
        // with a space and the panel closes.
        panel.getFeedbackListener().onTextInput(1024 + 4, null, 0, 0);
        settle();
        assertEquals(fifth + " ", field.getText().toString());
        assertFalse(panel.isShown());
    }

    @Test
    public void longPressAndDeleteOnTheOldStripRemovesTheWord() throws Exception {
        setting("use_new_candidate_layout", false);
        startKeyboard();
        type("th");
        CandidateView old = (CandidateView) bar.findViewById(ViewIds.candidateView);
        // Drawn into an offscreen bitmap before its private word positions are read.
        old.draw(new Canvas(Bitmap.createBitmap(old.getWidth(), old.getHeight(), Bitmap.Config.ARGB_8888)));
        List<CharSequence> words = ReflectionHelpers.getField(old, "suggestions");
        int i = words.indexOf("there");
        // The middle of "there": a start of 120 and a width of 80 give x 160; y 5 is near the
        // strip's top.
        int x = ((int[]) ReflectionHelpers.getField(old, "wordStarts"))[i]
                + ((int[]) ReflectionHelpers.getField(old, "wordWidths"))[i] / 2;
        // A press with no release; after settle the delete button is clicked.
        old.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        settle();
        ((Button) ReflectionHelpers.getField(old, "deleteButton")).performClick();
        settle();

        // words is the view's own list, read again after the delete.
        assertTrue(words.contains("the"));
        assertFalse(words.contains("there"));
    }

    @Test
    public void aNewWordTypedTwiceIsLearnedAndSuggested() throws Exception {
        startKeyboard();
        type("zorblat ");
        type("zorblat ");
        type("zorb");
        assertTrue(stripWords().toString(), stripWords().contains("zorblat"));
    }

    @Test
    public void autotextShortcutOffersItsExpansion() throws Exception {
        // Saved before startKeyboard; the expansion must be the first word shown for "brb".
        AutotextStore.saveAutotext(new HashMap<>(Collections.singletonMap("brb", "be right back")));
        startKeyboard();
        type("brb");
        assertEquals("be right back", stripWords().get(0));
    }

    @Test
    public void searchBoxTextGoesToTheBrowser() throws Exception {
        startKeyboard();
        // The settings object gets the service and a view context reporting empty input and no
        // selection, and the bar gets it as its grammar checker.
        InputMethodSettings grammar = new InputMethodSettings();
        grammar.setInputService(ime);
        grammar.setView(new ImeTextContext() {
            public String getInputText() { return ""; }
            public String getSelectedText() { return null; }
            public void setText(String text) { }
        });
        bar.setGrammarChecker(grammar);
        bar.findViewById(ViewIds.actionButton).performClick();
        type("cats");
        // Starting the input view again, with restarting true, must send "cats" as the p query
        // parameter of an ACTION_VIEW intent and leave the field empty.
        ime.onStartInputView(ime.getCurrentInputEditorInfo(), true);

        Intent browse = shadowOf(ime.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("cats", browse.getData().getQueryParameter("p"));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void closeButtonHidesTheBar() throws Exception {
        startKeyboard();
        bar.findViewById(ViewIds.toggleButton).performClick();
        assertFalse(bar.isShown());
    }

    @Test
    public void upgradeButtonOnlyAfterTheTrialAndItOpensTheTrialDialog() throws Exception {
        startKeyboard();
        View divider = bar.findViewById(ViewIds.contentDivider);
        // Hidden while the trial runs.
        assertFalse(divider.isShown());

        // A start time of 1 ms puts the trial far in the past; startKeyboard then builds a new
        // bar, so the divider is looked up again.
        AppPreferences.getPreferences().edit().putLong("pixeling_factor", 1L).commit(); // trial started in 1970
        startKeyboard();
        divider = bar.findViewById(ViewIds.contentDivider);
        // A down event on the divider must show hintButton, whose click opens TrialExpiryDialog.
        divider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle();
        Button upgrade = (Button) bar.findViewById(ViewIds.hintButton);
        assertTrue(upgrade.isShown());
        upgrade.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TrialExpiryDialog);
    }

    @Test
    @Config(qualifiers = "w360dp")
    public void onANarrowScreenTypingGoesOnWhenNotAllWordsFitTheStrip() throws Exception {
        startKeyboard();
        // "zorblax" and "quimbo" are not in the model; whatever the strip fits, every character
        // must reach the field.
        type("the zorblax and the quimbo");
        assertEquals("the zorblax and the quimbo", field.getText().toString());
    }

    @Test
    public void aSpaceCorrectsOnlyWithTheListMadeForTheTypedWord() throws Exception {
        setting("auto_correct", true);
        startKeyboard();
        type("teh");
        assertEquals("the", stripWords().get(0));
        // "x" and space at once, before the strip has words for "tehx".
        ime.onTextInput('x', new char[] {'x'}, -1, -1);
        // type settles only after the space, so the space meets "tehx" while the strip still holds
        // the list for "teh" and must leave the word as typed.
        type(" ");
        assertEquals("tehx ", field.getText().toString());
    }

    @Test
    public void typingAndStripSettingsChangedWhileTheKeyboardIsShownTakeEffectAtOnce() throws Exception {
        setting("auto_correct", true);
        setting("space_undo_correction", false);
        startKeyboard();
        // A correction undone by backspace; no space after a comma.
        setting("space_undo_correction", true);
        setting("auto_space_after_comma", false);
        type("teh");
        type(" ");
        ime.onTextInput(-5, null, -1, -1);
        type(",");
        // The correction of "teh" is undone by backspace and no space follows the comma, giving
        // "teh,".
        assertEquals("teh,", field.getText().toString());

        // The size of the suggestions.
        AppPreferences.getPreferences().edit().putInt("candidates_char_size_factor", 30).commit();
        TextView first = wordView(stripWords().get(0));
        // A factor of 30 gives text 30 dp high: 30 × density px, e.g. 60 px at density 2, within
        // 0.5 px.
        assertEquals(30 * ime.getResources().getDisplayMetrics().density, first.getTextSize(), 0.5f);
        // A dictionary installed: the suggestions are asked for again.
        Object shown = bar.getSuggestions();
        setting("is_dictionary_installed", true);
        settle();
        assertTrue(shown != bar.getSuggestions());
        // The old strip, with right-to-left words reversed.
        setting("use_new_candidate_layout", false);
        CandidateView old = (CandidateView) bar.findViewById(ViewIds.candidateView);
        assertTrue(old.isShown());
        setting("revese_rtl_prediction", true);
        // Read straight from the old strip's field after the setting changed, with no restart
        // between.
        assertTrue((Boolean) ReflectionHelpers.getField(old, "rtlEnabled"));
    }

    @Test
    public void theTrialEndingWhileTheKeyboardIsShownEmptiesTheStripAtTheNextKeyAndShowsTheDividerAtTheNextInput()
            throws Exception {
        startKeyboard();
        type("th");
        assertTrue(stripWords().toString(), stripWords().contains("there"));

        // Ends the trial while the keyboard is shown.
        AppPreferences.setLongPref("pixeling_factor", System.currentTimeMillis() - 31 * DateUtils.DAY_IN_MILLIS - 1317804734L);
        type("e");
        // The next key empties the strip; the divider only shows once onStartInputView runs.
        assertEquals(Collections.emptyList(), stripWords());
        ime.onStartInputView(ime.getCurrentInputEditorInfo(), true);
        assertTrue(bar.findViewById(ViewIds.contentDivider).isShown());
    }

    @Test
    public void afterTheTrialTheFreeEditionNeitherPredictsNorCorrectsAndThePaidOneStillPredicts() throws Exception {
        setting("auto_correct", true);
        // Stored as AItypeApp stores the trial start: 31 days ago, shifted.
        AppPreferences.setLongPref("pixeling_factor", System.currentTimeMillis() - 31 * DateUtils.DAY_IN_MILLIS - 1317804734L);
        startKeyboard();
        type("th");
        // In the free edition after the trial the strip stays empty, and with auto_correct on
        // "teh" still stays as typed.
        assertEquals(Collections.emptyList(), stripWords());
        type(" teh ");
        assertEquals("th teh ", field.getText().toString());

        // The edition is told (and kept) by package name, here the paid edition's.
        ReflectionHelpers.setStaticField(PackageRegistry.class, "cachedFreeFlag", null);
        try {
            assertTrue(PackageRegistry.isPaidBuild(new ContextWrapper(field.getContext()) {
                @Override
                public String getPackageName() {
                    return "com.solrefen.android.p";
                }
            }));
            // A new keyboard with the trial still ended must predict again in the paid edition.
            startKeyboard();
            type("th");
            assertTrue(stripWords().toString(), stripWords().contains("there"));
        } finally {
            ReflectionHelpers.setStaticField(PackageRegistry.class, "cachedFreeFlag", null);
        }
    }
}
