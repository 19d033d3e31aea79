/*
 * Mutable holder that ApiInitializer.init fills and ApiInitTask reads as params[0]. Only the
 * initializer reference is fixed at construction; every other field is assigned after.
 */
package com.solrefen.android;

import android.content.Context;

import com.solrefen.android.client.AndroidServiceClient;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.HttpExecutor;

public final class ApiInitParams {
    public HttpExecutor apiConfig;
    public AndroidServiceClient clientConfig;
    public ClientLogger logger;
    public String clientId;
    public Context context;
    final ApiInitializer initializer;

    public ApiInitParams(ApiInitializer initializer) {
        this.initializer = initializer;
    }
}
