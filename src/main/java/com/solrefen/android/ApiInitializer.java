/*
 * Starts predictor API initialization and controls the API's later state. init fills an
 * ApiInitParams with the application context, a new HttpRequester, the client config, the id and
 * the logger. It then hands them to a fresh ApiInitTask and returns before initialization
 * finishes. setPredictionEnabled forwards a flag to ApiManager, and shutdown releases the API, the
 * language manager and the predictor settings in that order.
 */
package com.solrefen.android;

import android.content.Context;
import android.util.Log;

import com.solrefen.android.client.AndroidServiceClient;
import com.solrefen.android.client.HttpRequester;
import com.solrefen.api.ApiManager;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.PredictorFeature;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.language.LanguageManager;

import java.util.EnumSet;

public final class ApiInitializer {

    /**
     * Nine features, all passed unchanged to ApiManager.initialize by ApiInitTask, which reads
     * this package-visible set.
     */
    static final EnumSet<PredictorFeature> PREDICTOR_FEATURES = EnumSet.of(PredictorFeature.AUTOTEXT_PREDICTOR,
            PredictorFeature.LOCAL_APOSTROPHE_CORRECTOR, PredictorFeature.LOCAL_PREDICTOR,
            PredictorFeature.LOCAL_SPELLING_CORRECTOR, PredictorFeature.LOCAL_TYPO_CORRECTOR,
            PredictorFeature.SERVER_BASED_PREDICTOR, PredictorFeature.USER_LANGUAGE_CORRECTOR,
            PredictorFeature.USER_LANGUAGE_PREDICTOR, PredictorFeature.SWIPE_PREDICTOR);

    public final void init(String clientId, AndroidServiceClient config, ClientLogger logger, Context context) {
        Log.i("ApiInitilazer", "--------------------------------------- starting API initialization -------------------------------------------------------------");
        final ApiInitTask apiInitTask = new ApiInitTask(this, (byte) 0);
        final ApiInitParams initParams = new ApiInitParams(this);
        // Only the application context is stored, so the background task holds no shorter-lived
        // context from the caller.
        initParams.context = context.getApplicationContext();
        initParams.apiConfig = new HttpRequester();
        initParams.clientConfig = config;
        initParams.clientId = clientId;
        initParams.logger = logger;
        // An AsyncTask may run only once, which is why each init call builds a new task; the
        // single parameter becomes params[0] in doInBackground.
        apiInitTask.execute(new ApiInitParams[]{initParams});
    }

    public static void setPredictionEnabled(boolean predictionEnabled) {
        boolean suggestionsEnabled;
        // The value passed on is true exactly when predictionEnabled is true; the feature lookups
        // in this branch do not change it.
        if (predictionEnabled) {
            Feature feature = Feature.PREDICTION;
            FeatureManager.isInitialized();
            suggestionsEnabled = true;
        } else {
            suggestionsEnabled = false;
        }
        ApiManager.setSuggestionsEnabled(suggestionsEnabled);
    }

    /**
     * The API is destroyed before the language manager and predictor settings are released.
     */
    public static void shutdown() {
        ApiManager.destroy();
        LanguageManager.release();
        PredictorSettings.release();
    }
}
