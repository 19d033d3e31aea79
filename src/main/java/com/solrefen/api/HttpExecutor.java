package com.solrefen.api;

import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiResponseException;

/**
 * Network access supplied by the client; ApiManager refuses a null executor.
 */
public interface HttpExecutor {

    /** Throws ApiAuthException on a timeout and ApiResponseException on a server error. */
    public String get(String urlString) throws ApiAuthException, ApiResponseException;

    public void execute(String urlString) throws ApiAuthException, ApiResponseException;
}
