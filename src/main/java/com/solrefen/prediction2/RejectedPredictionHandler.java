/*
 * Logs how many pool threads are busy whenever the executor refuses a task, then defers to the
 * inherited discard policy, which drops the task without running it or throwing.
 */
package com.solrefen.prediction2;

import com.solrefen.api.ClientLogger;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Prediction requests that the executor cannot accept are logged and then
 * discarded.
 */
public final class RejectedPredictionHandler extends
        ThreadPoolExecutor.DiscardPolicy {

    private ClientLogger logger;

    public RejectedPredictionHandler(ClientLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        logger.info("Prediction aborted by thread pool ("
                        + e.getActiveCount() + " threads are busy).");
        super.rejectedExecution(r, e);
    }
}
