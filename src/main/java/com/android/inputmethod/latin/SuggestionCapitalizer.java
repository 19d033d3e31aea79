/*
 * Adjusts the case of suggestions and typed words to match how the user is typing. Both public
 * entry points choose between all-caps and first-letter caps from the WordComposer and the current
 * text, then applyCase applies that choice. A global flag set through setCapitalizeI adds a rule
 * that upper-cases "i" and title-cases words starting with "i'".
 */
package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.solrefen.android.inputmethod.suggestions.SuggestionWord;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;

import java.util.ArrayList;
import java.util.Locale;

public final class SuggestionCapitalizer {
    /**
     * Static, so one setting applies to every caller.
     */
    private static boolean capitalizeI;

    public static SuggestionResult capitalizeSuggestions(SuggestionResult suggestions,
            WordComposer wordComposer, CharSequence currentText,
            Locale locale, boolean isFirst, boolean useFirstBound) {
        SuggestionResult result = suggestions;
        // Null or punctuation results come back unchanged.
        if (result == null || result.isPunctuation) {
            return result;
        }
        final boolean isEmpty = result.willAutoCorrect;
        final boolean hasAutoCorrection = result.typedWordValid;
        final boolean isPrediction = result.isPrediction;
        final boolean isObsolete = result.isObsolete;
        boolean noRestCombinations = result.isBatchMode;
        final int bigramIndex = result.sequenceNumber;
        final ArrayList words = result.getWords();
        final ArrayList casedWords = new ArrayList(words.size());
        final boolean hasCurrentText = !TextUtils.isEmpty(currentText);
        boolean autoCapitalize = isAutoCapitalize(wordComposer, isFirst, hasCurrentText);
        boolean shouldcapitalizeFirst = !autoCapitalize
                && shouldCapitalizeFirst(wordComposer, currentText, useFirstBound, hasCurrentText, locale);

        for (int index = 0; index < words.size(); index++) {
            final SuggestionWord baseSuggestion = (SuggestionWord)words.get(index);
            String utf16 = baseSuggestion.word;
            if (baseSuggestion.kind != 0) {
                if (capitalizeI) {
                    if (utf16.equals("i")) {
                        utf16 = utf16.toUpperCase(locale);
                    } else if (utf16.startsWith("i'")) {
                        utf16 = toTitleCase(utf16);
                    }
                }
                utf16 = applyCase(locale, autoCapitalize, shouldcapitalizeFirst, utf16, false);
            }
            casedWords.add(new SuggestionWord(utf16, baseSuggestion.score,
                baseSuggestion.kind,
                baseSuggestion.source));
        }
        // Builds a new result; every flag is copied from the input except the fourth argument,
        // which is always false.
        result = new SuggestionResult(casedWords,
            hasAutoCorrection,
            isEmpty, false, isObsolete, isPrediction,
                noRestCombinations, bigramIndex);
        return result;
    }

    public static CharSequence capitalizeText(
            CharSequence typedWord,
            WordComposer wordComposer, CharSequence currentText,
            Locale locale,
            boolean isFirst, boolean useFirstBound, boolean isLastSuggestion) {
        // Null or empty words are returned unchanged.
        if (TextUtils.isEmpty(typedWord)) {
            // Nothing to capitalize.
            return typedWord;
        } else {
            boolean hasCurrentText = !TextUtils.isEmpty(currentText);
            boolean autoCapitalize = isAutoCapitalize(wordComposer, isFirst, hasCurrentText);
            
            boolean shouldcapitalizeFirst = !autoCapitalize
                    && shouldCapitalizeFirst(wordComposer, currentText, useFirstBound, hasCurrentText, locale);
            if (capitalizeI) {
                if (typedWord.equals("i")) {
                    return typedWord.toString().toUpperCase(locale);
                } else if (typedWord.toString().startsWith("i'")) {
                    return toTitleCase(typedWord.toString());
                }
            }
            String cased = applyCase(locale, autoCapitalize, shouldcapitalizeFirst,
                typedWord.toString(), isLastSuggestion);
            return cased;
        }
    }

    private static boolean shouldCapitalizeFirst(WordComposer wordComposer,
            CharSequence currentText, boolean useFirstBound, boolean hasCurrentText, Locale locale) {
        // True outright with useFirstBound, or when current text is non-empty and the composer
        // reports a capitalized or auto-capitalized first char. Otherwise true only if the first
        // UTF-16 char of currentText is unchanged by upper-casing, which also holds for digits and
        // punctuation: "Hello" and "5th" pass, "hello" does not.
        if (!useFirstBound
                && (wordComposer == null
                        || !hasCurrentText || !(wordComposer.isFirstCharCapitalized() || wordComposer.isAutoCapitalized()))) {
            if (!hasCurrentText) {
                return false;
            }

            final boolean isTitleCase;
            if (null == currentText || 0 == currentText.length()) {
                isTitleCase = false;
            } else {
                final CharSequence firstLetter = currentText.toString().subSequence(0, 1);
                isTitleCase = firstLetter.toString().toUpperCase(locale).equals(firstLetter);
            }
            if (!isTitleCase) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the whole word should be upper-cased.
     */
    private static boolean isAutoCapitalize(WordComposer wordComposer,
            boolean isFirst, boolean currentTextNotEmpty) {
        // isFirst alone forces all caps; otherwise all caps needs non-empty text and a composer of
        // more than one char, all upper case, so a single capital gives first-letter caps instead.
        return isFirst
                || currentTextNotEmpty
                        && wordComposer != null
                        && wordComposer.size() > 1 && wordComposer.isAllUpperCase();
    }

    public static String applyCase(Locale locale,
            boolean isAutoCapitalize, boolean shouldcapitalizeFirst,
            String input, boolean isLastSuggestion) {
        // All caps wins over first-letter caps, which wins over the i rule; lower-casing for the
        // last suggestion happens only when none applies, e.g. "Paris" becomes "paris".
        if (!TextUtils.isEmpty(input)) {
            if (isAutoCapitalize) {
                input = input.toString().toUpperCase(locale);
            } else if (shouldcapitalizeFirst) {
                input = toTitleCase(input);
            } else {
                if (capitalizeI) {
                    if (input.equals("i")) {
                        return input.toString().toUpperCase(locale);
                    } else if (input.toString().startsWith("i'")) {
                        return toTitleCase(input);
                    }
                }
                if (isLastSuggestion) {
                    input = input
                            .toString()
                            .toLowerCase(locale);
                }
            }
        }

        return input;
    }

    /**
     * @return the string with first letter in the capital
     */
    public static String toTitleCase(String input) {
        // Only the first UTF-16 char is title-cased, and the rest is kept as is.
        if (!TextUtils.isEmpty(input)) {
            final char[] charArray = input.toCharArray();
            charArray[0] = Character.toTitleCase(charArray[0]);
            input = new String(charArray);
        }

        return input;
    }

    public static void setCapitalizeI(boolean b) {
        SuggestionCapitalizer.capitalizeI = b;
    }
}
