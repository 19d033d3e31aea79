/*
 * Builds the login URL by appending "/cell/login" to the given server URL, followed by the device
 * id, os and version as UTF-8 URL-encoded query parameters.
 */
package com.solrefen.api.url;

import com.solrefen.api.ClientLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Login URL string builder
 */
public final class LoginUrlBuilder {
    public static String CLIENT_PARAMS_URL = "wordvale.example/beta081/cell/client-params";
    private ClientLogger logger;

    public LoginUrlBuilder(ClientLogger logger) {
        this.logger = logger;
    }

    public final String build(String deviceID, String os, String version, String serverUrl) {
        String loginRequest;
        try {
            // The arguments are not checked here; for example deviceID "d 1", os "android" and
            // version "2" give "<serverUrl>/cell/login?d=d+1&o=android&v=2".
            StringBuilder builder = new StringBuilder(serverUrl + "/cell/login");
            builder.append("?d=").append(URLEncoder.encode(deviceID, "UTF-8"));
            builder.append("&o=").append(URLEncoder.encode(os, "UTF-8"));
            builder.append("&v=").append(URLEncoder.encode(version, "UTF-8"));
            loginRequest = builder.toString();
            if (logger.isLoggable()) {
                logger.verbose("identificationRequest: " + loginRequest);
            }
        } catch (UnsupportedEncodingException e) {
            if (logger.isLoggable()) {
                logger.verbose("UnsupportedEncodingException: UTF-8");
            }

            // Null is returned, not thrown, when UTF-8 is reported unsupported.
            return null;
        }

        return loginRequest;
    }
}
