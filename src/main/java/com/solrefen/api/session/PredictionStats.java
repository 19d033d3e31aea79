/*
 * Carries the fastest, average and slowest prediction latency in seconds from the advisor to the
 * notifier.
 */
package com.solrefen.api.session;

public final class PredictionStats {
    final Advisor advisor;
    double min;
    double avg;
    double max;

    public PredictionStats(Advisor advisor, double min, double avg, double max) {
        this.advisor = advisor;
        this.min = min;
        this.avg = avg;
        this.max = max;
    }
}
