package com.solrefen.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.inputmethod.latin.LatinIME;
import com.solrefen.android.AItypeApp;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.adapter.SettingsListAdapter;
import com.solrefen.android.settings.ui.fragments.AdvancedPredictionFragment;
import com.solrefen.android.settings.ui.fragments.AppearanceFragment;
import com.solrefen.android.settings.ui.fragments.BottomRowFragment;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;
import com.solrefen.android.settings.ui.fragments.PredictionAdvancedFragment;
import com.solrefen.android.ui.controls.Switch;
import com.solrefen.api.ApiManager;
import com.solrefen.language.model.UserLanguageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings screens as the keyboard's settings key opens them, with the keyboard service running. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AItypeApp.class)
public class SettingsMainTest {
    private LatinIME ime;

    @Before
    public void startKeyboard() throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !ApiManager.isInitialized() || !UserLanguageManager.isInitialized(); settle()) {
            assertTrue("engine not started", System.currentTimeMillis() < end);
        }
        ime = Robolectric.buildService(LatinIME.class).create().get();
    }

    static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static SettingsMain open(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsMain.class);
        if (tab != null)
            intent.putExtra("select_tab", tab);
        return Robolectric.buildActivity(SettingsMain.class, intent).setup().get();
    }

    static <T extends Fragment> T page(SettingsMain settings, Class<T> type) {
        settings.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f))
                return type.cast(f);
        }
        throw new AssertionError(type + " not shown");
    }

    static ListView list(Fragment page) {
        View root = page.getView();
        View list = root.findViewById(ViewIds.settings_list);
        return (ListView) (list != null ? list : root.findViewById(ViewIds.list));
    }

    /** The row of the pref with this key, as the list binds it. */
    static View row(ListView list, String key) {
        SettingsListAdapter adapter = (SettingsListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(adapter.getItem(i).getKey()))
                return adapter.getView(i, null, list);
        }
        throw new AssertionError(key + " not listed");
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void opensOnEachTabAndOnTheOneSelectTabNames() {
        SettingsMain settings = open(null);
        ViewPager pager = (ViewPager) settings.findViewById(ViewIds.settings_pager);
        assertEquals(0, pager.getCurrentItem());
        page(settings, AdvancedPredictionFragment.class);
        pager.setCurrentItem(1);
        page(settings, AppearanceFragment.class);
        pager.setCurrentItem(2);
        page(settings, LanguageListFragment.class);
        assertEquals("LANGUAGES", pager.getAdapter().getPageTitle(2));
        assertEquals(1, ((ViewPager) open("Appearance and sound").findViewById(ViewIds.settings_pager)).getCurrentItem());
        assertEquals(2, ((ViewPager) open("Languages").findViewById(ViewIds.settings_pager)).getCurrentItem());
    }

    @Test
    public void predictionCheckBoxReachesTheKeyboardAndDisablesItsDependentRow() {
        ListView list = list(page(open("Prediction and completion"), AdvancedPredictionFragment.class));
        row(list, "auto_cap").performClick();
        assertFalse(AppPreferences.isAutoCap());
        assertFalse((Boolean) ReflectionHelpers.getField(ime, "autoCap"));

        row(list, "auto_space").performClick();
        assertFalse(AppPreferences.getPreferences().getBoolean("auto_space", true));
        assertFalse(row(list, "auto_space_after_comma").isEnabled());
    }

    @Test
    public void advancedPredictionPageOpensFromItsRowAndSwitchesAutoCorrect() {
        SettingsMain settings = open(null);
        row(list(page(settings, AdvancedPredictionFragment.class)), "advancedPredictionPrefs").performClick();
        ListView list = list(page(settings, PredictionAdvancedFragment.class));
        boolean before = AppPreferences.isAutoCorrect();
        row(list, "auto_correct").performClick();
        assertEquals(!before, AppPreferences.isAutoCorrect());
        assertEquals(!before, ReflectionHelpers.getField(ime, "autoCorrect"));
        assertEquals(View.INVISIBLE, settings.findViewById(ViewIds.settings_pager).getVisibility());
    }

    @Test
    public void appearanceListSliderAndVolumeRowsStoreTheirEditorsValues() throws Exception {
        ListView list = list(page(open("Appearance and sound"), AppearanceFragment.class));
        row(list, "key_hint_visibility").performClick();
        ListView choices = (ListView) dialogView(ViewIds.choice_list);
        choices.performItemClick(null, 1, 1);
        String[] values = RuntimeEnvironment.getApplication().getResources().getStringArray(com.solrefen.android.ArrayIds.key_hint_values);
        assertEquals(values[1], AppPreferences.getStringPref("key_hint_visibility"));

        row(list, "custom_long_click_duration").performClick();
        ((SeekBar) dialogView(ViewIds.slider_seek_bar)).setProgress(20);
        dialogView(ViewIds.positive_button).performClick();
        assertEquals(70, AppPreferences.getIntPref("custom_long_click_duration", 0));

        row(list, "sound_on").performClick();
        row(list, "volume_preference").performClick();
        ((SeekBar) dialogView(ViewIds.slider_seek_bar)).setProgress(6);
        dialogView(ViewIds.positive_button).performClick();
        assertEquals(0.7f, AppPreferences.getVolumePreference(), 0.001f);
        assertEquals(0.7f, (Float) ReflectionHelpers.getField(ime.getKeyFeedbackManager(), "keyVolume"), 0.001f);
    }

    @Test
    public void colourRowTakesThePickedColourAndSwitchRowItsState() {
        SettingsMain settings = open(null);
        PreferenceItem colour = new PreferenceItem("keyboard_background_color", PreferenceType.COLOR, StringIds.settings_title, 0, (View.OnClickListener) null);
        PreferenceItem toggle = new PreferenceItem("show_translated_settings", PreferenceType.PREFERENCE_SWITCH,
                StringIds.translated_settings_title, StringIds.translated_settings_summary_on, StringIds.translated_settings_summary_off, false);
        ListView list = new ListView(settings);
        list.setAdapter(new SettingsListAdapter(settings, new PreferenceItem[] {colour, toggle}));
        row(list, "keyboard_background_color").findViewById(ViewIds.itemIcon).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<SeekBar> channels = views(picker.getWindow().getDecorView(), SeekBar.class);
        channels.get(1).setProgress(0x12);
        channels.get(2).setProgress(0x34);
        channels.get(3).setProgress(0x56);
        views(picker.getWindow().getDecorView(), Button.class).get(1).performClick();
        assertEquals(0xFF123456, AppPreferences.getIntPref("keyboard_background_color", 0));
        assertEquals(Integer.valueOf(0xFF123456), AppPreferences.getKeyboardBackgroundColor());

        View switchRow = row(list, "show_translated_settings");
        switchRow.performClick();
        assertTrue(AppPreferences.isShowTranslatedSettings());
        assertEquals(settings.getString(StringIds.translated_settings_summary_on), ((Switch) switchRow.findViewById(ViewIds.itemSwitch)).getText().toString());
    }

    @Test
    public void bottomRowRefusesASeventhKey() {
        SettingsMain settings = open(null);
        settings.onMessage(11, null);
        ListView list = list(page(settings, BottomRowFragment.class));
        for (String key : new String[] {"show_lang", "show_settings", "show_smiley", "show_qm"}) {
            if (!AppPreferences.getPreferences().getBoolean(key, false))
                row(list, key).performClick();
        }
        int shown = 0;
        for (Object on : AppPreferences.getShowButtonsMap().values())
            shown += (Boolean) on ? 1 : 0;
        assertTrue(shown >= 6);
        ShadowDialog.reset();
        String off = null;
        for (String key : new String[] {"show_lang", "show_settings", "show_smiley", "show_qm", "show_punctioation", "show_editing_utils"}) {
            if (!(Boolean) AppPreferences.getShowButtonsMap().get(key))
                off = key;
        }
        row(list, off).performClick();
        assertFalse((Boolean) AppPreferences.getShowButtonsMap().get(off));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
