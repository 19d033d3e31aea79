/*
 * Handles pings that the thread pool rejects. It logs each one and counts it as finished on the
 * selector's remaining-pings latch, so the control thread is not left waiting, then discards it.
 */
package com.solrefen.api.session;

import java.util.concurrent.ThreadPoolExecutor;

final class PingRejectionPolicy extends ThreadPoolExecutor.DiscardPolicy {
    final ServerSelector selector;

    PingRejectionPolicy(ServerSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void rejectedExecution(Runnable runnable,
                                        ThreadPoolExecutor executor) {
        selector.logger.error("Prediction aborted by thread pool.");
        selector.pingsRemaining.countDown();
        super.rejectedExecution(runnable, executor);
    }
}
