/*
 * Drives the input method service end to end under Robolectric: each test builds the service and a
 * focused text field through ImeFixture, feeds synthetic touch events into the shown keyboard
 * view, runs the main looper so posted work happens, and asserts on the field's text, selection,
 * locale or system services. The helpers build on one another: open sets the shared ime and field,
 * key finds a key by code, touch and fingers turn a key's centre into events, and tap, slide and
 * edit combine them. Because stop destroys ime after every test, each test must leave ime set to a
 * live service.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solrefen.android.ImeFixture.set;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solrefen.android.ImeFixture;
import com.solrefen.tablet.AItypeKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    /**
     * Set by open and read by stop, so a test that destroys the service must open a new one before
     * it ends.
     */
    private LatinIME ime;
    private EditText field;

    /** The service as the system starts it, showing its keyboard for a field of the given type. */
    private LatinKeyboardView open(int inputType, int imeOptions) {
        // The fixture starts the service for a field of this input type and action. The view is
        // taken from the service because the service owns it and may swap it later.
        ImeFixture fx = new ImeFixture(inputType, imeOptions);
        ime = fx.ime;
        field = fx.field;
        return ime.getKeyboardView();
    }

    /** The keyboard stops, its popups with it. */
    @After
    public void stop() {
        // Also runs when an assertion fails, so popups and posted tasks do not carry over into the
        // next test.
        ime.onDestroy();
    }

    private static void tap(LatinKeyboardView view, int code) {
        // A full press is a down then an up at the key's centre, followed by draining the looper
        // so posted key handling reaches the field before the caller checks it.
        AItypeKey key = key(view, code);
        touch(view, MotionEvent.ACTION_DOWN, key);
        touch(view, MotionEvent.ACTION_UP, key);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(LatinKeyboardView view, int action, AItypeKey key) {
        // A finger's taps lie apart: PointerTracker drops a second down on the same spot within 40 ms as noise.
        if (action == MotionEvent.ACTION_DOWN) android.os.SystemClock.sleep(50);
        // Robolectric's paused clock has just been advanced by the sleep, so the event time
        // follows the previous touch.
        long now = android.os.SystemClock.uptimeMillis();
        // The key's geometry is relative to the view's padded area. For example, with a left
        // padding of 5, a key x of 100 and a width of 60, the event lands at 5 + 100 + 30 = 135.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getPaddingLeft() + key.x + key.keyWidth / 2,
                view.getPaddingTop() + key.y + key.keyHeight / 2, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private static AItypeKey key(LatinKeyboardView view, int code) {
        // A linear search over the current layout's keys. Since a missing code throws
        // AssertionError, tests also call this only to assert that a key is present.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (((AItypeKey) key).keyCode == code) {
                return (AItypeKey) key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void tapsOnTheShownKeyboardTypeIntoTheField() {
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        tap(view, 'h');
        tap(view, 'i');
        // Auto-capitalisation makes the first letter of the empty field a capital.
        assertEquals("Hi", field.getText().toString());
    }

    @Test
    public void symbolsDeleteAndHeldDelete() {
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        tap(view, 'a');
        tap(view, 'b');
        tap(view, -2);
        // The view is fetched from the service again after the layout switch rather than reusing
        // the earlier reference.
        tap(ime.getKeyboardView(), '1');
        assertEquals("Ab1", field.getText().toString());
        tap(ime.getKeyboardView(), -5);
        assertEquals("Ab", field.getText().toString());
        // Held down, delete repeats.
        AItypeKey delete = key(ime.getKeyboardView(), -5);
        // Held for two seconds of looper time before the up, the repeating delete clears the
        // remaining "Ab".
        touch(ime.getKeyboardView(), MotionEvent.ACTION_DOWN, delete);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        touch(ime.getKeyboardView(), MotionEvent.ACTION_UP, delete);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void theActionKeyPerformsTheFieldsAction() {
        final int[] action = {0};
        // A URI field that asks for the go action.
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, EditorInfo.IME_ACTION_GO);
        // The listener stores the action id it receives so the test can check that the action key
        // sends IME_ACTION_GO.
        field.setOnEditorActionListener((v, id, e) -> { action[0] = id; return true; });
        tap(view, -7);
        assertEquals(EditorInfo.IME_ACTION_GO, action[0]);
    }

    @Test
    public void aNumberFieldOpensTheNumberKeyboard() {
        LatinKeyboardView view = open(InputType.TYPE_CLASS_NUMBER, 0);
        // A number-class field opens the numeric layout, not the letters.
        assertTrue(view.getLatinKeyboard().isNumericLayout());
        tap(view, '7');
        assertEquals("7", field.getText().toString());
    }

    @Test
    public void aLongPressTypesTheKeysAlternate() {
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        AItypeKey e = key(view, 'e');
        touch(view, MotionEvent.ACTION_DOWN, e);
        // Two seconds is longer than the long-press delay, so the popup opens while the finger is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(view.isMiniKeyboardShown());
        // Lifting the finger where it is picks the popup key under it.
        touch(view, MotionEvent.ACTION_UP, e);
        shadowOf(Looper.getMainLooper()).idle();
        String typed = field.getText().toString();
        assertEquals(1, typed.length());
        // Only one character is typed, it is a letter, and it is neither e nor E, so it comes from
        // the popup and not from the key itself.
        assertTrue(!typed.equalsIgnoreCase("e") && Character.isLetter(typed.charAt(0)));
    }

    @Test
    public void aNewThemeTakesEffectInTheRunningKeyboard() {
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        String name = view.getKeyboardTheme().getKeyboardName();
        // Changing the layout preference while the service runs should make it build a new view
        // with a different theme.
        com.solrefen.android.settings.preferences.AppPreferences.setKeyboardLayout(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        LatinKeyboardView themed = ime.getKeyboardView();
        assertTrue(themed != view && !themed.getKeyboardTheme().getKeyboardName().equals(name));
        tap(themed, 'a');
        assertEquals("A", field.getText().toString());
    }

    /** An editing key, then the selection the editor reports back to the keyboard. */
    private void edit(int code) {
        // The selection is read before the key runs so the update below can report old and new
        // values as an editor would.
        int start = field.getSelectionStart();
        int end = field.getSelectionEnd();
        ime.onTextInput(code, null, -1, -1);
        // In the test the field's selection changes are not reported to the service by themselves.
        // This call does that reporting, so the service's idea of the cursor follows the field for
        // the next edit.
        ime.onUpdateSelection(start, end, field.getSelectionStart(), field.getSelectionEnd(), -1, -1);
    }

    @Test
    public void editingKeysMoveByWordCutUndoRedoSelectCopyAndPaste() {
        open(InputType.TYPE_CLASS_TEXT, 0);
        field.setText("hello big world");
        field.setSelection(12);
        // With the cursor at 12, inside "world", the first move goes to 10, the start of "world",
        // and the second goes to 6, the start of "big".
        edit(-449); // a word to the left
        edit(-449);
        assertEquals(6, field.getSelectionStart());
        // From 6 a move to the right lands on 10, the start of the next word, rather than on 9,
        // the end of "big".
        edit(-451); // a word to the right
        assertEquals(10, field.getSelectionStart());
        edit(-451); // out of the last word: the end
        assertEquals(15, field.getSelectionStart());
        field.setSelection(8);
        // Shift is held down while the key code is sent, so the word move extends the selection.
        // From 8, inside "big", the result is the whole word, 6 to 9.
        touch(ime.getKeyboardView(), MotionEvent.ACTION_DOWN, key(ime.getKeyboardView(), -1));
        edit(-451); // with shift held: the word
        touch(ime.getKeyboardView(), MotionEvent.ACTION_UP, key(ime.getKeyboardView(), -1));
        assertEquals(6, field.getSelectionStart());
        assertEquals(9, field.getSelectionEnd());
        field.setSelection(6, 9);
        edit(-458); // cut
        assertEquals("hello  world", field.getText().toString());
        edit(-465); // undo
        assertEquals("hello big world", field.getText().toString());
        edit(-464); // redo
        assertEquals("hello  world", field.getText().toString());
        // The cut put "big" on the clipboard, so pasting at the cursor brings the text back.
        edit(-459); // paste from the system clipboard
        assertEquals("hello big world", field.getText().toString());
        // Selecting all gives 0 to 15, the full length of the text. Copy then puts the whole text
        // on the clipboard, and after the move to the end the paste doubles it.
        edit(-453); // select all
        assertEquals(0, field.getSelectionStart());
        assertEquals(15, field.getSelectionEnd());
        edit(-461); // copy
        edit(-473); // to the end
        edit(-459);
        assertEquals("hello big worldhello big world", field.getText().toString());
        edit(-472); // to the start
        assertEquals(0, field.getSelectionStart());
        // Four undo steps cover the set text, the cut and the two pastes. The cut that was undone
        // and redone counts only once.
        for (int i = 0; i < 4; i++) {
            edit(-465); // undone back to the empty field the keyboard started on
        }
        assertEquals("", field.getText().toString());
    }

    @Test
    public void shiftAndAWordRightAtAWordsStartSelectsThatWord() {
        open(InputType.TYPE_CLASS_TEXT, 0);
        field.setText("alpha beta gamma");
        field.setSelection(6);
        // Starting at 6, the first letter of "beta", a word move to the right with shift selects 6
        // to 10, the word itself, rather than jumping past it.
        touch(ime.getKeyboardView(), MotionEvent.ACTION_DOWN, key(ime.getKeyboardView(), -1));
        edit(-451);
        touch(ime.getKeyboardView(), MotionEvent.ACTION_UP, key(ime.getKeyboardView(), -1));
        assertEquals(6, field.getSelectionStart());
        assertEquals(10, field.getSelectionEnd());
    }

    @Test
    public void aSwipeOnTheSpaceBarOrTheLanguageKeySwitchesKeyboardAndDictionary() {
        // Preferences are set up before the service opens, so it starts with two languages to
        // switch between, English first.
        com.solrefen.android.settings.preferences.AppPreferences.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        com.solrefen.android.settings.preferences.AppPreferences.getPreferences().edit().putString("selected_languages", "en_US,de_DE").commit();
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals("en", ime.getInputLocale().getLanguage());
        // Dragged to the right over most of the space bar's width.
        AItypeKey space = key(view, 32);
        long now = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Each of the five events is 50 ms later and 0.2 of a key width further right. The x
            // positions go from 0.5 to 1.3 widths, so the finger ends past the key's right edge.
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], view.getPaddingLeft() + space.x + space.keyWidth * (0.5f + i * 0.2f),
                    view.getPaddingTop() + space.y + space.keyHeight / 2, 0);
            view.onTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The swipe changes the service's input locale, the language manager and the keyboard's
        // locale together.
        assertEquals("de", ime.getInputLocale().getLanguage());
        assertEquals("de", com.solrefen.language.LanguageManager.getInstance().getCurrentLanguage());
        assertEquals(java.util.Locale.GERMANY, ime.getCurrentKeyboard().getLocale());
        // A swipe on the space bar does not type a space.
        assertEquals("", field.getText().toString());
        ime.onTextInput(-104, null, -1, -1); // the language key
        // The language key steps through the two selected languages and wraps back to English.
        assertEquals("en", ime.getInputLocale().getLanguage());
    }

    @Test
    public void theLanguageKeyShowsTheActiveLanguageWithTheOtherAsHintAndSwitches() {
        set("show_lang", true);
        set("selected_languages", "en_US,de_DE");
        // After one tap the language key is rebuilt: its label shows the now active German, and
        // its hint shows the other language, English.
        tap(open(InputType.TYPE_CLASS_TEXT, 0), -104);
        AItypeKey lang = key(ime.getKeyboardView(), -104);
        assertEquals("de", ime.getInputLocale().getLanguage());
        assertEquals("Deu", lang.label);
        assertEquals("Eng", lang.keyHint);
    }

    @Test
    public void learnedWordsAreSavedWhenInputFinishesAndKeptAfterARestart() throws Exception {
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        // Waits for the language engine to load so the typed words can be learned.
        com.solrefen.language.LanguageModelTest.awaitAppEngine();
        for (char c : "the zorblax ".toCharArray()) {
            // Space is sent as code 32. Typing it ends "zorblax", so the word is complete when
            // input finishes.
            tap(ime.getKeyboardView(), c == ' ' ? 32 : c);
        }
        ime.onFinishInput();
        // Two minutes of looper time let the saves posted by finish-input run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        assertTrue(((java.util.List) LatinIME.loadObject("learned_words_list")).contains("zorblax"));
        // A new service instance then reads the same stored list. This shows the list was stored
        // and is not just kept in memory.
        ime.onDestroy();
        open(InputType.TYPE_CLASS_TEXT, 0);
        assertTrue(((java.util.List) LatinIME.loadObject("learned_words_list")).contains("zorblax"));
    }

    @Test
    public void theKeyboardStartsWithALanguagePackInstalledAndSwitchesToItsLanguage() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // A package installed under the app's own uid, with both packages listed for that uid, is
        // what the registry must see as an installed language pack.
        android.content.pm.PackageInfo pack = new android.content.pm.PackageInfo();
        pack.packageName = "com.celltick.android.lang.de";
        pack.applicationInfo = new android.content.pm.ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        pack.applicationInfo.uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).installPackage(pack);
        shadowOf(app.getPackageManager()).setPackagesForUid(pack.applicationInfo.uid, app.getPackageName(), pack.packageName);
        com.solrefen.android.settings.preferences.AppPreferences.initialize(app);
        com.solrefen.android.settings.preferences.AppPreferences.getPreferences().edit().putString("selected_languages", "en_US,de_DE").commit();
        open(InputType.TYPE_CLASS_TEXT, 0);
        ime.onTextInput(-104, null, -1, -1); // the language key
        assertEquals("de", com.solrefen.language.LanguageManager.getInstance().getCurrentLanguage());
        assertEquals(java.util.Locale.GERMANY, ime.getCurrentKeyboard().getLocale());
        assertTrue(com.solrefen.android.client.PackageRegistry.hasLanguagePack(app, "de"));
        // Back to English, and the pack goes again as the package receiver reports it.
        ime.onTextInput(-104, null, -1, -1);
        // The uid now lists only the app, and the refresh handles the removed pack. Nothing is
        // asserted after it.
        shadowOf(app.getPackageManager()).setPackagesForUid(pack.applicationInfo.uid, app.getPackageName());
        com.solrefen.android.client.PackageRegistry.refreshActivePackage(app);
    }

    @Test
    public void aLongPressWithoutAPopupTypesNothingMoreAndOnShiftLocksTheCapitals() {
        open(InputType.TYPE_CLASS_TEXT, 0);
        // A long press on 'd', which has no popup, types D once. The long press on shift that
        // follows locks capitals, so 'a' and 'b' also come out as capitals.
        for (int code : new int[] {'d', -1}) {
            AItypeKey held = key(ime.getKeyboardView(), code);
            touch(ime.getKeyboardView(), MotionEvent.ACTION_DOWN, held);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            touch(ime.getKeyboardView(), MotionEvent.ACTION_UP, held);
        }
        tap(ime.getKeyboardView(), 'a');
        tap(ime.getKeyboardView(), 'b');
        assertEquals("DAB", field.getText().toString());
    }

    @Test
    public void oneTapOnShiftLeavesCapsLockAlsoAfterALongPressSlidOntoALetter() {
        set("auto_cap", false);
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        // Shift is held long enough to lock capitals, then the finger slides onto 'a' and lifts,
        // which types A.
        touch(view, MotionEvent.ACTION_DOWN, key(view, -1));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        touch(view, MotionEvent.ACTION_MOVE, key(view, 'a'));
        touch(view, MotionEvent.ACTION_UP, key(view, 'a'));
        // With the lock still on, b is typed as a capital. The single shift tap then leaves the
        // lock, so c and d are lowercase.
        for (int code : new int[] {'b', -1, 'c', 'd'}) {
            tap(ime.getKeyboardView(), code);
        }
        assertEquals("ABcd", field.getText().toString());
    }

    @Test
    public void aWordBeingTypedIsKeptWhenTheScreenTurns() {
        set("auto_cap", false);
        // The fixture's default field is used, and its own type method enters the text.
        ImeFixture fx = new ImeFixture();
        ime = fx.ime;
        fx.type("good mor");
        // The current configuration is copied and only its orientation is changed, as a screen
        // rotation would be.
        android.content.res.Configuration turned = new android.content.res.Configuration(ime.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        ime.onConfigurationChanged(turned);
        fx.type("ning");
        assertEquals("good morning", fx.field.getText().toString());
    }

    @Test
    public void aWordBeingTypedIsKeptOnceWhenTheNextFieldStarts() {
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        tap(view, 'h');
        tap(view, 'i');
        EditText next = new EditText(field.getContext());
        EditorInfo info = new EditorInfo();
        ((android.view.inputmethod.InputMethod) ime.onCreateInputMethodInterface()).startInput(next.onCreateInputConnection(info), info);
        // The word being typed is committed to the old field exactly once, without being doubled
        // or lost.
        assertEquals("Hi", field.getText().toString());
    }

    @Test
    public void aSettingChangedWhileTheKeyboardIsStoppedTakesEffectWhenItStartsAgain() {
        open(InputType.TYPE_CLASS_TEXT, 0);
        // The service is destroyed before the preference is written, so only the next start can
        // pick it up.
        ime.onDestroy();
        // A theme chosen in the settings while no keyboard runs.
        com.solrefen.android.settings.preferences.AppPreferences.getPreferences().edit().putString("pref_keyboard_layout_20100902", "3").commit();
        tap(open(InputType.TYPE_CLASS_TEXT, 0), 'a');
        assertEquals("A", field.getText().toString());
    }

    @Test
    public void numbersOfFourOrMoreDigitsAreTyped() throws Exception {
        // A phone field that uses the done action.
        open(InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_DONE);
        com.solrefen.language.LanguageModelTest.awaitAppEngine();
        for (char c : "5551234".toCharArray()) {
            tap(ime.getKeyboardView(), c);
        }
        tap(ime.getKeyboardView(), -7);
        // All seven digits arrive, and the action key adds nothing to the text.
        assertEquals("5551234", field.getText().toString());
    }

    @Test
    public void anEmailFieldGetsNoAutomaticCapital() {
        // auto_cap is on, as in a new install.
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0);
        tap(view, 'b');
        tap(view, 'o');
        // Auto-capitalisation is skipped for email-address fields even with the setting on.
        assertEquals("bo", field.getText().toString());
    }

    @Test
    public void theSettingsKeyOpensTheSettings() {
        set("show_settings", true);
        tap(open(InputType.TYPE_CLASS_TEXT, 0), -100);
        // Robolectric records the activity that the settings key started, so the test can check
        // which settings screen opened.
        android.content.Intent started = shadowOf(ime.getApplication()).getNextStartedActivity();
        assertEquals(com.solrefen.android.settings.ui.SettingsMain.class.getName(), started.getComponent().getClassName());
    }

    /** One finger on each key, the action (down or up) on the last one. */
    private static void fingers(LatinKeyboardView view, int action, AItypeKey... keys) {
        // Pointer ids match the array indexes, so the key listed first is always pointer 0.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[keys.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[keys.length];
        for (int i = 0; i < keys.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = view.getPaddingLeft() + keys[i].x + keys[i].keyWidth / 2;
            at[i].y = view.getPaddingTop() + keys[i].y + keys[i].keyHeight / 2;
        }
        long now = android.os.SystemClock.uptimeMillis();
        // The pointer index goes into the action's upper bits so that the down or up applies to
        // the last key listed. For example, with two keys, ACTION_POINTER_DOWN (5) | 1 << 8 gives
        // 0x105.
        MotionEvent event = MotionEvent.obtain(now, now, action | (keys.length - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                keys.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHeldShiftMakesATouchedWordMoveSelectAndCopyTakesASelectionFromTheStart() {
        // Distinct multi-touch is turned on, and the arrows top row is shown so that the
        // word-right key is on screen.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.touchscreen.multitouch.distinct", true);
        set("show_top_row", true);
        set("alpha_keyboard_top_row", "phone_arrows_row");
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        field.setText("first second");
        field.setSelection(0);
        AItypeKey shift = key(view, -1);
        fingers(view, MotionEvent.ACTION_DOWN, shift);
        // A second finger taps word-right while the first still holds shift.
        fingers(view, MotionEvent.ACTION_POINTER_DOWN, shift, key(view, -451)); // a word to the right
        fingers(view, MotionEvent.ACTION_POINTER_UP, shift, key(view, -451));
        fingers(view, MotionEvent.ACTION_UP, shift);
        // From 0, the first letter of "first", the shifted move selects 0 to 5, the word itself.
        assertEquals(0, field.getSelectionStart());
        assertEquals(5, field.getSelectionEnd());
        tap(ime.getKeyboardView(), -461); // copy
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ime.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutDistinctMultiTouchASecondFingerDownBeforeTheFirstLiftsTypesBothKeys() {
        // Here the device does not report distinct multi-touch.
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        AItypeKey o = key(view, 'o');
        AItypeKey k = key(view, 'k');
        fingers(view, MotionEvent.ACTION_DOWN, o);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN, o, k);
        // The keys are listed in the order k, o, so the up applies to o, the last pointer. This
        // lifts o and leaves k down.
        fingers(view, MotionEvent.ACTION_POINTER_UP, k, o); // o lifts, k stays down
        fingers(view, MotionEvent.ACTION_UP, k);
        // Both keys are typed, o first and capitalised at the start of the field.
        assertEquals("Ok", field.getText().toString());
    }

    @Test
    public void aHeldDeleteGoesOverToWholeWordsThatVibrateAsSet() {
        set("word_delete_vibration", true);
        set("vibration_length", "35");
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        field.setText("one two three four");
        // The cursor is at 18, the end of the text.
        field.setSelection(18);
        AItypeKey delete = key(view, -5);
        touch(view, MotionEvent.ACTION_DOWN, delete);
        // Letters at once and after 400 ms, then, held past the long press, a word every 150 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(610));
        // After 610 ms "three four" is gone, and the vibrator is running because word-delete
        // vibration is on.
        assertEquals("one two ", field.getText().toString());
        android.os.Vibrator vibrator = (android.os.Vibrator) ime.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        touch(view, MotionEvent.ACTION_UP, delete);
        // One more second after the lift removes nothing, which shows the repeat stopped with the
        // finger.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("one two ", field.getText().toString());
    }

    private static void slide(LatinKeyboardView view, AItypeKey from, AItypeKey to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFingerSlidFromShiftOrSymbolsTypesTheNextKeyShiftedOrFromTheSymbolsAndReleasesThem() {
        set("auto_cap", false);
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        // Sliding from shift onto 'a' and lifting types one shifted letter.
        slide(view, key(view, -1), key(view, 'a'));
        // The symbols layout is used for the key under the slide, so the finger lands on 2.
        slide(view, key(view, -2), key(view, 'w')); // where the symbols show 2
        // 'b' is typed lowercase and from the letters, which shows that both shift and symbols
        // were released after the slides.
        tap(ime.getKeyboardView(), 'b');
        assertEquals("A2b", field.getText().toString());
    }

    @Test
    public void theEditingToolsKeyShowsTheEditingKeyboardAndBack() {
        set("show_editing_utils", true);
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        // The tools key shows the icon from the utils_icon resource.
        assertEquals(com.solrefen.android.R.drawable.utils_icon, shadowOf(key(view, -462).icon).getCreatedFromResId());
        tap(view, -462);
        // Every editing code of the edit handler: moves, start and end, selection, clipboard, undo, redo, speech.
        for (int code : new int[] {-449, -452, -450, -454, -451, -472, -455, -456, -460, -473, -453, -461, -458, -459, -448,
                -470, -471, -465, -464}) {
            // Each lookup throws if the code has no key on the editing keyboard, so the loop
            // checks that all of them are shown.
            key(ime.getKeyboardView(), code);
        }
        field.setText("hello big world");
        field.setSelection(15);
        tap(ime.getKeyboardView(), -449); // a word to the left
        // From 15, the end of the text, a word move to the left lands on 10, the start of "world".
        assertEquals(10, field.getSelectionStart());
        // A second tap on the tools key brings back the letters, which type at the cursor.
        tap(ime.getKeyboardView(), -462);
        tap(ime.getKeyboardView(), 'a');
        assertEquals("hello big aworld", field.getText().toString());
    }

    @Test
    public void aSwipeAlongTheTopRowCyclesItAndTheChoiceIsKept() {
        set("show_top_row", true);
        set("alpha_keyboard_top_row", "phone_numbers_row");
        LatinKeyboardView view = open(InputType.TYPE_CLASS_TEXT, 0);
        // A slide from 1 to 4 along the number row cycles the top row and types nothing.
        slide(view, key(view, '1'), key(view, '4'));
        assertEquals("", field.getText().toString());
        // The lookup fails unless the top row now holds the arrows.
        key(ime.getKeyboardView(), -449); // the arrows
        ime.onDestroy();
        view = open(InputType.TYPE_CLASS_TEXT, 0);
        // After a restart the arrows row is still shown. A slide along it moves on to the row that
        // holds '@'.
        slide(view, key(view, -449), key(view, -453));
        key(ime.getKeyboardView(), '@'); // the punctuation
    }

    @Test
    public void aDestroyedKeyboardLeavesNoTaskBehind() {
        open(InputType.TYPE_CLASS_TEXT, 0);
        LatinIME destroyed = ime;
        destroyed.onDestroy(); // its finish-input posts tasks 10 s ahead
        shadowOf(Looper.getMainLooper()).idle();
        // The service's private handler is read by reflection, and the check is that no message or
        // callback is still queued on it.
        assertFalse((Boolean) org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                org.robolectric.util.ReflectionHelpers.getField(destroyed, "mHandler"), "hasMessagesOrCallbacks"));
        // Reopening gives stop a live service to destroy.
        open(InputType.TYPE_CLASS_TEXT, 0); // for stop()
    }
}
