/*
 * Lists learned words in multiple choice mode so the user can check rows and delete them. Each
 * click starts a contextual action mode once a row is checked and finishes it when none are, and
 * updateActionMode keeps the title count and the delete item in step. Deleting from the action
 * mode or from the options menu reads the checked positions, unchecks every row and removes those
 * words from the adapter. The search action filters the adapter by the typed text, and a long
 * press opens a context menu titled with the pressed word.
 */
package com.solrefen.android.settings.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrefen.android.ColorRes;
import com.solrefen.android.MenuIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.ResultListener;
import com.solrefen.android.settings.ui.adapter.LearnedWordsAdapter;
import com.solrefen.android.ui2.ViewHelper;

import java.util.List;

public class SelectableListFragment extends ListFragment
{
    private static final String TAG = SelectableListFragment.class.getName();

    LearnedWordsAdapter adapter;
    /**
     * Set only while the contextual action bar is open; onDestroyActionMode sets it back to null.
     */
    ActionMode actionMode;
    private ResultListener callbacks;
    MenuItem searchItem;

    /**
     * Delete item of the action mode menu, set in onCreateActionMode; updateActionMode needs it to
     * be set.
     */
    MenuItem deleteItem;
    /**
     * Checked count from the previous update, compared with the new count to give
     * onPrepareActionMode its return value.
     */
    private int selectedCount;

    public static Fragment newInstance()
    {
        return new SelectableListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the options menu once the activity exists, so onCreateOptionsMenu adds the word
        // list menu.
        setHasOptionsMenu(true);
    }
    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        getListView().setBackgroundColor(((getResources().getColor(ColorRes.list_background))));
        // Multiple choice keeps a checked state for each row, which the action mode and delete
        // paths read through ViewHelper.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // A transparent cache color hint keeps the list background color visible while scrolling.
        getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
        // Long presses on the list open the context menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {

        super.onListItemClick(l, v, position, id);
        // The first checked row gives a count of 1 and starts the action mode; unchecking the last
        // row gives 0 and finishes it.
        if ( ViewHelper.getCheckedCount(l) > 0 ){
            if(actionMode == null){
                actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(actionModeCallback );
            }
        }else if ( actionMode!= null ){
            actionMode.finish();
        }
        if ( actionMode != null )
            updateActionMode(actionMode);

    }

    protected final void filterList(String query)
    {
        adapter.getFilter().filter(query);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        inflater.inflate(MenuIds.word_list, menu);
        searchItem = menu.findItem(ViewIds.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list itself gets this context menu.
        if (view.getId()== getListView().getId() ) {
            super.onCreateContextMenu(menu, view, menuInfo);
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(MenuIds.word_context, menu);
            AdapterView.AdapterContextMenuInfo  listMenuInfo=
                    (AdapterView.AdapterContextMenuInfo  ) menuInfo;
            // The header shows the pressed word, taken from the adapter at that row's position.
            menu.setHeaderTitle((CharSequence) adapter.getItem(listMenuInfo.position));
        }
    }

    public boolean onOptionsItemSelected (MenuItem item){
        boolean returnValue = false;
        if (item.getItemId() == ViewIds.action_delete  ) {
            // Deletes the checked items, unchecking every row before removal.
            List<Integer> checkedItems = ViewHelper.getCheckedPositions(getListView());
            // Positions are read before unchecking, because clearing the rows would leave no
            // checked positions to delete.
            clearSelection();
            adapter.removeWords(checkedItems);
            returnValue = true;
        }  else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    private boolean updateActionMode(ActionMode mode) {
        boolean returnValue = false;
        int count = ViewHelper.getCheckedCount(getListView());
        // With 3 checked rows the title is the items_selected string formatted with 3.
        mode.setTitle(getResources().getString(StringIds.items_selected, count));

        // A count of 0 hides delete and closes the mode; any positive count shows delete.
        if ( count==0 ) {

            deleteItem.setVisible(false);
            if (mode != null )
                mode.finish();
        } else if ( count==1){
            deleteItem.setVisible(true);
        }
        else {
            deleteItem.setVisible(true);
        }

        // Returns true when the count is the same as at the last call, and records the new count
        // either way.
        returnValue = selectedCount == count;
        selectedCount = count;

        return returnValue;
    }

    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(MenuIds.word_action_mode, menu);
            // The reference is kept so updateActionMode can show or hide delete later.
            deleteItem = menu.findItem(ViewIds.action_delete_selected);
            deleteItem.setVisible(true);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return updateActionMode(mode);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean returnValue = false;
            // Checked positions are read before the mode finishes and the rows are unchecked, so
            // the deletion still sees the selection.
            List<Integer> checkedItems = ViewHelper.getCheckedPositions(getListView());
            mode.finish(); // Action picked, so close the CAB

            if (item.getItemId() == ViewIds.action_delete_selected ) {
                clearSelection();
                adapter.removeWords(checkedItems);
                returnValue = true;
            }
            return returnValue;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next click that checks a row start a new action mode.
            actionMode = null;
        }


    };



    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement ResultListener.
        callbacks = (ResultListener)activity;

        // A new adapter is created and set on each attach, replacing any earlier one.
        adapter = new LearnedWordsAdapter(activity);
        setListAdapter(adapter);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        callbacks = null;
    }

    final void clearSelection(){
        ListView listView = getListView();
        int i = 0;
        // Visits every row in the list, visible or not, and unchecks it.
        for (int count = listView.getCount(); i < count; i++)
            listView.setItemChecked(i, false);
    }

    private final android.support.v7.widget.SearchView.OnQueryTextListener queryListener = new android.support.v7.widget.SearchView.OnQueryTextListener()
    {
        @Override
        public final boolean onQueryTextChange(String query)
        {
            // Both branches pass the query on, so an empty query is filtered like any other.
            if(!TextUtils.isEmpty(query)){
                filterList(query);
            } else {
                filterList(query);
            }
            return false;
        }

        @Override
        public final boolean onQueryTextSubmit(String query) {
            // Submitting only collapses the search action, because the list is already filtered on
            // each text change.
            MenuItemCompat.collapseActionView(searchItem);
            return false;
        }
    };
}
