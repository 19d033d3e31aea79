package com.solrefen.confidence;

import com.solrefen.api.ClientLogger;

/**
 * Confidence calculator with the default behaviour of {@link ConfidenceCalculator}.
 */
public final class DefaultConfidenceCalculator extends ConfidenceCalculator {
    /**
     * @param clientLogger The {@link ClientLogger} object to use for logging.
     */
    public DefaultConfidenceCalculator(ClientLogger clientLogger) {
        // Only forwards the logger; ranking and confidence come unchanged from
        // ConfidenceCalculator.
        super(clientLogger);
    }
}
