/*
 * Splits text into sentences, and tests whether a piece of text ends one, using a shared list of
 * abbreviations whose periods must not count as sentence ends. splitSentences swaps each
 * abbreviation for a numbered placeholder, cuts the text at the marks and then swaps the
 * placeholders back. endsSentence asks findTrailingAbbreviation before it accepts a final period,
 * question mark or exclamation mark. The abbreviation array and the placeholder array are
 * parallel, filled when the class loads and only read afterwards.
 */
package com.evvofen.android.internal.d;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SentenceSplitter {
    private static final String[] ABBREVIATIONS = {"Mr.", "Mrs.", "Ms.", "Dr.", "etc.", "e.g.", "i.e.", "vs.", "a.k.a.", "st.", "sq.", "no.", "tel.","W.C.","A.M.", "p.m.", "Ltd.","Jr.","esp.", "dept.", "vol.", "Ph.D.", "D.C.", "U.S.", "O.K.", "P.O.", "U.K.", "U.S.A.", "I.D.", "Incl.", "Inc.", "Cs.", "Ld.", "Abbr.", "Gov.", "jun.", "B.C.", "A.D.", "Cont.", "Ibid.", "Sun.", "Mon.", "Tue.", "Wed.", "Thu.",  "Fri.", "Sat.", "Jan.", "Feb.", "Mar.", "Apr.", "Jun.", "Jul.", "Aug.", "Sept.", "Oct.", "Nov.", "Dec.", "..."};
    /**
     * Parallel to ABBREVIATIONS. Placeholders contain no '?', '!' or '.', so a swapped-out
     * abbreviation can never trigger a split.
     */
    private static final String[] TOKENIZED_ABBREVIATIONS = new String[ABBREVIATIONS.length];
    static {
        for ( int i=0 ; i < ABBREVIATIONS.length ; i++ ) {
            TOKENIZED_ABBREVIATIONS[i] = String.format("<token-#%d>", i);
        }
    }

    public static String[] splitSentences(final String text) {
        String s = text;
        final Vector<Integer> changed = new Vector<Integer>();
        for (int i=0 ; i < ABBREVIATIONS.length ; i++) {
            // Abbreviations that start with a letter get a lookbehind, so they only match at the
            // start of a word; "..." has none and matches anywhere. Quoting keeps the dots
            // literal.
            String pattern = (Character.isLetter(ABBREVIATIONS[i].charAt(0)) ? "(?<!\\p{L})" : "") + Pattern.quote(ABBREVIATIONS[i]);
            String new_s = s.replaceAll(pattern, Matcher.quoteReplacement(TOKENIZED_ABBREVIATIONS[i]));
            // Remembers which abbreviations occurred, so the restore pass only has to look for
            // those.
            if (!new_s.equals(s)) {
                changed.add(i);
            }
            s = new_s;
        }

        final Vector<String> v = new Vector<String>();
        int start = 0;

        for (int i=0 ; i < s.length() ; i++) {
            char c = s.charAt(i);
            int markIndex = "?!.\r\n\t".indexOf(c);
            if (markIndex != -1) {
                // line breaks and tabs always split; '?', '!' and '.' only when followed by a space
                if (markIndex >= 3 || ( i + 1 != s.length() && s.charAt(i+1) == 32 ))  {
                    v.add
                    (
                        s.substring(start, i + 1)
                    );
                    start = i + 1;
                }
            }
        }
        // The remainder is always added, so text ending in a line break yields a trailing empty
        // string, and empty input yields one empty string.
        v.add
        (
            s.substring(start, s.length())
        );

        String[] res = new String[v.size()];
        v.toArray(res);

        // Example: "Dr. Smith came. Bye" becomes "<token-#3> Smith came. Bye", splits into
        // "<token-#3> Smith came." and " Bye", and is restored to "Dr. Smith came." and " Bye".
        // Leading spaces are kept.
        if (!changed.isEmpty()) {
            final int size = changed.size();
            for(int j=0; j < size ; j++) {
                for (int i=0 ; i < res.length ; i++) {
                    int index = changed.elementAt(j);
                    res[i] = res[i].replace(TOKENIZED_ABBREVIATIONS[index], ABBREVIATIONS[index]);
                }
            }
        }

        return res;
    }


    /**
     * True only for non-null, non-empty text whose last character is '?', '!' or '.' and that does
     * not end in a listed abbreviation. So "Hi." is true, "Meet Dr." is false, and "Hi. " is false
     * because its last character is a space, even though the abbreviation test trims.
     */
    public static boolean endsSentence(final String text) {
        boolean endsSentence = false;
        if (text != null)
        {
            int sLen = text.length();
            if (sLen > 0 && findTrailingAbbreviation(text) == null) {
                String endMarks = "?!.";
                if (endMarks.indexOf(text.charAt(sLen - 1)) != -1) {
                    endsSentence = true;
                }
            }
        }
        return endsSentence;
    }

    /**
     * Returns the first listed abbreviation that the trimmed sentence ends with, or null. The
     * match is a case-sensitive suffix test; an abbreviation that starts with a letter must also
     * start a word, so "piano." does not count as "no.". A null sentence throws.
     */
    public static String findTrailingAbbreviation(final String sentence) {
        String trimmed = sentence.trim();
        int sLenMinusDot = trimmed.length() - 1;
        String tailAbbreviation = null;
        // Every listed abbreviation ends in '.', so text without a final period skips the search.
        if (sLenMinusDot >= 0 && trimmed.charAt(sLenMinusDot) == '.') {
            for (int i=0 ; i<ABBREVIATIONS.length && tailAbbreviation == null; i++) {
                // before is the index of the character in front of the abbreviation. For "See no."
                // (length 7) it is 7-3-1 = 3, a space, so "no." matches; the loop stops at the
                // first match in list order.
                int before = trimmed.length() - ABBREVIATIONS[i].length() - 1;
                if (trimmed.endsWith(ABBREVIATIONS[i]) && (before < 0 || !Character.isLetter(trimmed.charAt(before))
                        || !Character.isLetter(ABBREVIATIONS[i].charAt(0)))) {
                    tailAbbreviation = ABBREVIATIONS[i];
                }
            }
        }
        return tailAbbreviation;
    }



}
