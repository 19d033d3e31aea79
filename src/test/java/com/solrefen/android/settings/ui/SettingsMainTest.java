package com.solrefen.android.settings.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import android.widget.ExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solrefen.android.AitypeBackupAgent;
import com.solrefen.android.AppIntents;
import com.solrefen.android.ManageSpace;
import com.solrefen.android.settings.ui.fragments.EntryListFragment;
import com.solrefen.android.settings.ui.fragments.FontSelectionFragment;
import com.solrefen.android.settings.ui.fragments.SelectableListFragment;
import com.solrefen.android.settings.ui.fragments.TextEntryFragment;
import com.solrefen.android.ui.controls.callbacks.FilterableAdapter;
import com.solrefen.android.ui.dialog.AppRater;
import com.solrefen.android.ui.dialog.HelpMenuDialog;
import com.solrefen.android.ui.installation.DetailedLocale;
import com.solrefen.android.ui.installation.LocaleAdapter;
import com.solrefen.android.ui.tutorial.TutorialActivity;
import com.solrefen.api.prediction.Word;
import com.solrefen.autotext.AutotextStore;
import com.solrefen.keyboard.keys.FontFamily;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import com.android.inputmethod.latin.LatinIME;
import com.solrefen.android.AItypeApp;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.VisibilityMode;
import com.solrefen.android.settings.ui.adapter.SettingsListAdapter;
import com.solrefen.android.settings.ui.fragments.AdvancedPredictionFragment;
import com.solrefen.android.settings.ui.fragments.AppearanceFragment;
import com.solrefen.android.settings.ui.fragments.BottomRowFragment;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;
import com.solrefen.android.settings.ui.fragments.PredictionAdvancedFragment;
import com.solrefen.android.ui.controls.Switch;
import com.solrefen.api.ApiManager;
import com.solrefen.language.LanguageManager;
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
        ime.onCreateInputView();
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
        assertEquals(VisibilityMode.ALWAYS_SHOW, ime.getKeyboardView().getKeyboardTheme().getHintVisibility());

        row(list, "custom_long_click_duration").performClick();
        assertEquals("Short", ((TextView) dialogView(ViewIds.slider_left_label)).getText().toString());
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
        assertEquals(0xFF123456, ime.getKeyboardView().getKeyboardTheme().getBackgroundColor());

        View switchRow = row(list, "show_translated_settings");
        switchRow.performClick();
        assertTrue(AppPreferences.isShowTranslatedSettings());
        assertEquals(settings.getString(StringIds.translated_settings_summary_on), ((Switch) switchRow.findViewById(ViewIds.itemSwitch)).getText().toString());
    }

    @Test
    public void bottomRowRefusesASeventhKey() {
        android.content.SharedPreferences.Editor prefs = AppPreferences.getPreferences().edit();
        for (String key : new String[] {"show_lang", "show_settings", "show_smiley", "show_qm", "show_punctioation", "show_shortcuts"})
            prefs.putBoolean(key, true);
        prefs.putBoolean("show_editing_utils", false).commit();
        SettingsMain settings = open(null);
        settings.onMessage(11, null);
        ListView list = list(page(settings, BottomRowFragment.class));
        row(list, "show_editing_utils").performClick();
        assertFalse(AppPreferences.getPreferences().getBoolean("show_editing_utils", true));
        assertNotNull(ShadowDialog.getLatestDialog());
        row(list, "show_qm").performClick();
        row(list, "show_editing_utils").performClick();
        assertFalse(AppPreferences.getPreferences().getBoolean("show_qm", true));
        assertTrue(AppPreferences.getPreferences().getBoolean("show_editing_utils", false));
    }

    @Test
    public void languageListFiltersBySearchTextAndSavesTheCheckedLanguages() throws Exception {
        ActivityController<SettingsMain> screen = Robolectric.buildActivity(SettingsMain.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMain.class).putExtra("select_tab", "Languages")).setup();
        ListView list = (ListView) page(screen.get(), LanguageListFragment.class).getView().findViewById(ViewIds.list);
        LocaleAdapter languages = (LocaleAdapter) list.getAdapter();
        int all = languages.getCount();
        languages.getFilter().filter("germ");
        for (long end = System.currentTimeMillis() + 5000; languages.getCount() == all; settle())
            assertTrue("not filtered", System.currentTimeMillis() < end);
        assertTrue(languages.getCount() > 0);
        for (int i = 0; i < languages.getCount(); i++)
            assertEquals("de", ((DetailedLocale) languages.getItem(i)).locale.getLanguage());
        ((CheckBox) languages.getView(0, null, list).findViewById(ViewIds.localeCheckBox)).setChecked(true);
        screen.pause();
        assertTrue(AppPreferences.getSelectedLanguages().contains("de"));
    }

    @Test
    public void fontSelectionSavesTheChosenTypeface() {
        SettingsMain settings = open(null);
        settings.onMessage(10, null);
        FontSelectionFragment fonts = page(settings, FontSelectionFragment.class);
        ExpandableListView groups = (ExpandableListView) fonts.getView().findViewById(ViewIds.list);
        groups.expandGroup(0);
        AdapterView<?> grid = (AdapterView<?>) groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        View font = grid.getAdapter().getView(2, null, grid);
        font.performClick();
        fonts.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        assertEquals(((FontFamily) font.getTag()).getIndex(), AppPreferences.getIntPref("key_text_typeface", -1));
    }

    @Test
    public void aFontGridTheListPassesOnToAnotherCategoryIsThatCategorysGrid() {
        SettingsMain settings = open(null);
        settings.onMessage(10, null);
        ExpandableListView groups = (ExpandableListView) page(settings, FontSelectionFragment.class).getView().findViewById(ViewIds.list);
        ExpandableListAdapter categories = groups.getExpandableListAdapter();
        View textGrid = categories.getChildView(0, 0, true, null, groups);
        AdapterView<?> hintGrid = (AdapterView<?>) categories.getChildView(1, 0, true, textGrid, groups);
        assertSame(hintGrid, categories.getChild(1, 0));
    }

    @Test
    public void pickedPictureBecomesTheKeyboardBackground() throws Exception {
        SettingsMain settings = open(null);
        settings.onMessage(8, null);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        File picture = new File(settings.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        File background = new File(AppPreferences.getKeyboardBackgroundDrawable());
        assertTrue(background.exists());
        assertEquals(settings.getCacheDir(), background.getParentFile().getParentFile());
    }

    @Test
    public void autotextEntriesAreAddedEditedSearchedAndDeleted() throws Exception {
        SettingsMain settings = open(null);
        EntryListFragment entries = new EntryListFragment();
        settings.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, entries).addToBackStack(null).commit();
        entries.getFragmentManager().executePendingTransactions();
        entries.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_add));
        saveForm(settings, "brb", "be right back");
        entries.onContextItemSelected(contextItem(ViewIds.action_add, 0));
        saveForm(settings, "omw", "on my way");
        entries.onContextItemSelected(contextItem(ViewIds.action_edit, 0));
        saveForm(settings, "brb2", "be right back soon");
        assertEquals("be right back soon", AutotextStore.getAutotextMap().get("brb2"));
        assertFalse(AutotextStore.getAutotextMap().containsKey("brb"));

        FilterableAdapter shown = (FilterableAdapter) entries.getListAdapter();
        assertEquals(2, shown.getCount());
        shown.getFilter().filter("way");
        for (long end = System.currentTimeMillis() + 5000; shown.getCount() != 1; settle())
            assertTrue("not filtered", System.currentTimeMillis() < end);
        assertEquals("omw", ((AutoTextItem) shown.getItem(0)).getShortcut());
        entries.onContextItemSelected(contextItem(ViewIds.context_delete, 0));
        assertEquals(Collections.singletonMap("brb2", "be right back soon"), AutotextStore.getAutotextMap());
    }

    @Test
    public void autotextFormKeepsWorkingAfterTheScreenIsRecreated() {
        ActivityController<SettingsMain> screen = Robolectric.buildActivity(SettingsMain.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMain.class)).setup();
        EntryListFragment entries = new EntryListFragment();
        screen.get().getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, entries).addToBackStack(null).commit();
        entries.getFragmentManager().executePendingTransactions();
        entries.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_add));
        screen.recreate();
        saveForm(screen.get(), "brb", "be right back");
        assertEquals("be right back", AutotextStore.getAutotextMap().get("brb"));
    }

    private static void saveForm(SettingsMain settings, String shortcut, String text) {
        TextEntryFragment form = page(settings, TextEntryFragment.class);
        ((EditText) form.getView().findViewById(ViewIds.shortcut_edit)).setText(shortcut);
        ((EditText) form.getView().findViewById(ViewIds.text_edit)).setText(text);
        form.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
    }

    private static MenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void learnedWordsListDeletesTheCheckedWord() {
        ApiManager.storeSetting(new ArrayList<>(Arrays.asList("zorblax", "quibbleton")), "learned_words_list");
        SettingsMain settings = open(null);
        SelectableListFragment words = new SelectableListFragment();
        settings.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, words).addToBackStack(null).commit();
        settings.getSupportFragmentManager().executePendingTransactions();
        ListView list = words.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        android.support.v7.view.ActionMode mode = ReflectionHelpers.getField(words, "actionMode");
        mode.getMenu().performIdentifierAction(ViewIds.action_delete_selected, 0);
        assertEquals(Arrays.asList("zorblax"), ApiManager.getSetting("learned_words_list"));
    }

    @Test
    public void clearMyTypeAsksThenClearsLearnedData() throws Exception {
        UserLanguageManager learned = UserLanguageManager.getInstance();
        learned.getModel().recordWordSequence(new Word("my"), new Word("zorblax"));
        AppPreferences.setLastSmsRead(7, Locale.US);
        row(list(page(open(null), AdvancedPredictionFragment.class)), "clearMyType").performClick();
        assertNotEquals(-1, learned.getModel().getLetterTrie().findWord("zorblax"));
        dialogView(ViewIds.positive_button).performClick();
        for (long end = System.currentTimeMillis() + 5000; !learned.isReady(); settle())
            assertTrue(System.currentTimeMillis() < end);
        assertEquals(-1, learned.getModel().getLetterTrie().findWord("zorblax"));
        assertEquals(0, AppPreferences.getLastSmsRead(Locale.US));
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.clear_my_type_done_message),
                ((TextView) dialogView(ViewIds.dialog_message)).getText().toString());
    }

    @Test
    public void helpMenuOpensFeedbackTutorialAndSettingsTabs() {
        SettingsMain settings = open(null);
        for (int button : new int[] {ViewIds.help_feedback, ViewIds.help_tutorial, ViewIds.help_languages}) {
            HelpMenuDialog help = new HelpMenuDialog(settings, null);
            help.show();
            help.findViewById(button).performClick();
        }
        Intent tab = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsMain.class.getName(), tab.getComponent().getClassName());
        assertEquals(TutorialActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals("Languages", tab.getStringExtra("select_tab"));
    }

    @Test
    public void feedbackAndShareSendTheirIntentsWithTheSettingsSnapshot() throws Exception {
        SettingsMain settings = open(null);
        AppPreferences.setBooleanPref("auto_cap", false);
        AppIntents.sendFeedback(settings);
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String snapshot = new String(Files.readAllBytes(new File(settings.getExternalCacheDir(), "settings_snapshot.txt").toPath()));
        assertTrue(snapshot.contains("auto_cap=false"));
        AppIntents.share(settings, "try this keyboard");
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("try this keyboard", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateDialogShowsAtTheLaunchThresholdAndRecordsTheAnswer() {
        SettingsMain settings = open(null);
        SharedPreferences rater = settings.getSharedPreferences("apprater", 0);
        rater.edit().putLong("launch_count", 149998).commit();
        AppRater.showRateDialog(settings, null);
        assertNull(ShadowDialog.getLatestDialog());
        AppRater.showRateDialog(settings, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class)) {
            if ("No, thanks".contentEquals(button.getText()))
                button.performClick();
        }
        assertTrue(rater.getBoolean("dontshowagain", false));
        assertFalse(AppRater.shouldShowPrompt(settings));
    }

    @Test
    public void manageSpaceClearsTheEnginesDataOnConfirmOnly() throws Exception {
        UserLanguageManager learned = UserLanguageManager.getInstance();
        learned.getModel().recordWordSequence(new Word("my"), new Word("zorblax"));
        ManageSpace screen = Robolectric.setupActivity(ManageSpace.class);
        screen.findViewById(ViewIds.manage_space_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertNotEquals(-1, learned.getModel().getLetterTrie().findWord("zorblax"));
        screen = Robolectric.setupActivity(ManageSpace.class);
        screen.findViewById(ViewIds.manage_space_confirm).performClick();
        for (long end = System.currentTimeMillis() + 5000; !learned.isReady(); settle())
            assertTrue(System.currentTimeMillis() < end);
        assertEquals(-1, learned.getModel().getLetterTrie().findWord("zorblax"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backupAgentSavesThePreferencesFileAsSharedPref() {
        AitypeBackupAgent agent = Robolectric.buildBackupAgent(AitypeBackupAgent.class).create().get();
        Map<String, ?> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("shared_pref");
        assertArrayEquals(new String[] {AppPreferences.getPrefsFileName(agent)}, (String[]) ReflectionHelpers.getField(helper, "mPrefGroups"));
    }

    @Test
    public void appearancePageOpensOnADeviceWithAVibrator() {
        ReflectionHelpers.setStaticField(com.solrefen.android.ui2.ViewHelper.class, "vibrateSupported", null);
        shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.VIBRATOR_SERVICE)).setHasVibrator(true);
        try {
            ListView list = list(page(open("Appearance and sound"), AppearanceFragment.class));
            row(list, "vibration_length").performClick();
            assertNotNull(dialogView(ViewIds.choice_list));
        } finally {
            ReflectionHelpers.setStaticField(com.solrefen.android.ui2.ViewHelper.class, "vibrateSupported", null);
        }
    }

    @Test
    public void germanAloneSelectedSwitchesTheRunningKeyboard() throws Exception {
        ActivityController<SettingsMain> screen = Robolectric.buildActivity(SettingsMain.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMain.class).putExtra("select_tab", "Languages")).setup();
        ListView list = (ListView) page(screen.get(), LanguageListFragment.class).getView().findViewById(ViewIds.list);
        LocaleAdapter languages = (LocaleAdapter) list.getAdapter();
        for (String search : new String[] {"engl", "germ"}) {
            int all = languages.getCount();
            languages.getFilter().filter(search);
            for (long end = System.currentTimeMillis() + 5000; languages.getCount() == all; settle())
                assertTrue("not filtered", System.currentTimeMillis() < end);
            for (int i = 0; i < languages.getCount(); i++) { // the English ones off, then the first German one on
                CheckBox box = (CheckBox) languages.getView(i, null, list).findViewById(ViewIds.localeCheckBox);
                box.setChecked(search.equals("germ") && i == 0);
            }
        }
        screen.pause();
        assertEquals("de", ime.getInputLocale().getLanguage());
        assertEquals("de", LanguageManager.getInstance().getCurrentLanguage()); // and its dictionary
    }
}
