/*
 * Gets a prediction for one word request from a remote server over HTTP, behind a failure breaker.
 * The setters supply the URL source, id source, URL builder, response parser and latency tracker,
 * which predictInternal uses without null checks. A request builds a URL and makes one GET. For
 * auto-correct requests it decrypts the body, then either parses it or turns a reported server
 * error into an exception. Successes reset the failure and skip counters; once failures pass 5,
 * requests return null unsent until more than 100 have been skipped.
 */
package com.solrefen.api.multiplexer;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.HttpExecutor;
import com.solrefen.api.crypto.QueryCryptor;
import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiException;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.exception.ApiResponseException;
import com.solrefen.api.parse.ErrorParser;
import com.solrefen.api.parse.ResponseParser;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.session.Advisor;
import com.solrefen.api.session.ServerManager;
import com.solrefen.api.session.UniqueIdManager;
import com.solrefen.api.url.RequestUrlBuilder;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.WordRequest;
import com.solrefen.prediction2.BasePredictor;

import java.util.concurrent.atomic.AtomicInteger;

public final class ServerPredictor extends BasePredictor {
    private HttpExecutor serverClient;
    private QueryCryptor textCodec;

    private ClientLogger logger2;
    private UniqueIdManager languageSource;
    private RequestUrlBuilder requestBuilder;
    private ResponseParser responseParser;
    private Advisor latencyTracker;
    private ServerManager textContextSource;
    /**
     * Id last given to textCodec.changeKey.
     */
    private volatile String lastLanguage;
    /**
     * Failures since the last success or reset; skipCount counts requests refused while failures
     * are above 5.
     */
    private AtomicInteger failureCount;
    private AtomicInteger skipCount;

    public ServerPredictor(HttpExecutor serverClient, QueryCryptor textCodec, ClientLogger logger) {
        super(logger);
        this.serverClient = serverClient;
        this.logger2 = logger;
        this.textCodec = textCodec;
        failureCount = new AtomicInteger(0);
        skipCount = new AtomicInteger(0);
    }

