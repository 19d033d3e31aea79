package com.solrefen.android.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.solrefen.android.AItypeApp;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.tablet.AItypeKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Emoji and smileys as the keyboard service shows and types them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AItypeApp.class)
public class EmojiPackTest {
    private static final String PACK = "com.celltick.android.emoji";
    private LatinIME ime;
    private EditText field;
    private ServiceController<LatinIME> service;

    /** The pack goes, as the package receiver reports it, and the keyboard stops. */
    @After
    public void stopKeyboard() {
        PackageRegistry.reset();
        ime.onEmojiPackageChanged();
        service.destroy();
    }

    /**
     * Installs the stand-in emoji pack (src/test/emoji-pack) under the app's uid. Robolectric's
     * getIdentifier does not take the "@type/name" form that the platform takes, so the pack's
     * resources drop the '@'.
     */
    private static void installPack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apk = new File(EmojiPackTest.class.getResource("/emoji-pack.apk").toURI()).getPath();
        PackageInfo pack = new PackageInfo();
        pack.packageName = PACK;
        pack.versionCode = 2;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = PACK;
        pack.applicationInfo.sourceDir = apk;
        pack.applicationInfo.uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).installPackage(pack);
        shadowOf(app.getPackageManager()).setPackagesForUid(pack.applicationInfo.uid, app.getPackageName(), PACK);
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk);
        Resources app1 = app.getResources();
        ShadowPackageManager.resources.put(PACK, new Resources(assets, app1.getDisplayMetrics(), app1.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return super.getIdentifier(name.replace("@", ""), type, pkg);
            }
        });
    }

    /** The keyboard started on a field, as the system starts it. */
    private LatinKeyboardView startKeyboard(EditText field) {
        this.field = field;
        service = Robolectric.buildService(LatinIME.class).create();
        ime = service.get();
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        root.addView(ime.onCreateInputView());
        activity.setContentView(root);
        EditorInfo info = new EditorInfo();
        info.inputType = EditorInfo.TYPE_CLASS_TEXT;
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(info));
        ReflectionHelpers.setField(ime, "mInputEditorInfo", info);
        // LatinIME does not give the keyboard switcher its languages yet (InputController.setTheme).
        InputController.getInstance().setTheme(ReflectionHelpers.getField(ime, "stringNormalizer"));
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
        return InputController.getInstance().getKeyboardView();
    }

    private static AItypeKey key(LatinKeyboardView view, int code, String text) {
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            AItypeKey key = (AItypeKey) k;
            if (text == null ? key.codes != null && key.codes[0] == code : text.equals(key.text)) {
                return key;
            }
        }
        return null;
    }

    private static void tap(LatinKeyboardView view, AItypeKey key) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(10000, 10000 + action * 50, action, view.getPaddingLeft() + key.x + key.keyWidth / 2,
                    view.getPaddingTop() + key.y + key.keyHeight / 2, 0);
            view.onTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEmojiKeyShowsThePacksKeyboardsAndATappedEmojiJoinsTheRecentRow() throws Exception {
        installPack();
        LatinKeyboardView view = startKeyboard(new EditText(RuntimeEnvironment.getApplication()));

        ime.onTextInput(-150, null, -1, -1);
        assertNotNull(key(view, -5101, null));
        tap(view, key(view, 0, "\uD83D\uDE04"));
        assertEquals("\uD83D\uDE04", field.getText().toString());

        tap(view, key(view, -5101, null));
        assertNotNull(key(view, 0, "\uD83D\uDC36"));
        tap(view, key(view, -152, null));
        assertNotNull(key(view, 0, "\uD83D\uDE04"));
    }

    @Test
    public void withoutAPackTheKeyTypesASmileyThatAnEmojiEditTextShowsAsAnImage() {
        AppPreferences.setBooleanPref("show_smiley", true);
        LatinKeyboardView view = startKeyboard(new EmojiEditText(RuntimeEnvironment.getApplication()));

        tap(view, key(view, 0, ":-)"));
        Editable text = field.getText();
        assertEquals(":-)", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }
}
