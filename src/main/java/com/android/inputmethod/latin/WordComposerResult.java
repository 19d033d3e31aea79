/*
 * Holds a finished word's typed and committed forms with the state around them, plus an active
 * flag that deactivate clears for good. canRevert combines that flag with a comparison of the two
 * words.
 */
package com.android.inputmethod.latin;

/**
 * A word WordComposer finished: what was typed and what was committed for it, kept so the commit
 * can be reverted (restoreState) while it is still active.
 */
public final class WordComposerResult {
    public final int[] codes;
    public final PointerSamples composedData;
    public final String typedWord;
    public final String committedWord;
    public final String separator;
    public final CharSequence originalComposingText;
    public final boolean spellCorrectionEnabled;
    public final String allTypedChars;
    public final int inputStyle;
    private boolean active = true;

    public WordComposerResult(int[] codes, PointerSamples composedData, String typedWord, String committedWord,
            String separator, CharSequence originalComposingText, boolean spellCorrectionEnabled,
            String allTypedChars, int inputStyle) {
        // The codes array is stored as passed, so later changes the caller makes to it show here
        // too.
        this.codes = codes;
        // WordComposer resets its samples right after, so they are copied.
        this.composedData = new PointerSamples(48);
        this.composedData.copyFrom(composedData);
        this.typedWord = typedWord;
        this.committedWord = committedWord;
        this.separator = separator;
        this.originalComposingText = originalComposingText;
        this.spellCorrectionEnabled = spellCorrectionEnabled;
        this.allTypedChars = allTypedChars;
        this.inputStyle = inputStyle;
    }

    public void deactivate() {
        active = false;
    }

    /** True while the commit may be undone: still active and the committed word differs from the typed one. */
    public boolean canRevert() {
        // A null committed word never reverts; a null typed word with a committed one does, since
        // equals(null) is false.
        return active && committedWord != null && !committedWord.equals(typedWord);
    }
}
