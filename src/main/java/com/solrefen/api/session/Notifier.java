/*
 * Builds notification URLs about server changes and prediction timings and queues them for
 * background sending rather than sending them here. Both public methods go through
 * sendNotification, which needs a unique id from the id manager and the current server URL from
 * the server manager; if either is missing, the notification is dropped after logging.
 */
package com.solrefen.api.session;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.url.NotifyUrlBuilder;

import java.util.concurrent.BlockingQueue;

public final class Notifier {
    private UniqueIdManager idManager;
    private BlockingQueue backgroundQueue;
    private NotifyUrlBuilder requestBuilder;
    private ClientLogger logger;
    private ServerManager serverManager;

    public final void notifyGoodbye(String newServerIp) {
        sendNotification("Goodbye", "Left you for " + newServerIp);
    }

    public final void notifyPredictionStats(PredictionStats stats) {
        // The note joins min, average and max with commas, e.g. "0.12,0.3,0.9", in seconds as
        // computed by the advisor.
        sendNotification("PredictionTimeStats(Min_Avg_Max)", "" + stats.min + "," + stats.avg + "," + stats.max);
    }

    private void sendNotification(String action, String note) {
        // Without an id manager nothing is sent or logged.
        if (idManager != null) {
            String uniqueId = idManager.getUniqueId();
            if (uniqueId == null || uniqueId.length() == 0) {
                logger.error("Notifier: No unique id");
            }

            String serverIp = null;
            try {
                serverIp = serverManager.getServerUrl();
            } catch (ApiRequestException c1) {
                logger.error("Notifier: No current server");
            }

            // Both lookups run before this check, so a missing id and a missing server can each
            // log an error before the return.
            if (uniqueId == null || uniqueId.length() == 0 || serverIp == null || serverIp.length() == 0) {
                return;
            }

            if (logger.isLoggable()) {
                logger.verbose("Notifier: Notifying server: " + action + "," + note);
            }

            try {
                String url = requestBuilder.build(action, note, uniqueId, serverIp);
                if (logger.isLoggable()) {
                    logger.verbose("Notifier: backgroundWorkerQueue.offer: " + url);
                }
                // offer does not block; if the queue is full, the URL is dropped without an error.
                backgroundQueue.offer(url);
            } catch (Exception e) {
                logger.debug("Notifier: Failed to notify", e);
            }
        }
    }
}
