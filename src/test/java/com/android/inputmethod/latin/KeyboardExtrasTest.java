package com.android.inputmethod.latin;

import android.speech.tts.TextToSpeech;
import org.robolectric.shadows.ShadowTextToSpeech;
import java.util.Locale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.solrefen.android.ImeFixture.set;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solrefen.android.ImeFixture;
import com.solrefen.android.emoji.EmojiDownloadActivity;
import com.solrefen.android.ui.dialog.InfoDialog;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.android.ViewIds;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.livebackground.DrawableParticle;
import com.solrefen.android.livebackground.LiveView;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.Orientation;
import com.solrefen.keyboard.keys.FontFamily;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Korean composition, key feedback, voice input, the resize handle and live backgrounds, from the keyboard service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardExtrasTest.KeyClicks.class)
public class KeyboardExtrasTest {
    /** Keeps the platform key clicks asked for, which Robolectric's audio manager drops. */
    @Implements(AudioManager.class)
    public static class KeyClicks extends ShadowAudioManager {
        static final List<Integer> played = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            played.add(effectType);
        }
    }

    private LatinIME ime;
    private EditText field;

    private LatinKeyboardView open() {
        ImeFixture fx = new ImeFixture();
        ime = fx.ime;
        field = fx.field;
        return ime.getKeyboardView();
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            ime.onTextInput(c, new char[] {c}, -1, -1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void koreanJamoComposeIntoASyllable() {
        set("selected_languages", "ko");
        open();
        type("gks");
        assertEquals("\uD55C", field.getText().toString());
    }

    @Test
    public void koreanADigitOrASymbolEndsWhatIsBeingComposed() {
        set("selected_languages", "ko");
        open();
        field.requestFocus(); // the digit reaches the focused field as a key press
        ReflectionHelpers.callInstanceMethod(field.getViewRootImpl(), "windowFocusChanged", ClassParameter.from(boolean.class, true));
        type("gks1");
        type("gks");
        ime.onTextInput(Keyboard.KEYCODE_MODE_CHANGE, null, -1, -1); // letters there are sent as they are
        type("ab!c");
        assertEquals("\uD55C1\uD55Cab!c", field.getText().toString());
    }

    @Test
    public void keyPressesClickAndVibrateAsSet() {
        set("sound_on", true);
        set("vibration_length", "35");
        open();
        KeyClicks.played.clear();
        type("a ");
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_SPACEBAR), KeyClicks.played);
        assertEquals(35, shadowOf((Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void theMicKeyShowsAndTypesTheWordsHeard() {
        set("show_mic", true);
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new android.content.pm.ActivityInfo();
        recogniser.activityInfo.packageName = "voice";
        recogniser.activityInfo.name = "voice.Listen";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.speech.action.RECOGNIZE_SPEECH"), recogniser);
        boolean mic = false;
        for (Keyboard.Key key : open().getKeyboard().getKeys()) {
            mic |= ((AItypeKey) key).keyCode == -102;
        }
        assertTrue(mic);
        ime.onTextInput(-102, null, -1, -1);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello there")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals("hello there", field.getText().toString());
        ime.onTextInput(-102, null, -1, -1);
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("see you")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals("hello there see you", field.getText().toString());
        // The first use is kept; English (US) is a language the recogniser lists.
        assertTrue(AppPreferences.getPreferences().getBoolean("has_used_voice_input", false));
        assertTrue(!AppPreferences.getPreferences().getBoolean("has_used_voice_input_unsupported_locale", false));
    }

    @Test
    public void draggingTheResizeHandleChangesAndSavesTheKeyHeight() {
        set("show_resize_button", true);
        LatinKeyboardView view = open();
        View handle = ((View) ReflectionHelpers.getField(ime, "candidateView")).findViewById(ViewIds.gestureButton);
        assertTrue(handle.isShown());
        int before = view.getKeyboard().getKeyHeight();
        drag(handle, MotionEvent.ACTION_DOWN, 500);
        drag(handle, MotionEvent.ACTION_MOVE, 430);
        drag(handle, MotionEvent.ACTION_UP, 430);
        int after = ime.getKeyboardView().getKeyboard().getKeyHeight();
        assertEquals(before + 20, after);
        assertEquals(after, AppPreferences.getKeyHeight(ime, Orientation.PORTRAIT));
        set("show_resize_button", false);
        assertTrue(!handle.isShown());
    }

    private static void drag(View handle, int action, int y) {
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
    @Test
    public void aLiveThemeShowsParticlesBehindTheKeysThatMoveAndFollowAShake() throws Exception {
        LatinKeyboardView keys = open();
        SensorManager sensors = (SensorManager) ime.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        XmlPullParser theme = Xml.newPullParser();
        theme.setInput(new StringReader("<theme supportLiveView='true'/>"));
        theme.next();
        LatinKeyboardView view = new LatinKeyboardView(ime, null, new KeyboardTheme2(ime, ime, Xml.asAttributeSet(theme)), ime);
        view.setLatinKeyboard(keys.getLatinKeyboard());
        LiveView live = (LiveView) view.findViewWithTag("aitype_liveView_tag");
        // What the live view's surface coming up does, without its frame threads.
        ReflectionHelpers.callInstanceMethod(live, "initialize");
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        live.drawFrame(screen);
        DrawableParticle particle = null;
        for (int frame = 0; particle == null && frame < 50; frame++) {
            live.updateRedrawFlag();
            live.drawFrame(screen);
            for (Object p : (List<?>) ReflectionHelpers.getField(((Object[]) ReflectionHelpers.getField(live, "layers"))[0], "particles")) {
                particle = ReflectionHelpers.getField(p, "moving") ? (DrawableParticle) p : particle;
            }
        }
        RectF before = new RectF(particle.getBounds());
        live.updateRedrawFlag();
        live.drawFrame(screen);
        assertTrue(before + " " + particle.getBounds(), particle.getBounds().top > before.top);

        // Tilted one way, then the other: the particles drift against the tilt.
        for (float tilt : new float[] {-8f, 8f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {tilt, 0f, 0f}).setTimestamp(1).build());
            live.updateRedrawFlag();
            assertEquals(tilt > 0 ? -1 : 1, particle.getMotion().getDirectionX());
        }

        // Left to jitter sideways, a particle keeps moving: its X speed is not worn down frame by frame.
        particle.setRandomizeX(true);
        float sideways = 0;
        for (int frame = 0; frame < 60; frame++) {
            particle.advance(System.currentTimeMillis(), view.getWidth(), view.getHeight());
            sideways += frame < 50 ? 0 : Math.abs(particle.getMotion().getVelocityX());
        }
        assertTrue("sideways " + sideways, sideways > 0.5f);
    }

    @Test
    public void typedWordsAndTheSelectedTextAreReadAloud() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        set("selected_languages", "en_US");
        set("read_words", "always");
        open();
        type("hello ");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Hello", shadowOf(tts).getLastSpokenText());
        field.setText("read this");
        field.setSelection(5, 9);
        ime.onTextInput(-448, null, -1, -1); // the selection, from the editing keys
        assertEquals("this", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }


    @Test
    public void aLanguageWithoutPredictionIsNoticedOnce() {
        set("selected_languages", "en_US,ja_JP");
        open();
        // The system shows the keyboard's window.
        ReflectionHelpers.setField(ime, "mDecorViewVisible", true);
        ReflectionHelpers.setField(ime, "mIsInputViewShown", true);
        ime.onTextInput(-104, null, -1, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof InfoDialog && notice.isShowing());
        notice.dismiss();
        ime.onTextInput(-104, null, -1, -1);
        ime.onTextInput(-104, null, -1, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("ja", ime.getInputLocale().getLanguage());
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theEnablePromptShowsOnceWhileAnotherKeyboardIsTheDefault() {
        set("em_out_notification", false); // no emoji pack's prompt
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Settings.Secure.putString(ime.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Ime");
        ime.onStartInputView(new EditorInfo(), false);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(ime.getApplication()).getNextStartedActivity().getAction());
        ime.onStartInputView(new EditorInfo(), false);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aClipCopiedElsewhereLightsThePasteKey() {
        set("show_top_row", true);
        set("alpha_keyboard_top_row", "phone_arrows_row");
        AItypeKey paste = null;
        for (Keyboard.Key key : open().getKeyboard().getKeys()) {
            paste = ((AItypeKey) key).keyCode == -459 ? (AItypeKey) key : paste;
        }
        assertTrue(paste.isAltVisible);
        ((ClipboardManager) field.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("note", "copied"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!paste.isAltVisible);
    }

    @Test
    public void koreanStartsUnshiftedAndASpaceEndsTheSyllable() {
        set("selected_languages", "ko");
        set("auto_cap", true);
        open();
        ime.onTextInput(-1, null, -1, -1); // shift: the doubled consonant
        type("rk");
        ime.onTextInput(-1, null, -1, -1);
        type(" dkssud");
        assertEquals("\uAE4C \uC548\uB155", field.getText().toString());
    }

    @Test
    public void onKoreanALongPressOnShiftShiftsTheComposer() {
        set("selected_languages", "ko");
        LatinKeyboardView view = open();
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (((AItypeKey) key).keyCode == -1) {
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    view.onTouchEvent(MotionEvent.obtain(0, 0, action, key.x + key.width / 2, key.y + key.height / 2, 0));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                }
            }
        }
        type("rk");
        assertEquals("\uAE4C", field.getText().toString());
    }

    @Test
    public void turningTheMicOnWithoutARecogniserChangesNoKey() {
        int keys = open().getKeyboard().getKeys().size();
        set("show_mic", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(keys, ime.getKeyboardView().getKeyboard().getKeys().size());
    }

    /** Counts the vibrations asked of the device's vibrator. */
    @Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
    public static class Buzzes extends org.robolectric.shadows.ShadowSystemVibrator {
        static int count;

        @Implementation
        protected void vibrate(int uid, String opPkg, @org.robolectric.annotation.ClassName("android.os.VibrationEffect") Object effect,
                String reason, @org.robolectric.annotation.ClassName("android.os.VibrationAttributes") Object attributes) {
            count++;
            super.vibrate(uid, opPkg, effect, reason, attributes);
        }
    }

    @Test
    @Config(shadows = Buzzes.class)
    public void aTappedLetterVibratesOnce() {
        set("vibration_length", "35");
        ImeFixture fx = new ImeFixture();
        ime = fx.ime;
        Buzzes.count = 0;
        fx.type("a");
        assertEquals("A", fx.field.getText().toString());
        assertEquals(1, Buzzes.count);
    }

    /** A tap on a key of the shown keyboard; true if the key's preview bubble came up while it was down. */
    private boolean previewShownFor(int code) {
        LatinKeyboardView view = ime.getKeyboardView();
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            AItypeKey key = (AItypeKey) k;
            if (key.keyCode == code) {
                int x = (int) (view.getPaddingLeft() + key.x + key.keyWidth / 2);
                int y = (int) (view.getPaddingTop() + key.y + key.keyHeight / 2);
                long now = android.os.SystemClock.uptimeMillis();
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                boolean shown = ((android.widget.PopupWindow) ReflectionHelpers.getField(view, "previewPopup")).isShowing();
                view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return shown;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void keySettingsChangedWhileTheKeyboardIsShownTakeEffectAtOnce() {
        set("selected_languages", "he");
        set("revese_rtl_signs", false);
        open();
        // A bracket in a right-to-left language: as typed, then mirrored.
        type("(");
        set("revese_rtl_signs", true);
        type("(");
        assertEquals("()", field.getText().toString());
        // The key preview bubble, then none.
        assertTrue(previewShownFor('.'));
        set("popup_on", false);
        assertTrue(!previewShownFor('.'));
        // The key font.
        AppPreferences.getPreferences().edit().putInt("key_text_typeface", FontFamily.MONOSPACE.ordinal()).commit();
        assertSame(FontFamily.MONOSPACE.loadTypeface(ime), ime.getKeyboardView().getKeyboardTheme().getTypefaceForLabel());
    }

    @Test
    public void withoutAnEmojiPackItsPromptOpensTheStoreSearchUntilToldNotToAsk() {
        open();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmojiDownloadActivity.class.getName(), shadowOf(ime.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ime.onStartInputView(new EditorInfo(), false); // still no pack: asked again
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // don't ask again
        shadowOf(Looper.getMainLooper()).idle();
        ime.onStartInputView(new EditorInfo(), false);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
