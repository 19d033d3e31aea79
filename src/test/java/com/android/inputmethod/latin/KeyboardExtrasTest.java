package com.android.inputmethod.latin;

import android.speech.tts.TextToSpeech;
import org.robolectric.shadows.ShadowTextToSpeech;
import java.util.Locale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solrefen.android.ViewIds;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.livebackground.DrawableParticle;
import com.solrefen.android.livebackground.LiveView;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.Orientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        FrameLayout root = new FrameLayout(activity);
        root.addView(field);
        android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD,
                activity.getPackageName() + "/" + LatinIME.class.getName());
        ime = Robolectric.buildService(LatinIME.class).create().get();
        View input = ime.onCreateInputView();
        root.addView(input);
        activity.setContentView(root);
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ime.getKeyboardView();
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            ime.onTextInput(c, new char[] {c}, -1, -1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(String key, Object value) {
        if (value instanceof Boolean) {
            AppPreferences.getPreferences().edit().putBoolean(key, (Boolean) value).commit();
        } else {
            AppPreferences.getPreferences().edit().putString(key, (String) value).commit();
        }
    }

    @Test
    public void koreanJamoComposeIntoASyllable() {
        set("selected_languages", "ko");
        open();
        type("gks");
        assertEquals("\uD55C", field.getText().toString());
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
    public void theMicKeyStartsSpeechRecognition() {
        open();
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new android.content.pm.ActivityInfo();
        recogniser.activityInfo.packageName = "voice";
        recogniser.activityInfo.name = "voice.Listen";
        shadowOf(ime.getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.action.RECOGNIZE_SPEECH"), recogniser);
        ime.onTextInput(-102, null, -1, -1);
        Intent started = shadowOf(ime.getApplication()).getNextStartedActivity();
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", started.getAction());
    }

    @Test
    public void draggingTheResizeHandleChangesAndSavesTheKeyHeight() {
        LatinKeyboardView view = open();
        View handle = ((View) ReflectionHelpers.getField(ime, "candidateView")).findViewById(ViewIds.gestureButton);
        int before = view.getKeyboard().getKeyHeight();
        drag(handle, MotionEvent.ACTION_DOWN, 500);
        drag(handle, MotionEvent.ACTION_MOVE, 430);
        drag(handle, MotionEvent.ACTION_UP, 430);
        int after = ime.getKeyboardView().getKeyboard().getKeyHeight();
        assertEquals(before + 20, after);
        assertEquals(after, AppPreferences.getKeyHeight(ime, Orientation.PORTRAIT));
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
    }

    @Test
    public void typedWordsAreReadAloud() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        set("selected_languages", "en_US");
        set("read_words", "always");
        open();
        type("hello ");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Hello", shadowOf(tts).getLastSpokenText());
    }

}
