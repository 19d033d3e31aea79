/*
 * Navigation for the autotext screens, held by the host activity and fed the host's messages.
 * Message 6 remembers the edited entry and opens the form. Message 2 writes the store through a
 * copied map and then pops back to the list fragments, refreshing them. The remembered entry links
 * the form that was opened to the save that follows it, so a save must follow its own open.
 */
package com.solrefen.android.ui.controls.callbacks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.AutoTextItem;
import com.solrefen.android.settings.ui.fragments.EntryListFragment;
import com.solrefen.android.settings.ui.fragments.TextEntryFragment;
import com.solrefen.autotext.AutotextStore;

import java.util.HashMap;

/**
 * Takes the numbered messages of the settings screens. It handles 1 (back one screen), 6 (open the
 * autotext form for the entry in the bundle, or an empty one) and 2 (save the form's entry, or
 * discard it with no bundle, and return to the refreshed list) and returns 0 for them. Any other
 * message is returned for the host window to handle.
 */
public final class DialogManager {
    private final FragmentActivity host;
    /**
     * The entry the open form edits; its old shortcut is replaced on save.
     */
    private AutoTextItem editedItem;

    public DialogManager(FragmentActivity host) {
        this.host = host;
    }

    /**
     * Because handled messages give 0, a message numbered 0 also reads as handled to the caller.
     */
    public int dispatch(int message, Bundle bundle) {
        FragmentManager fragments = host.getSupportFragmentManager();
        if (message == 1) {
            fragments.popBackStack();
        } else if (message == 6) {
            editedItem = AutoTextItem.fromBundle(bundle);
            fragments.beginTransaction().replace(ViewIds.fragment_container, TextEntryFragment.newInstance(editedItem))
                    .addToBackStack(null).commit();
        } else if (message == 2) {
            AutoTextItem item = AutoTextItem.fromBundle(bundle);
            if (item != null) {
                // A copy is edited and saved as a whole map.
                HashMap map = new HashMap(AutotextStore.getAutotextMap());
                if (editedItem != null)
                    map.remove(editedItem.getShortcut());
                map.put(item.getShortcut(), item.getText());
                AutotextStore.saveAutotext(map);
            }
            // Cleared on save and on discard alike, so the next form starts with no old entry.
            editedItem = null;
            // Pops at once, so the form is gone before the lists are refreshed.
            fragments.popBackStackImmediate();
            for (Fragment fragment : fragments.getFragments()) {
                if (fragment instanceof EntryListFragment)
                    ((EntryListFragment) fragment).refresh();
            }
        } else {
            return message;
        }
        return 0;
    }
}
