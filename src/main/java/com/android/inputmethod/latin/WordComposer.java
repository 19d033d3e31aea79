/*
 * Tracks the word being composed: its code points, a lowercase code and a touch sample per
 * position, a ';'-separated record of candidate letters per key, and counters for capitals, digits
 * and trailing apostrophes. addCodePoint and deleteLast keep these in step. loadSequence and
 * setBatchInput rebuild them from text. finishComposingWord hands the state to a
 * WordComposerResult and clears it, and restoreState reloads it from such a result. codePointSize
 * is a cached count that must be refreshed through updateCodePointSize after every change to
 * typedWord.
 */
package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.solrefen.tablet.AItypeKey;

import java.util.ArrayList;

/**
 * A place to store the currently composing word with information such as
 * adjacent key codes as well
 */
public class WordComposer
{
    /**
     * N caps how many positions get a code and a touch sample; typedWord itself keeps growing past
     * it.
     */
    private final static int N = 48;

    private final PointerSamples composedData;
    private final ArrayList historyList;
    private final StringBuilder typedWord;
    private int capsCount;
    private boolean firstCharCapitalized;
    private int codePointSize;
    private boolean autoCapitalized;
    private int typedWordConfidence;
    private int[] codes;
    /**
     * Candidate letters for each added key, one group per key joined by ';', for example
     * "qwa;sde".
     */
    private StringBuilder allTypedChars;
    private CharSequence composingText;
    /**
     * Counts only the apostrophes at the end of typedWord; any other appended code point resets it
     * to 0.
     */
    private int apostropheCount;
    private int digitCount;
    private int savedCodePointSize;
    private boolean preserveCapitalCase;
    /**
     * Values 1, 3, 5 and 7 are tested by the style predicates below; finishComposingWord resets it
     * to 0.
     */
    private int inputStyle;
    private boolean batchMode;
    private boolean inputComplete;
    private boolean containsAt;

    public WordComposer()
    {
        this.composedData = new PointerSamples(N);
        this.typedWord = new StringBuilder(N);
        this.codes = new int[N];
        this.historyList = ArrayListFactory.newArrayList(12);
        this.allTypedChars = new StringBuilder();
        this.composingText = null;
        this.digitCount = 0;
        this.apostropheCount = 0;
        this.savedCodePointSize = 0;
        inputComplete = false;
        batchMode = false;
        this.containsAt = false;
        updateCodePointSize();
    }

    public final void reset()
    {
        // reset leaves autoCapitalized, inputStyle and the codes array as they are and clears only
        // the per-word state below.
        this.historyList.clear();
        this.firstCharCapitalized = false;
        this.typedWord.setLength(0);
        this.allTypedChars.setLength(0);
        this.capsCount = 0;
        this.typedWordConfidence = 0;
        this.preserveCapitalCase = false;
        this.composedData.resetSamples();
        this.composingText = null;
        this.digitCount = 0;
        this.apostropheCount = 0;
        this.savedCodePointSize = 0;
        inputComplete = false;
        batchMode = false;
        this.containsAt = false;
        updateCodePointSize();
    }

    private final void updateCodePointSize()
    {
        // Counts code points, not chars, so a surrogate pair counts as one.
        codePointSize = typedWord.codePointCount(0, typedWord.length());
    }

    public final int getCodePointSize()
    {
        return codePointSize;
    }

    public final int size()
    {
        return codePointSize;
    }

    public final boolean isAllUpperCase()
    {
        // Needs at least one capital: "ABC" gives 3 == 3 and true, while an empty word gives
        // false.
        return capsCount > 0 && capsCount == codePointSize;
    }

    public final boolean isAutoCapitalized()
    {
        return autoCapitalized;
    }

    public final boolean isComposingWord2()
    {
        return codePointSize > 0;
    }

