/*
 * Holds the state of one prediction request: context words, hint word, hint start and end text,
 * typed keys and the last character, plus candidate, alternate and suggestion lists that callers
 * replace through their setters. The constructor creates the three lists empty and only their
 * contents change afterwards, so a list returned by a getter sees later updates. Equality and
 * hashing use only context words, hint, hint start and hint end; the lists, keys, last character,
 * enabled flag and source are ignored.
 */
package com.solrefen.prediction;

import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.decode.model.TrieSource;
import java.util.LinkedList;
import java.util.List;

/**
 * The Chronicle records the context and hint of a prediction request along
 * with the candidates, alternates and suggestions produced for it.
 * 
 */
public final class Chronicle {
	/**
	 * Shared disabled placeholder whose context is a single word with the same image as
	 * SentenceStart, with null hint and last character; its lists are still mutable, so setting
	 * them here affects every holder of EMPTY.
	 */
	public static final Chronicle EMPTY = new Chronicle(new WordSequence(new Word("@@st@@")), null,"","","",null,false); 

	private WordSequence contextWords;
	private Word hint;
	private String hintStart;
	private String hintEnd;
	
	private String hintKeys;
	private Character lastCharacter;
	
    private List candidates;
    private List alternates;
    private List suggestions;
    
    private boolean enabled;
    
    private TrieSource source;
	
    /**
     * Master constructor
     */
	public Chronicle(WordSequence contextWords, Word hint, String hintStart, String hintEnd, String hintKeys, Character lastCharacter, boolean enabled) {
		this.contextWords = contextWords;
		this.hint = hint;
		this.hintStart = hintStart;
		this.hintEnd = hintEnd;
		this.hintKeys = hintKeys;
		this.lastCharacter = lastCharacter;
		this.enabled = enabled;
		candidates = new LinkedList();
		alternates = new LinkedList();
		suggestions = new LinkedList();
	}
	
	
	public final void setSource(TrieSource source) {
		this.source = source; 
	}


	public final WordSequence getContextWords() {
		return contextWords;
	}

	public final Word getHint() {
		return hint;
	}


    /**
     * Optionally set or reset the hint
     */
	public final void setHint(Word hint) {
		this.hint = hint;
	}


	public final String getHintStart() {
		return hintStart;
	}

	public final String getHintEnd() {
		return hintEnd;
	}

	public final String getHintKeys() {
		return hintKeys;
	}

	
	/**
	 * Update the candidates 
	 */
	public final void setCandidates(List candidates) {
		// Copies into the list this object owns instead of keeping the caller's list, so later
		// changes to the argument don't show here; a null argument makes addAll throw.
		this.candidates.clear();
		this.candidates.addAll(candidates);
	}

	
    /**
     * Get the candidates that have been set. When no candidates are set yet,
     * this returns an empty list.
     * 
     * @return java.util.List
     */
    public final List getCandidates() {
		// Returns the live internal list, not a copy, so callers can see and change its contents.
		return candidates;
	}
	

	/**
	 * Update the alternates 
	 */
	public final void setAlternates(List alternates) {
        // Same copy-in behaviour as setCandidates.
        this.alternates.clear();
		this.alternates.addAll(alternates);
	}
	
	
	/**
	 * Get the alternates
	 * @return java.util.List
	 */
	public final List getAlternates() {
		return alternates;
	}
	

	/**
	 * Update the suggestions 
	 */
	public final void setSuggestions(List suggestions) {
        // Same copy-in behaviour as setCandidates.
        this.suggestions.clear();
		this.suggestions.addAll(suggestions);
	}
	
	
	/**
	 * Get the suggestions 
	 * @return java.util.List
	 */
	public final List getSuggestions() {
		return suggestions;
	}
	

	public final TrieSource getSource() {
		return source;
	}
	
	
    public final boolean isEnabled() {
        return enabled;
    }

	
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Chronicle [contextWords=").append(contextWords);
        sb.append(", hint=").append(hint);
        sb.append(", hintStart=").append(hintStart);
        sb.append(", hintEnd=").append(hintEnd);
        sb.append(", hintKeys=").append(hintKeys);
        sb.append(", lastCharacter=").append(lastCharacter);
        sb.append("]");
        return sb.toString();
    }

    
	/**
	 * Hashes exactly the four fields equals compares, so equal chronicles get equal hashes.
	 */
	@Override
	public final int hashCode() {
	    int prime = 31;
	    int result = 1;
	    result = prime * result
	             + ((contextWords == null) ? 0 : contextWords.hashCode());
	    result = prime * result + ((hint == null) ? 0 : hint.hashCode());
	    result = prime * result + ((hintEnd == null) ? 0 : hintEnd.hashCode());
	    result = prime * result
	             + ((hintStart == null) ? 0 : hintStart.hashCode());
	    return result;
	}
	
	
	@Override
	public final boolean equals(Object other) {
	    if (this == other) {
			return true;
		}
		
		if (other == null) {
			return false;
		}
		
		// Exact class match; since Chronicle is final this gives the same result as instanceof.
		if (getClass() != other.getClass()) {
			return false;
		}
		
		Chronicle otherrochronicle = (Chronicle) other;
		
        if (contextWords == null) {
            if (otherrochronicle.contextWords != null) {
                return false;
            }
        } else if (!contextWords.equals(otherrochronicle.contextWords)) {
            return false;
        }
		
        if (hint == null) {
            if (otherrochronicle.hint != null) {
                return false;
            }
        } else if (!hint.equals(otherrochronicle.hint)) {
            return false;
        }
		
		if (hintEnd == null) {
			if (otherrochronicle.hintEnd != null) {
				return false;
			}
		} else if (!hintEnd.equals(otherrochronicle.hintEnd)) {
			return false;
		}
		
		if (hintStart == null) {
			if (otherrochronicle.hintStart != null) {
				return false;
			}
		} else if (!hintStart.equals(otherrochronicle.hintStart)) {
			return false;
		}
		
		return true;
	}
}
