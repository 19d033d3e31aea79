package com.solrefen.prediction;

/**
 * An enumeration that categorizes the various predictors/correctors
 *
 */
public enum PredictorType 
{
    /**
     * Stored as the kind of each PsychicSuggestion.
     */
    MUX, 
    CORRECTOR_LM, 
    PREDICTOR_LM, 
    CORRECTOR_ULM, 
    PREDICTOR_ULM, 
    PREDICTOR_SWIPE,
	PREDICTOR_AUTOTEXT, 
    PREDICTOR_SERVER,
    CROSS_TRANSLATOR
}
