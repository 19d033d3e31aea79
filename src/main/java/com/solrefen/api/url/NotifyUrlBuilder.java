/*
 * Builds the notify URL for a client from a code and a message. It checks that the code, the text
 * and the client id are all non-empty, then appends them to "<serverUrl>/cell/notify" as the
 * parameters i, c and t, URL-encoded as UTF-8.
 */
package com.solrefen.api.url;

import com.solrefen.api.ClientLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Notify URL string builder
 */
public final class NotifyUrlBuilder {
    private ClientLogger logger;

    public final String build(String code, String text, String clientId, String serverUrl) {
        // Unlike the announce builder, an empty message is rejected here too; each failure throws
        // IllegalArgumentException.
        if (code == null || code.length() == 0) {
            throw new IllegalArgumentException("code cannot be null or empty");
        }

        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("message cannot be null or empty");
        }

        if (clientId == null || clientId.length() == 0) {
            throw new IllegalArgumentException("uniqueId cannot be null or empty");
        }

        StringBuilder notificationRequest = new StringBuilder(serverUrl + "/cell/notify");
        try {
            // clientId "x1", code "E2" and text "low memory" give
            // "<serverUrl>/cell/notify?i=x1&c=E2&t=low+memory".
            notificationRequest.append("?i=").append(URLEncoder.encode(clientId, "UTF-8"));
            notificationRequest.append("&c=").append(URLEncoder.encode(code, "UTF-8"));
            notificationRequest.append("&t=").append(URLEncoder.encode(text, "UTF-8"));
            if (logger != null && logger.isLoggable()) {
                logger.verbose("notification: " + notificationRequest);
            }
        } catch (UnsupportedEncodingException e) {
            if (logger != null && logger.isLoggable()) {
                logger.verbose("UnsupportedEncodingException: UTF-8");
            }

            // Null is returned on an encoding failure; logging only happens when logger is set.
            return null;
        }

        return notificationRequest.toString();
    }
}
