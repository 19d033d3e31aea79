/*
 * Tracks which prediction server the client uses and answers requests for its URL. The current
 * server is restored from saved config at construction. setCurrentServer replaces it when the
 * selector finds a new one, and writes it back to config each time. findServerUrl checks the
 * advisor's statistics and, when they call for it, asks the selector for a background refresh
 * while still returning the present server. A configured server list URL overrides all of this.
 * The advisor, selector and id manager come through setters and must be set before URLs are
 * requested or servers are set.
 */
package com.solrefen.api.session;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ConfigKey;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.prediction.ServerInfo;

public final class ServerManager {
    private Advisor advisor;
    private ServerSelector selector;

    private volatile ServerInfo currentServer;
    private ClientConfig preferences;

    private Notifier notifier;

    private String serverOverride;
    private UniqueIdManager idManager;

    public ServerManager(ClientConfig preferences) {
        // If we already have a saved server, let's use it. Otherwise,
        // the current server is set later by setCurrentServer.
        String currentServerIp = preferences
            .getConfigValue(ConfigKey.CURRENT_SERVER);
        // A missing or empty saved IP leaves no current server until a selection sets one.
        if (currentServerIp == null || currentServerIp.equals("")) {
            currentServer = null;
        } else {
            // We have a server, so we can create the server
            String currentServerName = preferences
                .getConfigValue(ConfigKey.CURRENT_SERVER_NAME);
            if (currentServerName == null || currentServerName.equals("")) {
                // We have a server IP, but no server name; use a default
                // name.
                currentServerName = "Example Cloud 17";
            }

            currentServer = new ServerInfo(currentServerName,
                    currentServerIp);

        }

        this.preferences = preferences;

        String expPServerListUrl = preferences.getPServerListUrl();
        if (expPServerListUrl != null && expPServerListUrl.length() > 0) {
            serverOverride = expPServerListUrl;
        }

    }

    /**
     * For example, a server "host/x" with useSpredict true gives "host/x/cell/spredict".
     */
    public static String buildPredictionUrl(String serverIp, boolean useSpredict) {
        String portion = useSpredict ? "/cell/spredict" : "/cell/predict";
        return serverIp + portion;
    }

    public final String getServerUrl() throws ApiRequestException {
        // Passes true so the advisor may trigger a refresh; the selector's own lookup passes false
        // so that fetching a server list does not request another refresh.
        return findServerUrl(true);
    }

    protected final String findServerUrl(boolean refresh) throws ApiRequestException {
        String server = null;
        if (serverOverride != null && !serverOverride.equals("")) {
            // A server override is configured.
            return serverOverride;
        }

        // When the failure count reaches the advisor's limit, the current server is dropped, so
        // callers get null until a new server is set; the refresh itself runs later on the
        // selector's worker thread.
        if (refresh && advisor.shouldSelectServer()) {
            if (advisor.isFailing()) {
                this.currentServer = null;
            }
            selector.requestRefresh();
        }
        // The IP is read from a local copy, so it comes from a single read even if another thread
        // replaces the server.
        if (currentServer != null) {
            ServerInfo current = this.currentServer;
            if (current == null) {
                throw new ApiRequestException("No current server");
            }
            server = current.getServerIp();
        }

        return server;
    }

    public final void setIdManager(UniqueIdManager idManager) {
        this.idManager = idManager;
    }

    public final void setAdvisor(Advisor advisor) {
        this.advisor = advisor;
    }

    public final void setSelector(ServerSelector selector) {
        this.selector = selector;
    }

    public final void setCurrentServer(ServerInfo server) {
        if (server != null) {
            // We found a new server!
            if (notifier != null) {
                // A goodbye is sent only when the new server's IP differs from the old one.
                if (this.currentServer != null && !this.currentServer.getServerIp().equals(server.getServerIp())) {
                    // ... and it's not the same as the one we
                    // already had. Notify.
                    notifier.notifyGoodbye(server.getServerIp());
                }
            }

            this.currentServer = server;

            // Snapshotting resets the advisor's counters and restarts its two-minute window, so no
            // new selection is requested right after a switch.
            final PredictionStats stats = advisor.snapshotAndReset();
            if (notifier != null && stats != null) {
                notifier.notifyPredictionStats(stats);
            }
            // Identify the device with the new server.
            idManager.identify(server.getServerIp());

            // Saving both IP and name lets the next construction restore this server.
            preferences.setConfigValue(ConfigKey.CURRENT_SERVER, currentServer.getServerIp());
            preferences.setConfigValue(ConfigKey.CURRENT_SERVER_NAME, currentServer.getServerName());
        }
    }

    public final CharSequence getServerName() {
        // Returns placeholder text when no server is set.
        return (currentServer != null) ? currentServer.getServerName() : "Not connected";
    }

    public final void release() {
        currentServer = null;
        preferences = null;
        advisor = null;
        selector = null;
        idManager = null;
        notifier = null;
    }

}