    @Override
    protected Prediction predictInternal(WordRequest word, boolean firstAttempt, long requestId)
            throws ApiRequestException, ApiResponseException, ApiAuthException {

        // Example: after 6 failures each call returns null and bumps skipCount; the 101st skip
        // resets both counters and still returns null, and the next call tries the server again.
        if (failureCount.intValue() > 5) {
            skipCount.incrementAndGet();
            if (skipCount.intValue() > 100) {
                resetCounters();
            }
            return null;
        }

        Prediction prediction = null;
        final String serverUrlString = textContextSource.getServerUrl();

        // A null word or word info is a caller error, thrown rather than counted as a failure.
        if (word == null || word.getWordInfo() == null) {
            throw new IllegalArgumentException("PREDICTOR-SERVER passage textContext cannot be null");
        }
        // A missing server URL counts as a failure and as a server error.
        if (serverUrlString == null || serverUrlString.length() == 0) {
            failureCount.incrementAndGet();
            latencyTracker.recordServerError();
            return null;
        }

        // Blank input is sent only when the current language is "en"; otherwise null comes back
        // without touching the counters.
        if (word.isBlankInput() && !LanguageManager.getInstance().getCurrentLanguage().equals("en")) {
            return null;
        }

        String currentLanguage = languageSource.getUniqueId();
        // Auto-correct requests carry the encrypted id and use a codec keyed by the unique id.
        final String userId = word.isAutoCorrect() ? languageSource.getEncryptedId() : null;

        if (currentLanguage != null && currentLanguage.length() != 0) {
            // The key changes only when the id differs from the one last used.
            if (word.isAutoCorrect() && !currentLanguage.equals(lastLanguage)) {
                synchronized (this) {
                    textCodec.changeKey(currentLanguage);
                    lastLanguage = currentLanguage;
                }
            }

            // currentLanguage is reused from here on to hold the request URL.
            currentLanguage = requestBuilder.build(word, currentLanguage, userId, serverUrlString);

            if (logger2.isLoggable()) {
                logger2.verbose("PREDICTOR-SERVER Predictor: prediction request: id=" + requestId + ' ' + currentLanguage);
            }

            // With one attempt the loop runs once; when requestId no longer matches
            // requestCounter, nothing is sent and null is returned without counting a failure.
            final int timeouts = 1;
            ApiException finalException = null;
            for (int timeoutAttempt = 1; timeoutAttempt <= timeouts; ++timeoutAttempt) {
                if (requestId != requestCounter.get()) {
                    break;
                }
                // Holds the start time until data arrives, then the elapsed milliseconds.
                long duration = System.currentTimeMillis();
                final StringBuilder data = new StringBuilder();
                try {
                    data.append(serverClient.get(currentLanguage));
                } catch (ApiAuthException ex) {
                    finalException = ex;
                    if (logger2.isLoggable()) {
                        logger2.verbose("PREDICTOR-SERVER Prediction timeout, attempt #" + timeoutAttempt + ' ' + ex.getMessage());
                    }
                } catch (ApiResponseException ex) {
                    finalException = ex;
                    if (logger2.isLoggable()) {
                        logger2.verbose("PREDICTOR-SERVER Prediction exception, attempt #" + timeoutAttempt + ' ' + ex.getMessage());
                    }
                }

                // An empty body with no exception is neither a success nor a failure and ends in a
                // null return.
                if (data.length() > 0) {
                    duration = System.currentTimeMillis() - duration;

                    // The whole body is decrypted first, so ErrorParser and the parser both see
                    // the decrypted text.
                    if (word.isAutoCorrect()) {
                        final String inputString = data.toString();
                        data.setLength(0);
                        data.append(textCodec.decrypt(inputString));
                    }

                    String error = ErrorParser.parseError(data.toString());

                    // A null error means a normal response, and success resets the breaker.
                    if (error == null) {
                        prediction = responseParser.parse(data.toString(), requestId, duration);
                        if (logger2.isLoggable()) {
                            logger2.verbose("PREDICTOR-SERVER prediction response (attempt #"
                                    + timeoutAttempt + ": duration=" + duration + ' ' + prediction);
                        }
                        latencyTracker.recordPrediction(duration);
                        resetCounters();
                        return prediction;
                    } else {
                        finalException = new ApiResponseException(error);
                    }
                }
            }

            // Each failed request adds one failure and is rethrown as its own type; any other
            // ApiException is wrapped.
            if (finalException != null) {
                failureCount.incrementAndGet();
                latencyTracker.recordServerError();
                if (finalException instanceof ApiAuthException) {
                    throw (ApiAuthException) finalException;
                } else if (finalException instanceof ApiResponseException) {
                    throw (ApiResponseException) finalException;
                } else {
                    throw new ApiResponseException(finalException);
                }
            }

        } else {
            // An empty unique id records a server error without counting a failure.
            latencyTracker.recordServerError();
        }
        return null;
    }

    private void resetCounters() {
        failureCount.set(0);
        skipCount.set(0);
    }

    public void setLanguageSource(UniqueIdManager identity) {
        languageSource = identity;
    }

    public void setRequestBuilder(RequestUrlBuilder builder) {
        requestBuilder = builder;
    }

    public void setResponseParser(ResponseParser parser) {
        responseParser = parser;
    }

    public void setLatencyTracker(Advisor tracker) {
        latencyTracker = tracker;
    }

    public void setTextContextSource(ServerManager service) {
        textContextSource = service;
    }

    /**
     * Being optional, it is skipped by the multiplexer when optional predictors are disabled.
     */
    @Override
    public boolean isOptional() {
        return true;
    }

    /**
     * Releases or clears each collaborator that was set, then drops every reference, so the
     * instance cannot predict afterwards.
     */
    @Override
    public void shutdown() {
        if (languageSource != null) {
            languageSource.release();
        }
        languageSource = null;
        if (requestBuilder != null) {
            requestBuilder.clear();
        }
        requestBuilder = null;
        if (responseParser != null) {
            responseParser.clear();
        }
        responseParser = null;
        if (latencyTracker != null) {
            latencyTracker.release();
        }
        latencyTracker = null;
        if (textContextSource != null) {
            textContextSource.release();
        }
        textContextSource = null;
        textCodec = null;
        serverClient = null;
        logger2 = null;
    }
}
