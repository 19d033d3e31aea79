package com.solrefen.api.multiplexer;

import com.solrefen.api.prediction.Prediction;

/**
 * Interface through which the request handler reports completion or failure of submitted requests.
 *
 */
public interface PredictionListener {

    /**
     * Notifies the calling object on completion of the prediction request.
     *
     * @param predictor the predictor on which the request was successful.
     * @param requestId identifies the original request.
     * @param prediction the prediction.
     */
    void onPrediction(Predictor predictor, long requestId, Prediction prediction);

    /**
     * Notifies the calling object on cancellation of the prediction request.
     *
     * @param predictor the predictor on which the request was cancelled.
     * @param requestId identifies the original request.
     * @param prediction the prediction that is to be returned with the cancellation.
     */
    void onDiscardedPrediction(Predictor predictor, long requestId, Prediction prediction);

    /**
     * Notifies the calling object on completion of the prediction request.
     *
     * @param predictor the predictor on which the request failed.
     * @param requestId identifies the original request.
     * @param ex the exception which caused the failure.
     */
    void onPredictionException(Predictor predictor, long requestId, Exception ex);

    /**
     * Notifies the calling object on cancellation of the prediction request.
     *
     * @param predictor the predictor on which the request was cancelled.
     * @param requestId identifies the original request.
     * @param ex the exception which caused the cancellation.
     */
    void onDiscardedPredictionException(Predictor predictor, long requestId, Exception ex);

}