    public final void addCodePoint(int newCode, int x, int y, char[] possibleLetters)
    {
        // A non-empty candidate array adds a new group holding only the letters
        // KeyCodeUtils.isPrintable accepts and digits; null or empty adds no group or separator.
        if (possibleLetters != null && possibleLetters.length > 0)
        {
            if (allTypedChars.length() > 0)
            {
                allTypedChars.append(";");
            }
            for (int i = 0; i < possibleLetters.length; i++)
            {
                if (KeyCodeUtils.isPrintable(possibleLetters[i]) || Character.isDigit(possibleLetters[i]))
                {
                    allTypedChars.append(possibleLetters[i]);
                }
            }
        }
        // n is the index of the new code point, read before it is appended.
        int n = codePointSize;
        typedWord.appendCodePoint(newCode);
        if (newCode == '@')
        {
            containsAt = true;
        }
        updateCodePointSize();
        savedCodePointSize = codePointSize;
        // Positions at or past N still extend typedWord and the counters but get no code or
        // sample.
        if (n < N)
        {
            // Codes below 32 are stored unchanged; others are lowercased, so 'A' is stored as 'a'.
            codes[n] = newCode < 32 ? newCode : Character.toLowerCase(newCode);
            if (!batchMode)
            {
                // In batch mode the touch coordinates are not recorded.
                composedData.addSample(n, x, y);
            }
        }
        // Stays true only while the first code point is uppercase and none after it is: "Hello"
        // ends true, "HEllo" false.
        firstCharCapitalized = n == 0 ? Character.isUpperCase(newCode) : firstCharCapitalized && !Character.isUpperCase(newCode);
        if (Character.isUpperCase(newCode))
        {
            capsCount++;
        }
        if (Character.isDigit(newCode))
        {
            digitCount++;
        }
        // Only a trailing run counts: "it''" gives 2, while "it's" gives 0 after the s.
        if ('\'' == newCode)
        {
            apostropheCount++;
        }
        else
        {
            apostropheCount = 0;
        }
        composingText = null;
    }

    public final void loadSequence(CharSequence sequence, KeyboardLayout layout)
    {
        // Rebuilds the word as if each code point were tapped at the center of its key, taking
        // samples and candidate letters from the layout; code points without a key get -1, -1.
        reset();
        if (!TextUtils.isEmpty(sequence) && layout != null)
        {
            int length = sequence.length();
            for (int i = 0; i < length; i = Character.offsetByCodePoints(sequence, i, 1))
            {
                final int charValue = Character.codePointAt(sequence, i);
                int x;
                int y;
                // A fresh buffer for each code point, filled by fillPossibleLetters when a key is
                // found.
                char[] possibleLetters = new char[10];
                AItypeKey key;
                if (layout != null && (key = layout.findKeyByCode(charValue)) != null)
                {
                    x = (int) (key.x + key.keyWidth / 2f);
                    y = (int) (key.y + key.keyHeight / 2f);
                    layout.getKeyboardData().fillPossibleLetters(x, y, key.keyCode, possibleLetters);
                }
                else
                {
                    x = -1;
                    y = -1;
                }
                addCodePoint(charValue, x, y, possibleLetters);
            }
            // Set only when text was loaded; an empty sequence or null layout leaves the composer
            // just reset.
            inputComplete = true;
        }
    }

    public final void deleteLast()
    {
        // Drops the last ';' group; with one group there is no separator, so the whole record is
        // cleared.
        final int i = allTypedChars.lastIndexOf(";");
        if (i > 0)
        {
            allTypedChars.delete(i, allTypedChars.length());
        }
        else
        {
            allTypedChars.setLength(0);
        }
        int n = codePointSize;
        if (n > 0)
        {
            final int length = typedWord.length();
            // length counts chars and n counts code points, so length below n means typedWord and
            // codePointSize are out of step, and that throws.
            if (length >= n)
            {
                final int lastCodePoint = typedWord.codePointBefore(length);
                if (Character.isSupplementaryCodePoint(lastCodePoint))
                {
                    // A supplementary code point occupies two chars, so both surrogates are
                    // removed.
                    typedWord.delete(length - 2, length);
                }
                else
                {
                    typedWord.deleteCharAt(length - 1);
                }
                // The codes and sample at the removed position are left in place; the next
                // addCodePoint overwrites that index.
                if (Character.isUpperCase(lastCodePoint))
                {
                    capsCount--;
                }
                if (Character.isDigit(lastCodePoint))
                {
                    digitCount--;
                }
                updateCodePointSize();
            }
            else
            {
                throw new RuntimeException("In WordComposer: mCodes and mTypedWords have non-matching lengths");
            }
        }
        if (codePointSize == 0)
        {
            firstCharCapitalized = false;
            inputComplete = false;
        }
        // A trailing apostrophe was removed, so the count drops by one; otherwise the new tail is
        // rescanned, and deleting 's' from "it''s" restores 2.
        if (apostropheCount > 0)
        {
            apostropheCount--;
        }
        else
        {
            int length = typedWord.length();
            while (length > 0)
            {
                length = typedWord.offsetByCodePoints(length, -1);
                if ('\'' == typedWord.codePointAt(length))
                {
                    apostropheCount++;
                }
                else
                {
                    break;
                }
            }
        }
        savedCodePointSize = codePointSize;
        composingText = null;
    }

