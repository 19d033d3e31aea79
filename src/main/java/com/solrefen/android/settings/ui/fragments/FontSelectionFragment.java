/*
 * Lets the user pick fonts for key text, key hints and the suggestion strip while a preview
 * keyboard shows the result. One map holds the typeface indexes read at creation and a second
 * holds this visit's picks, each of the three slots starting at -1. The expandable category list
 * reports picks through onImageSelected, which applies them to the preview theme for whichever
 * group is open. Save writes only the picked slots to preferences, and both save and cancel report
 * back to the host through the result listener. The activity is kept in portrait while this screen
 * is used.
 */
package com.solrefen.android.settings.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.AItypeConstants;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.MenuIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.inputmethod.suggestions.AItypeCandidateView;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.adapter.CategoryAdapter;
import com.solrefen.android.ui.controls.callbacks.ImageSelectionListener;
import com.solrefen.keyboard.keys.FontFamily;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.solrefen.keyboard.keys.TypefaceSettings;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.LatinKeyboardBaseView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FontSelectionFragment
    extends BaseSettingsFragment
    implements ImageSelectionListener
{

    private static final String TAG = FontSelectionFragment.class.getSimpleName();
    ExpandableListView groupList;
    /**
     * Index of the open group, or -1 before any group has been expanded; onImageSelected uses it
     * to decide which font category a pick belongs to.
     */
    int expandedGroup;
    private AItypeCandidateView candidateView;
    private LatinKeyboardBaseView keyboardView;
    LinearLayout rootView;
    private LinearLayout keyboardContainer;
    private CategoryAdapter categoryAdapter;
    /**
     * Slot keys mapped to the typeface indexes read from TypefaceSettings in onCreate.
     */
    private Map typefaces;
    /**
     * Slot keys mapped to this visit's picks; -1 means nothing chosen, so save leaves that
     * preference as it was.
     */
    private Map selectedTypefaces;

    public FontSelectionFragment()
    {
        typefaces = new HashMap(3);
        selectedTypefaces = new HashMap(3);
        expandedGroup = -1;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // 1 is the portrait orientation constant, so the screen is locked upright;
        // onConfigurationChanged applies it again.
        getActivity().setRequestedOrientation(1);
        getActivity();
        typefaces.put("candidate_typeface", TypefaceSettings.getCandidateTypefaceIndex());
        getActivity();
        typefaces.put("key_hint_typeface", TypefaceSettings.getHintTypefaceIndex());
        getActivity();
        typefaces.put("key_text_typeface", TypefaceSettings.getTextTypefaceIndex());
        // -1 marks each slot as not yet picked, and onOptionsItemSelected skips negative values
        // when saving.
        selectedTypefaces.put("candidate_typeface", Integer.valueOf(-1));
        selectedTypefaces.put("key_hint_typeface", Integer.valueOf(-1));
        selectedTypefaces.put("key_text_typeface", Integer.valueOf(-1));
        // The adapter gets this fragment as its selection listener, so picks in the list arrive at
        // onImageSelected.
        categoryAdapter = new CategoryAdapter(getActivity(), this);
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = (LinearLayout) layoutinflater.inflate(LayoutIds.font_selection, viewgroup, false);
        groupList = (ExpandableListView) rootView.findViewById(ViewIds.list);
        // Choice mode 1 is single choice.
        groupList.setChoiceMode(1);
        groupList.setAdapter(categoryAdapter);
        groupList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            public final void onGroupExpand(int i)
            {
                // Only one group stays open: expanding another collapses the previous one, so
                // expandedGroup names the category that later picks apply to.
                if (i != expandedGroup)
                {
                    groupList.collapseGroup(expandedGroup);
                }
                expandedGroup = i;
                // Opening a group changes its height, so the root is measured and drawn again.
                rootView.requestLayout();
                rootView.invalidate();
            }

        });
        keyboardContainer = (LinearLayout) rootView.findViewById(ViewIds.keyboard_container);
        // The preview is built only while the keyboard view or the candidate view is still
        // missing.
        if (keyboardView == null || candidateView == null)
        {
            Context context = getActivity();
            int i = AppPreferences.getKeyboardLayout(getActivity());
            LinearLayout linearlayout = ThemeInflater.createThemeLayout(context.getApplicationContext(), i);
            // The theme layout is searched for the keyboard view under id 5 and, below, the
            // candidate view under id 55; without the keyboard the whole layout is dropped.
            LatinKeyboardBaseView latinkeyboardbaseview = (LatinKeyboardBaseView)linearlayout.findViewById(5);
            if (latinkeyboardbaseview != null)
            {
                // Build the preview keyboard under a fixed locale, then restore the original configuration
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                Locale locale = configuration.locale;
                configuration.locale = ApiLevel.DEFAULT_LOCALE;
                resources.updateConfiguration(configuration, null);
                KeyboardLayout keyboardview = new KeyboardLayout(context.getApplicationContext(), AItypeConstants.keyboard_preview, null, false, latinkeyboardbaseview.getKeyboardTheme());
                // The locale is restored right after this one keyboard is built, so the changed
                // configuration applies only to that construction.
                configuration.locale = locale;
                resources.updateConfiguration(configuration, null);
                latinkeyboardbaseview.setKeyboard(keyboardview);
                latinkeyboardbaseview.redrawKeyboard();
                keyboardview.setImeOptions(context.getResources(), 0, null);
                keyboardview.switchTopRowMode(true, null);
                // The height is a fifteenth of the screen height, e.g. 1920 px tall gives
                // 1920 / 3 / 5 = 128 px.
                keyboardview.relayoutWithHeight((int) (context.getResources().getDisplayMetrics().heightPixels / 3D / 5D));
                // Shows the keyboard as a preview labelled "Demo Keys", with key hints shown
                // according to the user's preference.
                latinkeyboardbaseview.setPreviewMode(true);
                latinkeyboardbaseview.updateLabel(true, "Demo Keys", false);
                latinkeyboardbaseview.setKeyHintVisibility(AppPreferences.getKeyHintVisibility(context.getResources()));
            }
            else
            {
                linearlayout = null;
            }
            // Both views are looked up again, so both are null whenever the layout was dropped
            // above.
            keyboardView = linearlayout == null ? null : (LatinKeyboardBaseView) linearlayout.findViewById(5);
            candidateView = linearlayout == null ? null : (AItypeCandidateView) linearlayout.findViewById(55);
            if (keyboardView != null && candidateView != null)
            {
                // The keyboard is then rebuilt under the current configuration locale and redrawn.
                keyboardView.setKeyboard(new KeyboardLayout(getActivity(), AItypeConstants.keyboard_preview, getResources().getConfiguration().locale, false, keyboardView.getKeyboardTheme()));
                keyboardView.redrawKeyboard();
                // The preview reaches the screen only when both views exist.
                keyboardContainer.addView(linearlayout);
            }
        }
        return rootView;
    }

    public void onDetach()
    {
        super.onDetach();
        // The open group is collapsed, but expandedGroup keeps its value.
        if (groupList != null && expandedGroup >= 0)
        {
            groupList.collapseGroup(expandedGroup);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        menuinflater.inflate(MenuIds.font_selection, menu);
        super.onCreateOptionsMenu(menu, menuinflater);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // Items other than save and cancel go to the superclass, and its result is returned.
        boolean handled = true;
        if (menuitem.getItemId() == ViewIds.action_save)
        {
            // Only typefaces the user actually picked (non-negative) are stored
            Iterator iterator = selectedTypefaces.entrySet().iterator();
            // Walks every slot until the iterator is empty. For example, with only the hint slot
            // picked as 4, the map holds -1, 4 and -1, and only key_hint_typeface is written, as
            // 4.
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                if (((Integer)entry.getValue()).intValue() >= 0)
                {
                    AppPreferences.setIntPref((String)entry.getKey(), ((Integer)entry.getValue()).intValue());
                }
            } while (true);
            returnToSettings();
        } else
        if (menuitem.getItemId() == ViewIds.action_cancel)
        {
            returnToSettings();
        } else
        {
            handled = super.onOptionsItemSelected(menuitem);
        }
        return handled;
    }

    private void returnToSettings()
    {
        // Reports the end of this screen to the host through the listener held by the base class,
        // tagged with this fragment's key and no payload.
        callbacks.onKeyMessage("font_selection_fragment", null);
    }

    public void onDestroy()
    {
        // Views are removed and the preview keyboard released before the base class releases its
        // adapter.
        rootView.removeAllViews();
        keyboardView.release();
        keyboardView = null;
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // A configuration change such as rotation applies the portrait lock again.
        getActivity().setRequestedOrientation(1);
    }

    @Override
    public final void onImageSelected(FontFamily font)
    {
        // The pick goes to the expanded category, found by matching its name against three string
        // resources; if none matches, only the refresh at the end runs.
        String categoryName = categoryAdapter.getCategoryName(expandedGroup);
        if (categoryName.equals(getResources().getString(StringIds.key_text_font)))
        {
            keyboardView.getKeyboardTheme().setKeyTextTypeface(font.getIndex());
            selectedTypefaces.put("key_text_typeface", Integer.valueOf(font.getIndex()));
        } else
        if (categoryName.equals(getResources().getString(StringIds.key_hint_font)))
        {
            keyboardView.getKeyboardTheme().setKeyHintTypeface(font.getIndex());
            selectedTypefaces.put("key_hint_typeface", Integer.valueOf(font.getIndex()));
        } else
        if (categoryName.equals(getResources().getString(StringIds.candidate_font)))
        {
            // A candidate font pick also reattaches the candidate view to the keyboard and refills
            // it with sample suggestions, so the new font shows in the strip.
            selectedTypefaces.put("candidate_typeface", Integer.valueOf(font.getIndex()));
            keyboardView.getKeyboardTheme().setCandidateTypeface(font.getIndex());
            candidateView.setKeyboardView(keyboardView, false);
            candidateView.setSuggestions(ThemeInflater.buildSuggestionStrip());
        }
        // Each pick ends with the keyboard redrawing its typefaces and the root marked for a new
        // layout pass.
        keyboardView.refreshTypeface(false);
        rootView.forceLayout();
    }
}
