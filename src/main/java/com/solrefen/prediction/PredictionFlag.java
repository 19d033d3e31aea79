package com.solrefen.prediction;

/**
 * Flags used to qualify prediction requests
 * 
 */

public enum PredictionFlag {
    /**
     * A set of these flags is held by PredictionOptions as its modifiers.
     */
    SHORT_HINT, USE_CONFIDENCE, HINT_CONFIDENCE, AUTO_CORRECTION, AUTO_COMPLETION, SWIPE_COMPLETION, PRESERVE_CASE, USE_SOUNDALIKE, NEW_SENTENCE
}
