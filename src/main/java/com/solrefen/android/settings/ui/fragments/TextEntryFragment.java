/*
 * Edits one autotext entry through a shortcut field and a text field. A save item appears only
 * when the input is valid and differs from the entry being edited. newInstance stores the entry
 * (null for a new one) and the store's current shortcuts. onCreateView fills the fields, and every
 * text change reruns validate, which sets the field errors and the save item's visibility. Save
 * and discard both send message code 2 to callbacks, with the new item's bundle or with null, and
 * then hide the keyboard.
 */
package com.solrefen.android.settings.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.MenuIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.AutoTextItem;
import com.solrefen.autotext.AutotextStore;

import java.util.Locale;
import java.util.Set;

public class TextEntryFragment extends BaseSettingsFragment
{
    protected static final String TAG = TextEntryFragment.class.getName();

    /**
     * A null go means a new entry. The store's current shortcut set is kept for the duplicate
     * check in validate.
     */
    public static Fragment newInstance(AutoTextItem go)
    {
        TextEntryFragment fragment = new TextEntryFragment();
        fragment.entry = go;
        fragment.existingKeys = AutotextStore.getAutotextMap().keySet();
        return fragment;
    }

    Set<String> existingKeys;
    AutoTextItem entry;

    EditText keyField;
    EditText valueField;
    MenuItem saveItem;

    Locale locale;
    Drawable errorIcon;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the framework through its no-argument constructor skips
        // newInstance, so the shortcut set is fetched here.
        if (existingKeys == null)
        {
            existingKeys = AutotextStore.getAutotextMap().keySet();
        }
        // A saved bundle holding "value" is read back as the entry; otherwise the entry from
        // newInstance is kept.
        if(savedInstanceState != null && savedInstanceState.containsKey("value")) {
            entry = AutoTextItem.fromBundle(savedInstanceState);
        }

