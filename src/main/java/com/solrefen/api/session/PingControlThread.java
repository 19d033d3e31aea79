/*
 * Runs as a daemon thread that waits until every ping has finished, then releases the first-result
 * latch. This way a selector waiting for a successful ping still wakes up when none succeeds.
 */
package com.solrefen.api.session;

import java.util.concurrent.CountDownLatch;

final class PingControlThread extends Thread {
    final ServerSelector selector;
    private CountDownLatch pingsLatch;
    private CountDownLatch firstResultLatch;

    public PingControlThread(ServerSelector selector, CountDownLatch pingsLatch, CountDownLatch firstResultLatch) {
        super("PingControlThread");

        this.selector = selector;
        this.setDaemon(true);

        this.pingsLatch = pingsLatch;
        this.firstResultLatch = firstResultLatch;
    }

    @Override
    public final void run() {

        try {
            // Wait for all pings to execute
            pingsLatch.await();
        } catch (InterruptedException e) {
            // Ignored.
        }

        // If a successful ping already released the latch, its count is zero and nothing more is
        // done.
        if (firstResultLatch.getCount() > 0) {
            firstResultLatch.countDown();
        }

    }
}
