/*
 * Removes the last character of a TextTriple's first string, keeps the second and sets the third
 * to "id"; an empty first string returns the input triple.
 */
package com.android.inputmethod.latin;

import com.solrefen.api.prediction.TextTriple;

public final class WordTrimmer
{
    public static TextTriple trimLastChar(final TextTriple textTriple)
    {
        final String text = textTriple.getFirst();
        return text.length() == 0 ? textTriple : new TextTriple(text.substring(0, text.length() - 1), textTriple.getSecond(), "id");
    }

}
