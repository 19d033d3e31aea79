/*
 * Mirrors string ids from com.solrefen.android.R; the text comes from the resources when the id is
 * resolved, so it can differ per locale.
 */
package com.evvofen.android.internal;

import com.solrefen.android.R;

/** String resource ids read by the code. */
public final class Strings {
    public static final int deleteWord = R.string.deleteWord;
    public static final int generalErrorPrefix = R.string.generalErrorPrefix;
    public static final int noInternetConnection = R.string.noInternetConnection;
    public static final int noMistakes = R.string.noMistakes;
    /**
     * This is a resource of its own, separate from noMistakes.
     */
    public static final int noMistakesFromSecondButton = R.string.noMistakesFromSecondButton;
    public static final int noServerConnection = R.string.noServerConnection;
    public static final int noSuggestions = R.string.noSuggestions;
    public static final int serverError = R.string.serverError;
}
