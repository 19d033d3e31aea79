/*
 * Lists the three choices for the search button: automatic, search, or hide.
 */
package com.solrefen.android.settings.preferences;

public enum SearchButtonMode {
    AUTOMATIC,
    SEARCH,
    HIDE
}
