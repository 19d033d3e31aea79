package com.solrefen.prediction;

import com.solrefen.api.prediction.ScoredWord;

/**
 * A ScoredWord that records which predictor created it and carries locked,
 * confirmed and rejected flags.
 * 
 */
public final class PsychicSuggestion extends ScoredWord {
    
    /**
     * The three flags start false and can only be set, never cleared.
     */
    private PredictorType kind;
    private boolean locked;
    private boolean confirmed;
    private boolean rejected;

    /**
     * kind names the predictor that created this suggestion; it has no setter.
     */
    public PsychicSuggestion(String image, int score, PredictorType kind) {
        super(image, score);
        this.kind = kind;
    }

    /**
     * @return the kind
     */
    public final PredictorType getKind() {
        return kind;
    }

    /**
     * Set the locked state to true
     */
    public final void lock() {
        locked = true;
    }

    /**
     * Returns locked state.
     * 
     * @return boolean true if the suggestion is locked, otherwise false
     */
    public final boolean isLocked() {
        return locked;
    }

    /**
     * Set the confirmed state to true
     */
    public final void confirm() {
        confirmed = true;
    }

    /**
     * Returns confirmed state of suggestion
     * 
     * @return boolean true if the suggestion is confirmed, otherwise false
     */
    public final boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Set the rejected state to true
     */
    public final void reject() {
        rejected = true;
    }

    /**
     * Returns rejected state of suggestion
     * 
     * @return true if the suggestion is rejected, otherwise false
     */
    public final boolean isRejected() {
        return rejected;
    }

    @Override
    public final void setText(String t) {
        // The image can be set only once, while getImage() still returns null.
        if (getImage() != null) {
            throw new IllegalStateException("PsychicSuggestion is immutable. Changes cannot be made to its image once set");
        }
        if (t == null) {
            throw new IllegalArgumentException(
                    "PsychicSuggestion text cannot be null");
        }
        // Trimming happens before the checks, so "  hi  " is stored as "hi", and all-space text
        // counts as empty.
        t = t.trim();
        if (t.equals("")) {
            throw new IllegalArgumentException("PsychicSuggestion text cannot be empty");
        }
        // The 255 limit applies to the trimmed text; surrounding whitespace does not count.
        if (t.length() > 255) {
            throw new IllegalArgumentException("PsychicSuggestion text is limited to 255 characters: "
                    + "[" + t + "]");
        }
        text = t;
    }

    /**
     * Returns formatted string representation Example: THIS,75
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getImage());
        sb.append(",");
        sb.append(score);
        return sb.toString();
    }

}