        // validate uses this locale for the lowercase check.
        locale = getResources().getConfiguration().locale;
        errorIcon = getResources().getDrawable(DrawableIds.error_icon);
        // setError with a drawable needs the drawable's bounds already set, or the icon is not
        // drawn.
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (entry != null)
        {
            entry.writeToBundle(outState);
        }        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.text_entry_fragment, container, false);
        this.keyField = (EditText) view.findViewById(ViewIds.shortcut_edit);
        this.valueField = (EditText) view.findViewById(ViewIds.text_edit);

        // Consumes every touch on the container so it does not reach views underneath.
        view.findViewById(ViewIds.entry_container).setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        keyField.addTextChangedListener(new TextWatcher() {
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit to either field reruns the full validation.
            public final void afterTextChanged(Editable s) {
                validate();
            }
        });

        valueField.addTextChangedListener(new TextWatcher() {
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void afterTextChanged(Editable s) {
                validate();
            }
        });


        // Moving focus down from the shortcut goes to the text field.
        keyField.setNextFocusDownId(valueField.getId());

        // Setting the text fires the watchers, so validate runs here, possibly before the options
        // menu exists. That is why validate checks saveItem for null.
        if(entry != null)
        {
            keyField.setText(entry.getShortcut());
            valueField.setText(entry.getText());
        }

        return view;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(MenuIds.text_entry, menu);
        saveItem = menu.findItem(ViewIds.action_save);
        // Stays hidden until validate finds valid, changed input.
        saveItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == ViewIds.action_save)
        {
            // Sends the typed shortcut and text as a new item's bundle under message code 2.
            // Discard sends the same code with null.
            callbacks.onMessage(2, new AutoTextItem(keyField.getText().toString(), valueField.getText().toString()).toBundle());
            hideKeyboards();
        }
        else if (item.getItemId() == ViewIds.action_discard)
        {
            callbacks.onMessage(2, null);
            hideKeyboards();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Focus and the keyboard go to the text field first.
        valueField.requestFocus();
        setKeyboardVisible(valueField, true);
    }

    /**
     * Validates both fields, shows their errors and shows the save item only for valid, changed input.
     */
    private void validate()
    {
        final String bodyText = valueField.getText().toString();
        final String shortcut = keyField.getText().toString();
        boolean contentValid = true;

        //short cut was not checked for problems yet.    	
        if (TextUtils.isEmpty(bodyText))
        {
            // Empty text blocks saving whatever the shortcut is.
            valueField.setError(getResources().getString(StringIds.error_empty_text), errorIcon);
            contentValid = false;
        } else
        {
            valueField.setError(null, null);
        }

        // Shortcut checks run in order: empty, whitespace, uppercase, duplicate, and only the
        // first failure is shown. For example, "b rb" fails the whitespace check and "Brb" fails
        // the uppercase check.
        boolean shortcutValid;
        if (TextUtils.isEmpty(shortcut))
        {
            shortcutValid = false;
            keyField.setError(getResources().getString(StringIds.error_empty_shortcut), errorIcon);
        } else
        {
            shortcutValid = true;
            boolean whitespace = false;
            for (int i = 0, n = shortcut.length(); i < n; i++)
            {
                if (Character.isWhitespace(shortcut.charAt(i)))
                {
                    whitespace = true;
                    break;
                }
            }

            if (whitespace)
            {
                shortcutValid = false;
                keyField.setError(getResources().getString(StringIds.error_shortcut_whitespace), errorIcon);
            } else
            {
                // Lowercasing uses the configured locale, so "brb" passes and "Brb" does not.
                boolean caseWrong = !shortcut.equals(shortcut.toLowerCase(locale));
                if (caseWrong)
                {
                    shortcutValid = false;
                    keyField.setError(getResources().getString(StringIds.error_shortcut_uppercase), errorIcon);
                } else
                {
                    boolean isDupe = false;
                    // If the shortcut matches the edited entry's own shortcut, ignoring case, the
                    // duplicate scan is skipped. This keeps an entry's unchanged shortcut from
                    // being flagged as existing.
                    final boolean editingExisting = entry != null && shortcut.equalsIgnoreCase(entry.getShortcut());
                    if (!editingExisting)
                    {
                        // The comparison ignores case, so "BRB" in the store also blocks "brb".
                        for (String existingKey : existingKeys)
                        {
                            if (shortcut.equalsIgnoreCase(existingKey))
                            {
                                isDupe = true;
                                break;
                            }
                        }
                    }

                    if (isDupe)
                    {
                        shortcutValid = false;
                        keyField.setError(getResources().getString(StringIds.error_shortcut_exists), errorIcon);
                    } else if (valueField.length() > 0)
                    {
                        //shortcutValid is already true
                    } else
                    {
                        // With a good shortcut but empty text, the shortcut error is cleared
                        // because the text field already shows its own error. Saving is still
                        // blocked.
                        keyField.setError(null, null);
                        shortcutValid = false;
                    }
                }
            }
        }

        // A valid shortcut clears any error left from earlier input, and an invalid one also makes
        // the content invalid.
        if (shortcutValid)
        {
            /* must be done after earlier shortcut validation */
            keyField.setError(null, null);
        } else
        {
            contentValid = false;
        }

        /* must be done after earlier shortcut and content validation */
        if (saveItem != null)
        {
            if (contentValid)
            {
                // A new entry can be saved as soon as it is valid. An existing one can be saved
                // only if the shortcut or text differs exactly from it. Example: editing "brb" and
                // leaving it as "brb" keeps save hidden, while "brb2" shows it.
                boolean shortcutValues = entry == null;
                if (!shortcutValues)
                {
                    shortcutValues = !entry.getShortcut().equals(keyField.getText().toString()) || !entry.getText().equals(valueField.getText().toString());
                }
                saveItem.setVisible(shortcutValues);
            } else
            {
                saveItem.setVisible(false);
            }
        }
    }

    private void hideKeyboards()
    {
        if (keyField != null)
        {
            setKeyboardVisible(keyField, false);
        }

        if (valueField != null)
        {
            setKeyboardVisible(valueField, false);
        }
    }

    /**
     * Showing uses SHOW_FORCED, and hiding uses the field's window token; both go through the
     * field's InputMethodManager.
     */
    private static void setKeyboardVisible(final EditText editText, final boolean visible)
    {
        if (visible)
        {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else
        {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach()
    {
        // The keyboard is hidden on pause and again on detach so it does not stay open after the
        // editor goes away.
        hideKeyboards();
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        hideKeyboards();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment add the save menu from onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }
}
