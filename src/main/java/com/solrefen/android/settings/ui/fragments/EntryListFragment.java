/*
 * Lists autotext entries, filters them from a search box in the options menu, and lets the user
 * check rows to edit or delete them. Checking a row starts a support action mode. updateActionMode
 * keeps the mode's title and edit/delete items in step with the checked count and ends the mode
 * when nothing is checked. Add and edit requests go to the hosting activity as a ResultListener
 * message, while deletes go straight to the adapter. The adapter and listener are set in onAttach,
 * so the host activity must implement ResultListener and be an ActionBarActivity for the action
 * mode to start.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrefen.android.ColorRes;
import com.solrefen.android.MenuIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.ui.AutoTextItem;
import com.solrefen.android.settings.ui.ResultListener;
import com.solrefen.android.settings.ui.adapter.AutoTextAdapter;
import com.solrefen.android.ui2.ViewHelper;

import java.util.List;

public class EntryListFragment extends ListFragment
{
    private static final String TAG = EntryListFragment.class.getName();

    public static Fragment newInstance()
    {
        return new EntryListFragment();
    }

    /**
     * Created in onAttach and null before the first attach.
     */
    AutoTextAdapter adapter;
    private ResultListener listener;

    /**
     * Kept so pause and resume can hide and show search, and so updateActionMode can switch edit
     * and delete. Each stays null until its menu is inflated.
     */
    MenuItem searchItem;
    MenuItem editItem;
    MenuItem deleteItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (listener != null)
        {
            getString(StringIds.autotext_title);
        }

        if (searchItem != null)
        {
            searchItem.setVisible(true);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getListView().setBackgroundColor(getResources().getColor(ColorRes.list_background));
        // Multiple choice lets each click toggle a row's check, and the checks drive the action
        // mode.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // The click has already toggled the row's check. The first checked row starts the action
        // mode, and unchecking the last one ends it. While the mode is alive, its title and items
        // are refreshed.
        if (ViewHelper.getCheckedCount(l) > 0)
        {
            if (actionMode == null)
            {
                actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(actionModeCallback);
            }
        } else
        {
            if (actionMode != null)
            {
                actionMode.finish();
            }
        }

        if (actionMode != null)
        {
            updateActionMode(actionMode);
        }
    }

    protected final void filterList(String query)
    {
        adapter.getFilter().filter(query);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.autotext_list, menu);

        searchItem = menu.findItem(ViewIds.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Every change to the query filters the adapter; see queryListener.
        searchView.setOnQueryTextListener(this.queryListener);

        searchItem.setVisible(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // info is read only by edit and delete, which come from a long-pressed row. The add branch
        // does not use it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == ViewIds.action_add)
        {
            openItem(-1);

        } else if (item.getItemId() == ViewIds.action_edit)
        {
            openItem(info.position);
            clearSelection();
        } else if (item.getItemId() == ViewIds.context_delete)
        {
            // Removes the long-pressed row and unchecks every row; returning true marks the item
            // handled.
            adapter.removeAt(info.position);
            clearSelection();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId() == getListView().getId())
        {
            super.onCreateContextMenu(menu, v, menuInfo);
            getActivity().getMenuInflater().inflate(MenuIds.autotext_context, menu);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // The long-pressed entry's shortcut becomes the menu header.
            AutoTextItem m = ((AutoTextItem) adapter.getItem(info.position));
            menu.setHeaderTitle(m.getShortcut());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == ViewIds.action_add)
        {
            openItem(-1);
        } else if (item.getItemId() == ViewIds.action_edit)
        {
            // When no row is selected, the position is ListView.INVALID_POSITION (-1), so openItem
            // sends a null bundle, as it does for add.
            openItem(getListView().getSelectedItemPosition());
        } else if (item.getItemId() == ViewIds.action_delete)
        {
            // Checked positions are read before clearSelection, which would otherwise leave
            // nothing to delete.
            List<Integer> checkedItems = ViewHelper.getCheckedPositions(getListView());
            clearSelection();
            adapter.removeItems(checkedItems);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unchecks all rows, then sends message code 6 to the host. The payload is the entry at
     * position as a bundle, or null for a negative position, which the add actions pass. Returns
     * true so callers can report the action handled. listener is null after onDetach, so this must
     * run while the fragment is attached.
     */
    private boolean openItem(int position)
    {
        clearSelection();
        Bundle bundle = null;
        if (position >= 0)
        {
            AutoTextItem m = ((AutoTextItem) adapter.getItem(position));
            bundle = m.toBundle();
        }

        listener.onMessage(6, bundle);
        return true;
    }

    /**
     * Non-null only while the action mode is shown; onDestroyActionMode resets it.
     */
    ActionMode actionMode;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
    {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            getActivity().getMenuInflater().inflate(MenuIds.autotext_action_mode, menu);

            // Held so updateActionMode can show or hide them by checked count.
            editItem = menu.findItem(ViewIds.action_edit);
            deleteItem = menu.findItem(ViewIds.action_delete);
            editItem.setVisible(true);
            deleteItem.setVisible(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Refreshes the title and item visibility from the current checks.
            return updateActionMode(mode);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            // Positions are captured before mode.finish(), because ending the mode runs
            // onDestroyActionMode, which unchecks every row. Edit needs exactly one checked row;
            // with more it falls through as unhandled.
            List<Integer> checkedIds = ViewHelper.getCheckedPositions(getListView());
            boolean handled = true;
            mode.finish();
            if (item.getItemId() == ViewIds.action_edit && checkedIds.size() == 1)
            {
                handled = openItem((Integer) checkedIds.get(0));
            } else if (item.getItemId() == ViewIds.action_delete)
            {
                clearSelection();
                adapter.removeItems(checkedIds);
            } else
            {
                handled = false;
            }

            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // However the mode ends, all checks are dropped and the mode is forgotten, so the next
            // check starts a new one.
            clearSelection();
            actionMode = null;
        }
    };

    /**
     * Checked count seen by the previous updateActionMode call.
     */
    private int selectedCount;

    private boolean updateActionMode(ActionMode mode)
    {
        // Example: with two rows checked, the title shows 2, edit is hidden and delete stays
        // visible. One row shows both items, and zero hides both and ends the mode.
        int checkedCount = ViewHelper.getCheckedCount(getListView());
        mode.setTitle(getResources().getString(StringIds.selected_count, checkedCount));
        if (checkedCount == 0)
        {
            editItem.setVisible(false);
            deleteItem.setVisible(false);
            if (mode != null)
            {
                mode.finish();
            }
        } else if (checkedCount == 1)
        {
            editItem.setVisible(true);
            deleteItem.setVisible(true);
        } else
        {
            editItem.setVisible(false);
            deleteItem.setVisible(true);
        }

        //return true if the checked count didn't change
        boolean r = selectedCount == checkedCount;
        selectedCount = checkedCount;
        return r;
    }

    @Override
    public void onAttach(Activity activity)
    {

        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ResultListener.
        listener = (ResultListener) activity;
        // A new adapter is built and bound to the list on each attach.
        adapter = new AutoTextAdapter(activity);
        setListAdapter(adapter);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the activity reference taken in onAttach.
        listener = null;
    }

    public final void refresh()
    {
        // Does nothing before the first attach, when no adapter exists yet.
        if (adapter != null)
        {
            adapter.reload();
        }
    }

    final void clearSelection()
    {
        // getListView throws when the list's content view does not exist. Any such failure is
        // logged to the tracker instead of propagating.
        try
        {
            ListView mylist = getListView();
            int itemCount = mylist.getCount();
            for (int i = 0; i < itemCount; i++)
            {
                mylist.setItemChecked(i, false);
            }
        } catch (Exception e)
        {
            FlurryTracker.getInstance().logErrorEvent(this.getActivity(), "autotextFragmentError", "", e, TAG);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clear selection when pausing
        clearSelection();

        // Hides the search item while paused; onResume and onCreateOptionsMenu show it again.
        if (searchItem != null)
        {
            searchItem.setVisible(false);
        }
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextChange(String query)
        {
            final boolean empty = TextUtils.isEmpty(query);

            // Call filter on the adapter for every keystroke in search view
            filterList(query);

            // Returning false leaves the SearchView to apply its default handling for the change.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Submitting collapses the search box; returning false leaves the rest to the
            // SearchView.
            MenuItemCompat.collapseActionView(searchItem);
            return false;
        }
    };
}
