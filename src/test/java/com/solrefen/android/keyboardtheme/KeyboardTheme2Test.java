/*
 * Checks that KeyboardTheme2 takes each keyboard view layout's own attribute values and falls back
 * to app resources for anything a layout leaves out. The helper inflates nothing. It opens the
 * layout's XML parser, moves to the first start tag (the root view element) and builds the theme
 * from that element's attribute set. So only attribute reading and the resource fallbacks are
 * tested.
 */
package com.solrefen.android.keyboardtheme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.solrefen.android.R;
import com.solrefen.android.settings.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTheme2Test {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Builds the theme from the keyboard view's attributes, as KeyboardViewFactory does. */
    private KeyboardTheme2 themeOf(int layout) throws Exception {
        XmlResourceParser parser = app.getResources().getLayout(layout);
        // The loop body is empty on purpose: each next() call moves the parser one event, and the
        // loop stops on the first element's start tag so that the attribute set belongs to the
        // root view.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        // The application is passed as both context arguments, so the theme resolves everything
        // against the app's own resources.
        return new KeyboardTheme2(app, app, Xml.asAttributeSet(parser));
    }

    @Test
    public void eachThemeLayoutGivesItsOwnColorsAndLeftOutValuesComeFromDefaults() throws Exception {
        // Preferences are initialized before any theme is built, so both themes are constructed
        // with the app's preference store set up.
        AppPreferences.initialize(app);
        KeyboardTheme2 dark = themeOf(R.layout.first_theme_layout);
        KeyboardTheme2 paper = themeOf(R.layout.second_theme_layout);

        assertEquals("Classic Dark", dark.getKeyboardName());
        assertEquals(0xFFFFFFFF, dark.getKeyTextColor());
        assertEquals(0xFF202020, paper.getKeyTextColor());
        assertEquals(R.drawable.single_button_background, dark.getSymbolIconId());
        assertEquals(R.drawable.search_text_background, paper.getSymbolIconId());
        assertEquals(0xFFF5F5F0, paper.getKeyBackgroundColor());
        // popupTextColor is set by the paper theme only
        assertEquals(0xFF202020, paper.getPopupTextColor());
        // The dark layout sets no popup text colour and no repeat interval, so both must equal the
        // app's resource defaults, while the paper layout's own values win for it.
        assertEquals(app.getResources().getColor(R.color.keyboard_popup_foreground_color), dark.getPopupTextColor());
        assertEquals(app.getResources().getInteger(R.integer.config_key_repeat_interval), dark.getRepeatInterval());
    }
}
