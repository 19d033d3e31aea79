package com.solrefen.api.multiplexer;

import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.exception.ApiResponseException;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.prediction.WordRequest;

/**
 * Source of predictions: predict can fail on request, response or auth; submit answers later through the
 * request's listener and returns the request id.
 */
public interface Predictor {

    Prediction predict(final WordRequest request) throws ApiRequestException, ApiResponseException, ApiAuthException;

    void shutdown();

    default boolean isOptional() { return false; }

    long submit(final WordRequest request);

    /** The keyboard's names for submit and predict. */
    default long predictAsync(final WordRequest request) throws ApiRequestException, ApiResponseException, ApiAuthException {
        return submit(request);
    }

    default Prediction predictSync(final WordRequest request) throws ApiRequestException, ApiResponseException, ApiAuthException {
        return predict(request);
    }

}
