/*
 * Drives the keyboard service against a package installed into Robolectric's package manager and
 * checks what taps on its keys put into a text field. installPack registers the package and maps
 * its name to Resources read from its APK. startKeyboard wires the service to a field inside an
 * activity and returns the keyboard view. key finds a key on whatever keyboard the view currently
 * holds, and tap presses and releases at that key's centre. The tests share the ime and field
 * fields, and the @After method uses ime, so every test must call startKeyboard.
 */
package com.solrefen.android.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.language.LanguageModelTest;
import com.solrefen.tablet.AItypeKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** Emoji and smileys as the keyboard service shows and types them. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPackTest {
    /**
     * Package name used both for the installed PackageInfo and as the key of the Resources map
     * below.
     */
    private static final String PACK = "com.celltick.android.emoji";
    /**
     * Set by startKeyboard and read by the tests and by removePack.
     */
    private LatinIME ime;
    private EditText field;

    /** The pack goes, as the package receiver reports it, and the keyboard stops. */
    @After
    public void removePack() throws Exception {
        LanguageModelTest.awaitAppEngine();
        // The registry is reset first, so the change notice on the next line finds the registry as
        // it is once the pack is gone; the service is destroyed only after that.
        PackageRegistry.reset();
        ime.onEmojiPackageChanged();
        ime.onDestroy();
    }

    /**
     * Installs the stand-in emoji pack (src/test/emoji-pack) under the app's uid. Robolectric's
     * getIdentifier does not take the "@type/name" form that the platform takes, so the pack's
     * resources drop the '@'.
     */
    private static void installPack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getResource resolves the packaged APK from the test classpath, and toURI decodes escaped
        // characters that a plain URL path would keep; a missing resource makes toURI throw a
        // NullPointerException.
        String apk = new File(EmojiPackTest.class.getResource("/emoji-pack.apk").toURI()).getPath();
        PackageInfo pack = new PackageInfo();
        pack.packageName = PACK;
        pack.versionCode = 2;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = PACK;
        pack.applicationInfo.sourceDir = apk;
        // Same uid as the app, paired with setPackagesForUid below, so a lookup by that uid
        // returns both the app's package and the pack's.
        pack.applicationInfo.uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).installPackage(pack);
        shadowOf(app.getPackageManager()).setPackagesForUid(pack.applicationInfo.uid, app.getPackageName(), PACK);
        // AssetManager's no-argument constructor and addAssetPath are not public, so both are
        // reached by reflection; the resulting assets read only the pack's APK.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk);
        Resources res = app.getResources();
        // Display metrics and configuration come from the app's own Resources, so the pack's sizes
        // resolve for the same screen.
        ShadowPackageManager.resources.put(PACK, new Resources(assets, res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Strips every '@' before the lookup, e.g. "@drawable/smile" is looked up as
                // "drawable/smile".
                return super.getIdentifier(name.replace("@", ""), type, pkg);
            }
        });
    }

    /** The keyboard, the device's default one, started on a field as the system starts it. */
    private LatinKeyboardView startKeyboard(EditText field) {
        this.field = field;
        // Records LatinIME in this package as the default input method, in the package/class form
        // the system uses.
        Activity activity = Robolectric.setupActivity(Activity.class);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                activity.getPackageName() + "/" + LatinIME.class.getName());
        // Only create() runs; the input view is placed in the activity below rather than in an
        // input window.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        // Field first and keyboard view below it in one vertical layout, so both are laid out in
        // the same window.
        root.addView(ime.onCreateInputView());
        activity.setContentView(root);
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        // Runs posted main-looper work so the view holds its keyboard before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ime.getKeyboardView();
    }

    /**
     * Matches on text when text is given, otherwise on the first code of keys that have codes; the
     * first match in the keyboard's key order wins and null means no match. Every key is cast to
     * AItypeKey.
     */
    private static AItypeKey key(LatinKeyboardView view, int code, String text) {
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            AItypeKey key = (AItypeKey) k;
            if (text == null ? key.codes != null && key.codes[0] == code : text.equals(key.text)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Key x and y are relative to the keyboard area, so the view's padding is added: a key at x 40
     * and 60 wide with left padding 5 is touched at 75.
     */
    private static void tap(LatinKeyboardView view, AItypeKey key) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down time is fixed at 10000; with ACTION_DOWN 0 and ACTION_UP 1 the event times are
            // 10000 and 10050, a 50 ms press.
            MotionEvent event = MotionEvent.obtain(10000, 10000 + action * 50, action, view.getPaddingLeft() + key.x + key.keyWidth / 2,
                    view.getPaddingTop() + key.y + key.keyHeight / 2, 0);
            view.onTouchEvent(event);
            event.recycle();
        }
        // Lets the keyboard handle the messages the tap posted before the caller reads keys or
        // text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEmojiKeyShowsThePacksKeyboardsAndATappedEmojiJoinsTheRecentRow() throws Exception {
        installPack();
        LatinKeyboardView view = startKeyboard(new EditText(RuntimeEnvironment.getApplication()));

        // After the key with code -150, the view's keyboard must hold a key with code -5101 and a
        // key whose text is the first emoji.
        tap(view, key(view, -150, null));
        assertNotNull(key(view, -5101, null));
        // The emoji key has code 0 and types its text; key finds it by text.
        tap(view, key(view, 0, "\uD83D\uDE04"));
        assertEquals("\uD83D\uDE04", field.getText().toString());

        // Key -5101 changes to a keyboard holding the second emoji.
        tap(view, key(view, -5101, null));
        assertNotNull(key(view, 0, "\uD83D\uDC36"));
        // Key -152 switches to EmojiRecentKeyboard, which must now list the emoji typed above.
        tap(view, key(view, -152, null));
        assertTrue(view.getKeyboard() instanceof EmojiRecentKeyboard);
        assertNotNull(key(view, 0, "\uD83D\uDE04"));
    }

    @Test
    public void withoutAPackTheKeyTypesASmileyThatAnEmojiEditTextShowsAsAnImage() {
        // Set before startKeyboard, which builds the keyboard; no pack is installed in this test.
        AppPreferences.setBooleanPref("show_smiley", true);
        LatinKeyboardView view = startKeyboard(new EmojiEditText(RuntimeEnvironment.getApplication()));

        tap(view, key(view, 0, ":-)"));
        Editable text = field.getText();
        assertEquals(":-)", text.toString());
        // The text stays ":-)" while the EmojiEditText puts exactly one ImageSpan over it.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void codeMinus151ShowsTheEmojiPagesAndTheirAbcKeyTheLetters() throws Exception {
        installPack();
        LatinKeyboardView view = startKeyboard(new EditText(RuntimeEnvironment.getApplication()));
        tap(view, key(view, -150, null));
        tap(view, key(view, 0, "\uD83D\uDE04"));
        // -151 as the keyboard view sends it, from a layout page and from the recent page.
        ime.onTextInput(-151, new char[0], 0, 0);
        // After -151 from a pack page, key -5101 is still on the keyboard.
        assertNotNull(key(view, -5101, null));
        tap(view, key(view, -152, null));
        ime.onTextInput(-151, new char[0], 0, 0);
        // After -151 from the recent page, that page stays shown.
        assertTrue(view.getKeyboard() instanceof EmojiRecentKeyboard);

        // Key -2 brings back a keyboard with a 'q' key; the letter lands after the emoji, so the
        // field kept its text through all the switches.
        tap(view, key(view, -2, null));
        tap(view, key(view, 'q', null));
        assertEquals("\uD83D\uDE04q", field.getText().toString());
    }
}
