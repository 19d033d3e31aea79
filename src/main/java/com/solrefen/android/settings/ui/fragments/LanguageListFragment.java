/*
 * Shows the keyboard languages as a checkable list and saves the checked ones as the selected
 * languages each time the fragment pauses. It runs embedded in another screen, with a transparent
 * list background, or standalone through newInstance, which also shows the search box in the
 * layout. The list is rebuilt on every resume and can be narrowed by a filter passed in the
 * activity's intent or typed into the search action in the menu. The search item is shown or
 * hidden along with the fragment's menu visibility.
 */
package com.solrefen.android.settings.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.MenuIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.ui.installation.LocaleAdapter;
import com.solrefen.android.ui.installation.LocaleListBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LanguageListFragment extends Fragment {

    private static final String TAG = LanguageListFragment.class.getSimpleName();
    LocaleAdapter languageAdapter;
	private ListView listView;
	private LocaleListBuilder languageManager;
	MenuItem searchItem;
    /**
     * Defaults to embedded; only newInstance turns it off.
     */
    private boolean embedded = true;

    public static Fragment newInstance() {
        LanguageListFragment fragment =  new LanguageListFragment();
        fragment.embedded = false;
        // Kept in the arguments too, so that a fragment the system recreates stays standalone.
        Bundle args = new Bundle();
        args.putBoolean("embedded", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments lack the key, the fragment falls back to embedded.
        if (getArguments() != null) embedded = getArguments().getBoolean("embedded", true);
        setHasOptionsMenu(true);
        languageManager = new LocaleListBuilder(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // No container means no list view, and onResume then skips building the list.
        if ( container != null ){
            rootView = inflater.inflate(LayoutIds.language_list, container, false);
            listView = (ListView) rootView.findViewById(ViewIds.list);
            // 0 is a fully transparent color, so the host screen shows through behind the list.
            if ( embedded ) ((View)listView.getParent()).setBackgroundColor(0);
            View searchViewContainer = rootView.findViewById(ViewIds.search_container);
            if ( !embedded )
                searchViewContainer.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( listView != null ){
            // The locale list is reloaded and a new adapter is built on every resume, so the list
            // shows the builder's current items.
            languageManager.reload();

            languageAdapter = new LocaleAdapter(getActivity(), LayoutIds.language_item,languageManager.getItems());
            listView.setAdapter(languageAdapter);
            Intent intent = getActivity().getIntent();
            if ( intent != null ) {
                Bundle b = intent.getExtras();
                // A non-empty language_filter extra in the activity's intent filters the list the
                // same way typed search text does.
                if (b != null && b.containsKey("language_filter")) {
                    String filter = b.getString("language_filter");
                    if (!TextUtils.isEmpty(filter)) {
                        languageAdapter.getFilter().filter(filter);
                    }

                }
            }
        }
    }

    public void setMenuVisibility(boolean visibility){
        super.setMenuVisibility(visibility);
        // searchItem exists only once the options menu has been created.
        if ( searchItem != null ){
            searchItem.setVisible(visibility);
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Checked locales are joined with commas: en_US and fr_FR give "en_US,fr_FR,", and the
        // last comma is cut off before saving.
        StringBuilder locales = new StringBuilder();
        // Without a container no list was built, so there is nothing to save.
        List<Locale> checkedLocales = languageAdapter == null ? Collections.<Locale>emptyList() : languageAdapter.getCheckedLocales();
        for ( int i =0;  i < checkedLocales.size(); i++ ){
            Locale l = checkedLocales.get(i);
            locales.append(l.toString()).append(",");
        }
        // With nothing checked the string stays empty and the stored selection is left unchanged.
        if ( locales.length() > 0 )
            AppPreferences.setSelectedLanguages(getActivity(), locales.substring(0 , locales.lastIndexOf(",")).toString(), false);

        if ( searchItem != null ){
            // The search item is hidden while the fragment is paused.
            searchItem.setVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        languageAdapter = null;
        listView = null;
        languageManager = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.language_search, menu);
        searchItem = menu.findItem(ViewIds.action_search);
        // The search item's action view is the search box, and its text changes reach the adapter
        // filter through queryListener.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private final android.support.v7.widget.SearchView.OnQueryTextListener queryListener = new android.support.v7.widget.SearchView.OnQueryTextListener()
    {
        @Override
        public final boolean onQueryTextChange(String query)
        {
            Activity activity = getActivity();
        	// Text typed after the fragment has left its activity is ignored.
        	if ( activity == null ) return false;
        	if ( languageAdapter != null )
        		languageAdapter.getFilter().filter(query);

            // Returning false lets the search view carry out its default handling as well.
            return false;
        }

        @Override
        public final boolean onQueryTextSubmit(String arg0) {
            // Submitting only collapses the search action, because the list is already filtered on
            // each text change.
            MenuItemCompat.collapseActionView(searchItem);
            return false;
        }
    };
}
