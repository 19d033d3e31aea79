package com.solrefen.api.session;

import com.solrefen.api.prediction.ServerInfo;

import java.util.concurrent.CountDownLatch;

/**
 * Pings one server and records its latency. pingsLatch is counted down exactly once, in finally,
 * even on exceptions.
 */
final class PingTask implements Runnable {
    final ServerSelector selector;
    private ServerInfo server;
    private CountDownLatch pingsLatch;
    private CountDownLatch firstPingLatch;
    private PingResult result;

    public PingTask(ServerSelector selector, ServerInfo server,
                    CountDownLatch pingsLatch, CountDownLatch firstPingLatch,
                    PingResult result) {
        this.selector = selector;
        this.server = server;
        this.pingsLatch = pingsLatch;
        this.firstPingLatch = firstPingLatch;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            long pingTime = selector.pingServer(server);
            // Failed servers are stored with latency Long.MAX_VALUE.
            server.setLatency(pingTime);
            if (pingTime < Long.MAX_VALUE) {
                // We've found a server; notify ServerSelector.selectFastest.
                // This has to be synchronized because multiple pings
                // may succeed at the same time.
                synchronized (result) {
                    // Only the first successful ping is kept; later successes leave it unchanged.
                    if (result.fastest == null) {
                        result.fastest = server;
                    }
                }
                // Release the selector waiting for the first successful
                // ping.
                firstPingLatch.countDown();
            }
        } catch (Exception e) {
            selector.logger.info("could not ping server " + server.getServerIp());
        } finally {
            // Count this ping as done whether or not it succeeded.
            pingsLatch.countDown();
        }
    }
}
