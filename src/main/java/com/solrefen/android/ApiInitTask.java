/*
 * Runs ApiManager.initialize off the main thread, using the single ApiInitParams passed to
 * execute; the cast means params must be an ApiInitParams array. When the clear-data preference is
 * set, setup is redone on the application context after initialization and the flag is cleared. On
 * the main thread, onPostExecute logs the elapsed time since doInBackground began and resets the
 * app locale.
 */
package com.solrefen.android;

import android.os.AsyncTask;
import android.util.Log;

import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.ApiManager;

final class ApiInitTask extends AsyncTask {
    private long startTime;
    final ApiInitializer initializer;

    @Override
    protected final Object doInBackground(final Object... params) {
        // Set on the background thread and read in onPostExecute, so the logged time covers
        // initialization and any redone setup.
        startTime = System.currentTimeMillis();
        ApiManager.initialize(((ApiInitParams[]) params)[0].apiConfig, ((ApiInitParams[]) params)[0].clientConfig,
                ((ApiInitParams[]) params)[0].logger,
                ApiInitializer.PREDICTOR_FEATURES, ((ApiInitParams[]) params)[0].clientId,
                new OfflineLanguageLoader(((ApiInitParams[]) params)[0].clientConfig,
                        ((ApiInitParams[]) params)[0].logger));
        // Clearing the flag after setup means a later initialization skips the redo unless the
        // flag is set again.
        if (AppPreferences.isClearApiData()) {
            AItypeApp.ensureSetup(((ApiInitParams[]) params)[0].context.getApplicationContext(), false);
            AppPreferences.setClearApiData(false);
        }

        return null;
    }

    @Override
    protected final void onPreExecute() {

    }


    @Override
    protected final void onPostExecute(final Object o) {
        Log.i("ApiInitilazer", "--------------------------------------- done initializing API in " + (System.currentTimeMillis() - startTime) + " msec -------------------------------------------------------------");
        AItypeApp.resetLocale();
    }

    @Override
    protected final void onProgressUpdate(final Object... values) {
    }

    private ApiInitTask(ApiInitializer initializer) {
        super();
        this.initializer = initializer;
    }

    ApiInitTask(ApiInitializer initializer, byte unused) {
        this(initializer);
    }
}
