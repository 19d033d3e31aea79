package com.solrefen.api.session;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.HttpExecutor;
import com.solrefen.api.exception.ApiException;
import com.solrefen.api.url.AnnounceUrlBuilder;

/**
 * Sends a one-time first-run notice for a device id. Failures are only logged and never reach the
 * caller.
 */
public final class Announcer {
    private UniqueIdManager idManager;
    private ClientLogger logger;
    private HttpExecutor client;
    private AnnounceUrlBuilder announcementSource;

    public Announcer(HttpExecutor client, ClientLogger logger) {
        this.client = client;
        this.logger = logger;
    }

    /**
     * Announces the first run of the device to the server.
     *
     * @param uniqueId
     *            the device id given by the server.
     */
    public final void announce(String uniqueId) {
        // This operation makes a single attempt to call the announcement url.
        if (logger.isLoggable()) {
            logger.verbose("Announcer: announce first run");
        }
        try {
            // If no source has been set, the resulting exception is caught below and only logged.
            // A null url means nothing is sent.
            String url = announcementSource.build(
                "FirstRun", uniqueId);
            if (url != null) {
                try {
                    this.client.execute(url);
                } catch (ApiException b1) {
                    // Don't propagate exception since this is run after the
                    // unique id has been set.
                    logger.debug("Announcer: announcement failure: ", b1);
                }
            }
        } catch (Exception e) {
            // First run announcement failures are only logged.
            if (logger.isLoggable()) {
                logger.verbose("Announcer: announcement failed ", e);
            }
        }
    }

    public final void setAnnouncementSource(AnnounceUrlBuilder announcementSource) {
        this.announcementSource = announcementSource;
    }

    public final void setIdManager(UniqueIdManager idManager) {
        this.idManager = idManager;
    }

    /**
     * Drops all references. announce must not be called afterwards, because its logger check sits
     * outside the try.
     */
    public final void release() {
        this.client = null;
        this.idManager = null;
        this.logger = null;
        this.announcementSource = null;
    }
}
