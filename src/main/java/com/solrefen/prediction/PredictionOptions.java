/*
 * Extends a prediction request with a set of PredictionFlag modifiers, a dictionary, typed
 * characters or a trie source, a length and a derived limit. The enable methods keep
 * HINT_CONFIDENCE, AUTO_CORRECTION and AUTO_COMPLETION mutually exclusive by adding one and
 * removing the other two, while swipe completion is added without touching the others. They change
 * the caller's EnumSet in place, since it is stored by reference, so anyone else holding that set
 * sees the change.
 */
package com.solrefen.prediction;

import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.decode.model.TrieSource;
import com.solrefen.a.language.PredictionHint;
import com.solrefen.config.SuggestionLimits;
import java.util.EnumSet;
import java.util.List;

public final class PredictionOptions extends PredictionRequest {
    
    private EnumSet modifiers;
    private List alternatives;
    private String typedCharacters;
    private int limit;
    private List secondary;
    private int length;
    private TrieSource source;
    private PredictionHint dictionary;

    public PredictionOptions(WordSequence wks, PredictionHint dictionary, Word hint, String typedCharacters,
            EnumSet modifiers, int length) {
        super(wks, hint);
        this.modifiers = modifiers;
        // alternatives and secondary stay null until their setters run, so readers of the getters
        // must handle null.
        this.alternatives = null;
        this.typedCharacters = typedCharacters;
        this.secondary = null;
        this.dictionary = dictionary;
        this.length = length;
        // limit is at least the configured maximum prefix length; with a maximum of 10, length 4
        // gives a limit of 10 and length 15 gives 15.
        this.limit = Math.max(SuggestionLimits.getInstance().getMaxPrefixLength(), length);
    }

    
    public PredictionOptions(WordSequence wks, PredictionHint dictionary, Word hint, TrieSource source, EnumSet modifiers,
            int length) {
    	// Delegates with empty typed characters, then sets the source, which the other constructor
    	// leaves null.
    	this (wks, dictionary, hint, "", modifiers, length);
        this.source = source;
    }

    public final void enableHintConfidence() {
        modifiers.add(PredictionFlag.HINT_CONFIDENCE);
        modifiers.remove(PredictionFlag.AUTO_CORRECTION);
        modifiers.remove(PredictionFlag.AUTO_COMPLETION);
    }

    public final boolean isHintConfidence() {
        return modifiers.contains(PredictionFlag.HINT_CONFIDENCE);
    }

    public final void enableAutoCorrection() {
        modifiers.remove(PredictionFlag.HINT_CONFIDENCE);
        modifiers.add(PredictionFlag.AUTO_CORRECTION);
        modifiers.remove(PredictionFlag.AUTO_COMPLETION);
    }

    public final boolean isAutoCorrection() {
        return modifiers.contains(PredictionFlag.AUTO_CORRECTION);
    }

    public final boolean isNewSentence() {
        return modifiers.contains(PredictionFlag.NEW_SENTENCE);
    }

    public final void enableAutoCompletion() {
        modifiers.remove(PredictionFlag.HINT_CONFIDENCE);
        modifiers.remove(PredictionFlag.AUTO_CORRECTION);
        modifiers.add(PredictionFlag.AUTO_COMPLETION);
    }

    public final void enableSwipeCompletion() {
        modifiers.add(PredictionFlag.SWIPE_COMPLETION);
    }


    public final boolean isPreserveCase() {
        return modifiers.contains(PredictionFlag.PRESERVE_CASE);
    }

    public final boolean isAutoCompletion() {
        return modifiers.contains(PredictionFlag.AUTO_COMPLETION);
    }

    public final boolean isSwipeCompletion() {
        return modifiers.contains(PredictionFlag.SWIPE_COMPLETION);
    }

    public final EnumSet getModifiers() {
        return modifiers;
    }

    public final List getAlternatives() {
		return alternatives;
	}

    /**
     * Stores the caller's list by reference, unlike Chronicle's setters, which copy the contents.
     */
    public final void setAlternatives(List alternatives) {
		this.alternatives = alternatives;
	}

    public final List getSecondary() {
        return secondary;
    }

    public final void setSecondary(List secondary) {
        this.secondary = secondary;
    }

    public final int getLimit() {
        return limit;
    }

    public final int getLength() {
        return length;
    }
    
    public final PredictionHint getDictionary() {
        return dictionary;
    }

    @Override
    public final String toString() {

        // Prints context, hint, typed characters and modifiers only; dictionary, source, length
        // and limit are left out.
        return new StringBuffer().append(getContextWords()).append(
                " Hint: " + getHint()).append(
                " TypedCharacters: " + typedCharacters).append(
                " Modifiers: " + modifiers).toString();
    }

	public final TrieSource getSource() {
		return source;
	}

}