    public final String getTypedWord()
    {
        return typedWord.toString();
    }

    public final int getTypedWordConfidence()
    {
        return typedWordConfidence;
    }

    public final String getAllTypedChars()
    {
        return allTypedChars.toString();
    }

    public final void setTypedWordConfidence(int confidence)
    {
        typedWordConfidence = confidence;
    }

    /**
     * Whether the composing word has the only first char capitalized.
     */
    public final boolean isFirstCharCapitalized()
    {
        return firstCharCapitalized;
    }

    /**
     * Whether or not all of the user typed chars are upper case
     */
    public final boolean isFullyCapitalized()
    {
        // Zero or one code point counts as fully capitalized only for styles 7 or 3; longer words
        // need every code point uppercase, so "NO" gives true and "No" false.
        if (codePointSize <= 1)
        {
            return inputStyle == 7 || inputStyle == 3;
        }

        return capsCount == codePointSize;
    }

    public final boolean isInputStyleSpecial()
    {
        return inputStyle == 5 || inputStyle == 1;
    }

    public final void setAutoCapitalized(boolean autoCapitalized)
    {
        this.autoCapitalized = autoCapitalized;
    }

    public final boolean shouldAutoCapitalize()
    {
        return autoCapitalized && isComposingWord2();
    }

    public final void setPreserveCapitalCase(boolean preservePrinciple)
    {
        this.preserveCapitalCase = preservePrinciple;
    }

    public final boolean isPreserveCapitalCase()
    {
        return preserveCapitalCase;
    }

    public final void setInputStyle(int inputStyle)
    {
        this.inputStyle = inputStyle;
    }

    public final boolean isInputStyleBatch()
    {
        return inputStyle == 7 || inputStyle == 5;
    }

    public final void setCachedText(CharSequence text)
    {
        composingText = text;
    }

