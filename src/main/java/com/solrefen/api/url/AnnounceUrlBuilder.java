/*
 * Builds the announce request URL from a client id and a message. The server URL and the client ip
 * are read from ApiManager, and all three values are URL-encoded as UTF-8.
 */
package com.solrefen.api.url;

import com.solrefen.api.ApiManager;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.exception.ApiRequestException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Announce notice URL string builder
 */
public final class AnnounceUrlBuilder {
    private ClientLogger logger;

    public AnnounceUrlBuilder(ClientLogger logger) {
        this.logger = logger;
    }

    public final String build(String clientId, String text) throws ApiRequestException {
        // Argument errors throw IllegalArgumentException, not ApiRequestException, and an empty
        // text is allowed.
        if (clientId == null || clientId.length() == 0) {
            throw new IllegalArgumentException("code cannot be null or empty");
        }

        if (text == null) {
            throw new IllegalArgumentException("message cannot be null");
        }

        // The base URL (the current server) and ip come from ApiManager, not from parameters, so
        // ApiManager must be configured before this is called.
        StringBuilder announceRequest = new StringBuilder(ApiManager.getServerUrl() + "/announce");
        try {
            // Spaces become '+', so clientId "ab" with text "hi there" gives
            // "<server>/announce?c=ab&t=hi+there&ip=<encoded ip>".
            announceRequest.append("?c=").append(URLEncoder.encode(clientId, "UTF-8"));
            announceRequest.append("&t=").append(URLEncoder.encode(text, "UTF-8"));
            announceRequest.append("&ip=").append(URLEncoder.encode(ApiManager.getConfig().getClientIp(), "UTF-8"));
            if (logger.isLoggable()) {
                logger.verbose("announcement: " + announceRequest);
            }
        } catch (UnsupportedEncodingException e) {
            if (logger.isLoggable()) {
                logger.verbose("UnsupportedEncodingException: UTF-8");
            }

            // On an encoding failure the method logs and returns null, so callers must handle a
            // null URL.
            return null;
        }

        return announceRequest.toString();
    }
}
