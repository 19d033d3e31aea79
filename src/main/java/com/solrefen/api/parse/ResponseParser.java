/*
 * Turns the ';'-separated prediction text sent by the server into a ScoredPrediction. parse first
 * unescapes and URL-decodes the whole text, then splits it. Token 0 holds a one-digit confidence
 * and the trigram, token 1 the text, and each later token is one scored word handled by
 * parseScores and parseScore. Null or empty input yields null rather than an exception.
 */
package com.solrefen.api.parse;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.api.prediction.ScoredWord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

/**
 * Parses a prediction from the server response text
 */
public final class ResponseParser {
    private ClientLogger logger;
    /**
     * Used as the score of any word token that has no leading digit.
     */
    private static int DEFAULT_PORT = 9000;

    public ResponseParser(ClientLogger logger) {
        this.logger = logger;
    }

    public final Prediction parse(String responseText, long timestamp, long latency) throws ApiRequestException {
        if (logger.isLoggable()) {
            logger.verbose("server response: " + responseText);
        }

        if (responseText == null || responseText.length() == 0) {
            if (logger.isLoggable()) {
                logger.verbose("got a null or empty prediction");
            }

            return null;
        }

        // Doubled backslashes are collapsed before URL decoding, so backslashes produced by the
        // decoder itself are left unchanged. URLDecoder also turns '+' into a space and throws
        // IllegalArgumentException on a malformed '%' escape.
        if (responseText.indexOf("\\\\") != -1) {
            responseText = responseText.replace("\\\\", "\\");
        }

        try {
            responseText = URLDecoder.decode(responseText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ApiRequestException("UnsupportedEncodingException: UTF-8");
        }

        String[] tokens = responseText.split(";");
        int confidence = 0;
        if (tokens.length > 0 && tokens[0].length() > 0) {
            char buff = tokens[0].charAt(0);
            if (Character.isDigit(buff)) {
                confidence = Character.getNumericValue(buff);
            }
        }

        String trigram = "";
        if (tokens.length > 0 && tokens[0].length() > 0) {
            // The first character is dropped even when it is not a digit. For
            // "7abc;hello;3i`m;the" the confidence is 7, the trigram "abc" and the text "hello".
            trigram = tokens[0].substring(1, tokens[0].length());
        }
        // With fewer than two tokens the text is empty, and parseScores then finds no words.
        String text = tokens.length < 2 ? "" : tokens[1];
        List<ScoredWord> wordScores = parseScores(tokens);
        return new ScoredPrediction(confidence, trigram, text, wordScores, Long.valueOf(latency));
    }

    private List<ScoredWord> parseScores(String[] tokens) {
        List<ScoredWord> wordScores = new LinkedList<ScoredWord>();
        for (int i = 2; i < tokens.length; i++) {
            // Empty tokens are skipped here, so parseScore can read charAt(0) without checking the
            // length.
            if (tokens[i] != null && tokens[i].length() > 0) {
                ScoredWord wordScore = parseScore(tokens[i]);
                if (wordScore != null) {
                    wordScores.add(wordScore);
                }
            }
        }

        return wordScores;
    }

    @SuppressWarnings("boxing")
    private ScoredWord parseScore(String scoreStr) {
        Integer score = 0;
        ScoredWord output = null;

        char score1stChar = scoreStr.charAt(0);
        if (Character.isDigit(score1stChar)) {
            score = Character.getNumericValue(score1stChar);
            scoreStr = scoreStr.substring(1);
        } else {
            score = DEFAULT_PORT;
        }

        String text = null;
        try {
            if (scoreStr.startsWith("i'")) {
                // In this branch every lowercase 'i' in the token is uppercased, not just the
                // first one.
                text = scoreStr.replace("i", "I");
            } else if (scoreStr.startsWith("i`")) {
                text = scoreStr.replace("i`", "I'");
            } else if (scoreStr.contains("`")) {
                text = scoreStr.replace("`", "'");
            } else if (!scoreStr.equals("(") && !scoreStr.equals(")") && !scoreStr.equals("\\")) {
                text = scoreStr;
            }

            if (text != null) {
                output = new ScoredWord(text, score);
            }
        } catch (IllegalArgumentException e) {
            if (logger.isLoggable()) {
                logger.verbose("bad score value: " + score + " setting it to 0");
            }

            output = new ScoredWord(scoreStr, 0);
        }

        return output;
    }

    /**
     * parse reads logger without a null check, so the parser must not be used after clear.
     */
    public final void clear() {
        logger = null;
    }
}
