package com.solrefen.api.parse;

import com.solrefen.api.exception.ApiRequestException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes and validates the uniqueId returned by the server
 */
public final class UniqueIdDecoder {

    private final String encoding = "UTF-8";

    /**
     * Decodes the uniqueId portion of the server response
     */
    public static String decode(String uniqueId) throws ApiRequestException {
        if (uniqueId == null || uniqueId.length() == 0) {
            // Null and empty ids are rejected before decoding, because URLDecoder.decode would
            // throw NullPointerException on null.
            throw new ApiRequestException(
                    "uniqueId coming back from the Wordvale server was null or empty");
        }

        try {
            // Length is measured after decoding. For example, "%41%42" decodes to "AB", which has
            // 2 characters and passes; only decoded lengths from 2 to 10 are accepted.
            uniqueId = URLDecoder.decode(uniqueId, "UTF-8");
            // reject ids outside the accepted length range
            if (uniqueId.length() < 2 || uniqueId.length() > 10) {
                throw new ApiRequestException(
                        "uniqueId coming back from the Wordvale server was erroneous: {{" + uniqueId
                                + "}}");
            }

            return uniqueId;
        } catch (UnsupportedEncodingException e) {
            throw new ApiRequestException("UnsupportedEncodingException: UTF-8");
        }
    }
}