    public final CharSequence getComposingText()
    {
        return composingText;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final boolean isBatchInput()
    {
        return batchMode;
    }

    public final void setBatchInput(CharSequence sequence)
    {
        // batchMode is set after reset and before the code points are added, so addCodePoint
        // records no samples; candidate letters stay empty.
        reset();
        batchMode = true;
        int length = sequence.length();
        for (int i = 0; i < length; i = Character.offsetByCodePoints(sequence, i, 1))
        {
            addCodePoint(Character.codePointAt(sequence, i), -1, -1, null);
        }
    }

    public final PointerSamples getComposedData()
    {
        return this.composedData;
    }

    public final void setComposedData(PointerSamples composedData)
    {
        // Copies into this composer's own PointerSamples and sets batch mode, so later
        // addCodePoint calls record no samples.
        this.composedData.copyFrom(composedData);
        batchMode = true;
    }

    public final WordComposerResult finishComposingWord(int finishType, String result, String extraChars, CharSequence originalComposingText, boolean spellCorrectionEnabled)
    {
        // The current codes array goes to the result and a fresh one replaces it, so the next word
        // cannot overwrite the result's codes.
        int[] oldCodes = this.codes;
        this.codes = new int[N];
        WordComposerResult retval = new WordComposerResult(oldCodes, composedData, typedWord.toString(), result, extraChars, originalComposingText, spellCorrectionEnabled, allTypedChars.toString(), inputStyle);
        // composedData is reset after the result is built from it.
        composedData.resetSamples();
        // Finish types other than 1 and 2 yield a deactivated result.
        if (finishType != 2 && finishType != 1)
        {
            retval.deactivate();
        }
        // Unlike reset, this leaves allTypedChars, typedWordConfidence, autoCapitalized and
        // preserveCapitalCase unchanged.
        this.capsCount = 0;
        this.containsAt = false;
        this.digitCount = 0;
        this.batchMode = false;
        this.typedWord.setLength(0);
        this.apostropheCount = 0;
        this.firstCharCapitalized = false;
        this.inputStyle = 0;
        updateCodePointSize();
        this.composingText = null;
        this.savedCodePointSize = 0;
        inputComplete = false;
        return retval;
    }

    public final void restoreState(WordComposerResult last)
    {
        // codes are taken over from the result, while samples are copied; capsCount and
        // firstCharCapitalized are recomputed with addCodePoint's rules, and digitCount,
        // apostropheCount and the '@' flag keep their current values.
        this.codes = last.codes;
        this.composedData.copyFrom(last.composedData);
        this.typedWord.setLength(0);
        this.typedWord.append(last.typedWord);
        // A null record in the result becomes an empty one.
        this.allTypedChars = new StringBuilder(last.allTypedChars == null ? "" : last.allTypedChars);
        updateCodePointSize();
        this.capsCount = 0;
        this.firstCharCapitalized = false;
        for (int i = 0; i < typedWord.length(); i = typedWord.offsetByCodePoints(i, 1))
        {
            final int cp = typedWord.codePointAt(i);
            if (Character.isUpperCase(cp))
            {
                capsCount++;
            }
            firstCharCapitalized = i == 0 ? Character.isUpperCase(cp) : firstCharCapitalized && !Character.isUpperCase(cp);
        }
        this.inputStyle = last.inputStyle;
        this.composingText = null;
        this.savedCodePointSize = this.codePointSize;
        inputComplete = true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((allTypedChars == null) ? 0 : allTypedChars.hashCode());
        result = prime * result + (autoCapitalized ? 1231 : 1237);
        result = prime * result + capsCount;
        result = prime * result + (firstCharCapitalized ? 1231 : 1237);
        result = prime * result + ((typedWord == null) ? 0 : typedWord.hashCode());
        return result;
    }

    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "SimplifiableIfStatement"})
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        WordComposer other = (WordComposer) obj;
        if (allTypedChars == null)
        {
            if (other.allTypedChars != null) return false;
        }
        else
        {
            // StringBuilder does not override equals, so contents are compared through toString.
            if (!allTypedChars.toString().equals(other.allTypedChars.toString())) return false;
        }
        if (autoCapitalized != other.autoCapitalized) return false;
        if (capsCount != other.capsCount) return false;
        if (firstCharCapitalized != other.firstCharCapitalized) return false;
        if (typedWord == null)
        {
            if (other.typedWord != null) return false;
        }
        else
        {
            if (!typedWord.toString().equals(other.typedWord.toString())) return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "WordComposer [isComposingWord()=" + isComposingWord2() + ", mIsBatchMode=" + batchMode +
                ", mCodePointSize=" + codePointSize + ", mTypedWord=" + typedWord + ", mAllTypedChars=" + allTypedChars + ", mCapsCount=" + capsCount + ", mAutoCapitalized="
                + autoCapitalized + ", mPreserveCapitalCase=" + preserveCapitalCase + ", mTypedWordConfidence=" + typedWordConfidence + "]";
    }

    public final boolean hasUnsavedChanges()
    {
        return savedCodePointSize != codePointSize;
    }

    private static final String LOG_TAG = WordComposer.class.getSimpleName();

    /**
     * check if the typed word contains @ sign
     */
    public final boolean containsAtSign()
    {
        // Set when '@' is added; deleteLast does not clear it, only reset and finishComposingWord
        // do.
        return containsAt;
    }
}
