/*
 * Turns a server error response into a readable message, returning null when the text does not
 * start with '!'.
 */
package com.solrefen.api.parse;

import com.solrefen.api.prediction.ServerStatusCode;

/**
 * Parse server error text
 */
public final class ErrorParser {
    public static String parseError(String responseText) {
        if (responseText == null || responseText.length() == 0 || responseText.charAt(0) != '!') {
            return null;
        } else {
            String msg;
            //split response
            // !ErrCode:500;ErrDesc:Prediction is not available!
            String[] parts = responseText.split(";");
            // Exactly two ';'-separated parts are expected, one holding ErrCode and one holding
            // ErrDesc; any other count gives a generic message instead.
            boolean validPrediction = parts.length == 2;

            if (!validPrediction) {
                msg = "Could not parse server error string: " + responseText;
            } else {
                // The code is taken from just after "ErrCode:" up to the first ';', so for the
                // example above it is "500". A non-numeric code makes parseInt throw
                // NumberFormatException out of this method.
                String errCode = responseText.substring(responseText.indexOf("ErrCode:") + 8, responseText.indexOf(';'));
                Integer statusCode = Integer.parseInt(errCode);
                ServerStatusCode code = ServerStatusCode.fromCode(statusCode);
                String errMsg = code != null ? code.toString() : "unknown error";
                // Everything after "ErrDesc:" is kept, trailing '!' included, giving "<status
                // name>(500): Prediction is not available!".
                String errDesc = responseText.substring(responseText.indexOf("ErrDesc:") + 8);
                msg = errMsg + '(' + statusCode + "): " + errDesc;
            }

            return msg;
        }
    }
}
