/*
 * Builds the prediction request URL from a WordRequest. It joins up to ten recent context words
 * and the current hint into one context string. When a uniqueId is present, it uses the URL form
 * from ServerManager for encrypted requests and encrypts the context and the triple's second text
 * with QueryCryptor. Without a uniqueId, it sends the plain text with the client id. Language and
 * country are added only when there is no hint text.
 */
package com.solrefen.api.url;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.crypto.QueryCryptor;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.prediction.TextTriple;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.session.ServerManager;
import com.solrefen.prediction.WordRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Builds the URL string for the prediction request
 */
public final class RequestUrlBuilder {
    private QueryCryptor settings;
    private ClientLogger logger;

    public RequestUrlBuilder(QueryCryptor settings, ClientLogger logger) {
        this.logger = logger;
        this.settings = settings;
    }

    public final String build(WordRequest request, String clientId, String uniqueId, String serverUrl)
            throws ApiRequestException {
        int count = 0;
        TextTriple textTriple = request.getWordInfo();
        // clientId is required even on the uniqueId path, where it is not put into the URL.
        if (clientId == null || clientId.length() == 0) {
            throw new IllegalArgumentException("uniqueId cannot be null or empty");
        }

        // at most the last 10 words of context
        StringBuilder contextBuilder = new StringBuilder();
        // Caps the context at the last 10 words; count also stops the loop after len items,
        // whatever the iterator holds.
        int len = Math.min(request.getChronicle().getContextWords().size(), 10);
        Iterator<?> it = request.getChronicle().getContextWords().tailIterator(len);
        while (it.hasNext()) {
            if (count++ >= len) {
                break;
            }
            // Each context word is followed by a space and the hint is appended without one, so
            // words [a, b] and hint "c" give "a b c".
            contextBuilder.append(it.next()).append(" ");
        }
        Word word = request.getChronicle().getHint();
        if (word != null) {
            contextBuilder.append(word);
        }
        StringBuilder urlBuilder = null;
        try {
            String encryptedText;
            String tripleText;
            // With a uniqueId, the f parameter carries it URL-encoded and both texts are encrypted
            // before being URL-encoded below.
            if (uniqueId != null && uniqueId.length() > 0) {
                urlBuilder = new StringBuilder(ServerManager.buildPredictionUrl(serverUrl, true));
                urlBuilder.append("?f=").append(URLEncoder.encode(uniqueId, "UTF-8"));
                encryptedText = settings.encrypt(contextBuilder.toString());
                tripleText = settings.encrypt(textTriple.getSecond());
            } else {
                urlBuilder = new StringBuilder(ServerManager.buildPredictionUrl(serverUrl, false));
                // In this branch clientId goes in as is, without URL encoding, and the texts stay
                // plain.
                urlBuilder.append("?i=").append(clientId);
                encryptedText = contextBuilder.toString();
                tripleText = textTriple.getSecond();
            }
            urlBuilder.append("&l=").append(URLEncoder.encode(encryptedText, "UTF-8"));
            urlBuilder.append("&t=").append(URLEncoder.encode(tripleText, "UTF-8"));
            // Language (ln) and country (ap) are sent only when the hint is missing or has empty
            // text, and only if each is non-empty.
            if (word == null || word.getImage() == null || word.getImage().length() == 0) {
                String language = request.getLanguage();
                if (language != null && language.length() > 0) {
                    urlBuilder.append("&ln=").append(URLEncoder.encode(language, "UTF-8"));
                }
                String country = request.getCountry();
                if (country != null && country.length() > 0) {
                    urlBuilder.append("&ap=").append(URLEncoder.encode(country, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            if (logger.isLoggable()) {
                logger.verbose("UnsupportedEncodingException: UTF-8");
            }
        }
        return urlBuilder.toString();
    }

    /**
     * After clear, build cannot encrypt or log, so the builder must not be reused.
     */
    public final void clear() {
        logger = null;
        settings = null;
    }
}
