/*
 * Runs a background loop that wakes every two minutes. If the selector has a pending refresh
 * request, it finds the best server and makes it current through the server manager.
 */
package com.solrefen.api.session;

final class SelectionWorker implements Runnable {

    private boolean running;
    final ServerSelector selector;

    SelectionWorker(ServerSelector selector) {
        this.selector = selector;
        running = true;
    }

    @Override
    public final void run() {
        while (running) {
            try {
                Thread.sleep(2 * 60 * 1000); // Every 2 minutes
                // we check if a new server
                // is needed.
                if (selector.refreshRequested) {
                    // A refresh was requested, so we select a new server.
                    selector.refreshRequested = false;
                    // While this flag is set, requestRefresh ignores new requests; the finally
                    // block clears it after each pass.
                    selector.refreshing = true;
                    selector.serverManager.setCurrentServer(selector.findBestServer());
                }
            } catch (Exception e) {
                // Once stop has cleared the selector's logger, errors are printed to standard
                // output instead.
                if (selector.logger == null) {
                    System.out.println("ServerSelectionBackgroundWorker has thrown exception when log is null");
                    System.out.println(e);
                } else {
                    selector.logger.info("Selector: Error on server selection asynchronous process", e);
                }
            } finally {
                selector.refreshing = false;
            }
        }
    }

    /**
     * The loop sees this flag only after its current two-minute sleep ends.
     */
    public final void stop() {
        running = false;
    }
}
