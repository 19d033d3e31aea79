/*
 * Bundles one word-level request: a left context and the current word held as a TextTriple, the
 * full text, a listener, flags for auto-correction, strictness and capitalization, a suggestion
 * cap, language and country. The chronicle and lexicon can be attached later through setters. The
 * short constructor sets an input source and fills in empty text, no listener, strict mode, no
 * capitalization and a cap of 20.
 */
package com.solrefen.prediction;

import com.solrefen.api.multiplexer.PredictionListener;
import com.solrefen.api.prediction.TextTriple;
import com.solrefen.decode.model.TrieSource;

public final class WordRequest {
    protected TextTriple wordInfo;
    protected String text;
    protected PredictionListener lexicon;
    protected Chronicle chronicle;
    protected boolean autoCorrect;
    /**
     * The default of 5 is always overwritten, since both constructors end up passing
     * maxSuggestions explicitly.
     */
    protected int maxSuggestions = 5;
    protected boolean strict;
    protected boolean capitalized;
    protected TrieSource inputSource;
    private String language;
    private String country;

    public WordRequest(String left, String word, String text, PredictionListener lexicon, boolean autoCorrect, int maxSuggestions,
            boolean strict, boolean capitalized, String language, String country) {
        this.wordInfo = new TextTriple(left, word, "id");
        this.text = text;
        this.lexicon = lexicon;
        this.autoCorrect = autoCorrect;
        this.maxSuggestions = maxSuggestions;
        this.strict = strict;
        this.capitalized = capitalized;

        this.language = language;
        this.country = country;
    }

    public WordRequest (String left, String word, TrieSource source, boolean autoCorrect, String language, String country) {
        this(left, word, "", null, autoCorrect,
				20, true, false, language, country);
        // inputSource is set only here; the long constructor leaves it null.
        this.inputSource = source;
    }
    
    
    public final boolean isBlankInput() {
        String left = wordInfo.getFirst();
        String word = wordInfo.getSecond();
        // Blank when left is all whitespace and the word is empty, all whitespace or starts with
        // whitespace; e.g. left "" and word " ab" count as blank even though the word has letters.
        boolean blankInput = (left.trim().length() == 0)
                && ((word.trim().length() == 0) || Character.isWhitespace(word.charAt(0)));
        return blankInput;
    }

    public final TextTriple getWordInfo() {
        return wordInfo;
    }

    public final String getText() {
        return text;
    }

	public final TrieSource getInputSource() {
		return inputSource;
	}


    public final PredictionListener getLexicon() {
        return lexicon;
    }

    public final void setLexicon(PredictionListener lexicon) {
        this.lexicon = lexicon;
    }
    
    public final Chronicle getChronicle() {
        return chronicle;
    }

    public final void setChronicle(Chronicle chronicle) {
    	this.chronicle = chronicle;
    }

    public final boolean isAutoCorrect() {
        return autoCorrect;
    }
    
    public final int getMaxSuggestions() {
        return maxSuggestions;
    }

	/**
	 * @return true if word is capitalized
	 */
	public final boolean isCapitalized() {
		return capitalized;
	}

    public final String getLanguage() {
        return language;
    }

    public final String getCountry() {
        return country;
    }
}
