/*
 * Flags passed to ApiManager.initialize; each one enables building one predictor or corrector.
 */
package com.solrefen.api;

public enum PredictorFeature {
    LOCAL_PREDICTOR, LOCAL_TYPO_CORRECTOR, LOCAL_APOSTROPHE_CORRECTOR, LOCAL_SPELLING_CORRECTOR, AUTOTEXT_PREDICTOR, USER_LANGUAGE_PREDICTOR, USER_LANGUAGE_CORRECTOR, SERVER_BASED_PREDICTOR, SWIPE_PREDICTOR
}
