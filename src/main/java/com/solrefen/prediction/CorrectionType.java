/*
 * Kinds of edit a correction applies, recorded per ScoredCorrection.
 */
package com.solrefen.prediction;

public enum CorrectionType {
    NONE,
    TYPO, 
    DELETE, 
    INSERT, 
    ALTER, 
    SWAP, 
    MISSPELLING, 
    APOSTROPHE
}
