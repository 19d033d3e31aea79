package com.android.inputmethod.latin;

/**
 * A window other than the keyboard's own that holds the suggestion strip (the floating tablet
 * keyboard's). While one is set, the keyboard view is not put under the strip in the input view.
 */
public interface CandidatesContainer {
}
