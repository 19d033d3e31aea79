package com.solrefen.api.session;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects latency and error counts for the current server and decides when to select another.
 * Counters are atomic; the thresholds are fixed.
 */
public final class Advisor {
    private ClientLogger logger;

    private final int windowMillis = 2 * 60 * 1000; // 2 minutes
    private final int predictionCountLimit = 1000;
    private final int shortFailureLimit = 4;
    private final int errorLimit = 15;
    private final int failureLimit = 20;
    private final int maxAgeMillis = 30 * 60 * 1000; // 30 minutes.
    private final int timeoutMillis = 10000;

    private boolean serverOverridden;

    private volatile boolean needsSelection; // Signal to select the
    // server.

    private AtomicInteger predictionCount;
    private AtomicInteger failureCount;
    private AtomicInteger serverErrorCount;

    private AtomicLong slowestLatency;
    private AtomicLong fastestLatency;
    private AtomicLong averageLatency;

    private volatile long selectedAt = 0;

    public Advisor(ClientLogger logger, ClientConfig preferences) {
        this.logger = logger;

        // First time around: Need to select an initial server.
        needsSelection = true;

        predictionCount = new AtomicInteger(0);
        failureCount = new AtomicInteger(0);
        serverErrorCount = new AtomicInteger(0);
        slowestLatency = new AtomicLong(Long.MIN_VALUE);
        fastestLatency = new AtomicLong(Long.MAX_VALUE);
        averageLatency = new AtomicLong(0);
        // A zero selectedAt lets the first shouldSelectServer call pass the grace-window check at
        // once.
        selectedAt = 0;

        String expPServerListUrl = preferences.getPServerListUrl();
        if (expPServerListUrl != null && expPServerListUrl.length() > 0) {
            serverOverridden = true;
        }
    }

    public final boolean shouldSelectServer() {
        // Decides whether a new server should be selected, based on the
        // latest statistics.
        if (serverOverridden) {
            // Since the server was overridden, no testing of servers will be
            // necessary.
            return false;
        }

        // Within 2 minutes of the last selection no switch is proposed, whatever the counters say.
        if ((System.currentTimeMillis() - selectedAt) < windowMillis) {
            // For some duration, we have a current server selected,
            // so don't do anything, not even to query whether a
            // selection is needed.
            return false;
        }

        // After the window any single trigger suffices: first selection, 1000 predictions, 4
        // failures without a success in between, 15 server errors, or 30 minutes on one server.
        if (needsSelection
            || predictionCount.intValue() >= predictionCountLimit
            || failureCount.intValue() >= shortFailureLimit
            || serverErrorCount.intValue() >= errorLimit
            || (System.currentTimeMillis() - selectedAt) >= maxAgeMillis) {
            return true;
        }
        return false;
    }

    /**
     * True after 20 failures with no successful prediction in between.
     */
    public final boolean isFailing() {
        return failureCount.intValue() >= failureLimit;
    }

    /**
     * latency is in milliseconds. A value of 10000 or more is counted as a server error, not as a
     * sample.
     */
    public final void recordPrediction(long latency) {
        // Not synchronized: min, max and average values are approximate
        // under concurrent updates.
        if (latency >= timeoutMillis) {
            recordServerError();
            // Timeouts count as server errors.
        } else {
            // A success resets the consecutive-failure count but not serverErrorCount.
            failureCount.set(0);
            long predCount = predictionCount.incrementAndGet();
            if (logger.isLoggable()) {
                logger.verbose("Advisor: prediction count="
                        + predCount);
            }
            if (latency < fastestLatency.get()) {
                fastestLatency.set(latency);
            }
            if (latency > slowestLatency.get()) {
                slowestLatency.set(latency);
            }
            // Running mean with integer division. E.g. average 100 over 2 predictions plus 200
            // gives (100*2+200)/3 = 133.
            averageLatency.set((averageLatency.get()
                    * (predCount - 1) + latency) / predCount);
        }
    }

    public final void recordServerError() {
        failureCount.incrementAndGet();
        serverErrorCount.incrementAndGet();
        if (logger.isLoggable()) {
            logger.verbose("Advisor: server error");
        }
    }

    public final PredictionStats snapshotAndReset() {
        needsSelection = false;
        predictionCount.set(0);
        failureCount.set(0);
        serverErrorCount.set(0);

        PredictionStats stats = null;
        // Stats are produced only when the average is above zero. Milliseconds become seconds,
        // e.g. 250 becomes 0.25.
        if (averageLatency.get() > 0) {
            // Return the measured prediction times in seconds
            stats = new PredictionStats(this, fastestLatency.get() / 1000.0, averageLatency.get() / 1000.0, slowestLatency.get() / 1000.0
            );
        }

        // Reset the statistics.
        slowestLatency.set(Long.MIN_VALUE);
        fastestLatency.set(Long.MAX_VALUE);
        averageLatency.set(0);

        // Record the moment the server was selected. Later, when
        // server statistics are checked to see whether a different
        // one should be selected, a server newer than windowMillis
        // is never switched at all.
        selectedAt = System.currentTimeMillis();

        if (logger.isLoggable()) {
            logger.verbose("Advisor: server selected");
        }

        return stats;
    }

    public final void release() {
        logger = null;
    }
}
