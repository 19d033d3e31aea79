package com.solrefen.api.multiplexer;

import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.exception.ApiResponseException;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.prediction.WordRequest;

/**
 * Source of predictions: fetch can fail on request, response or auth; getCost prices a request.
 */
public interface Predictor {

    Prediction fetch(final WordRequest request) throws ApiRequestException, ApiResponseException, ApiAuthException;

    void reset();

    boolean isAvailable();

    long getCost(final WordRequest request);

}
