/*
 * Chooses the prediction server with the quickest ping response. A daemon SelectionWorker polls
 * refreshRequested; when it is set, findBestServer fetches a server list, pings every entry in
 * parallel on a small thread pool, and returns the first server to answer "SERVICE OK". Lists are
 * tried from the current server, then from each server in the last saved list, then from the
 * configured list URL, and finally from a built-in list. Every list fetched successfully is saved
 * for later fallback. Ping tasks, the control thread and the rejection policy all count down
 * shared latches that this class replaces on each selection.
 */
package com.solrefen.api.session;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.ConfigKey;
import com.solrefen.api.HttpExecutor;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.parse.ErrorParser;
import com.solrefen.api.parse.ServerListParser;
import com.solrefen.api.prediction.ServerInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ServerSelector {
    /**
     * Set by requestRefresh and cleared by the worker when it starts a selection.
     */
    volatile boolean refreshRequested;
    /**
     * True while the worker runs a selection, so requestRefresh does not queue another.
     */
    volatile boolean refreshing;
    ClientLogger logger;
    private HttpExecutor client;
    ServerManager serverManager;
    private ClientConfig preferences;
    /**
     * Counted down once for each ping that ends, whether it ran or was rejected.
     */
    CountDownLatch pingsRemaining;
    private CountDownLatch firstPingLatch;
    private PingRejectionPolicy rejectionPolicy;
    private ServerListParser listParser;
    private SelectionWorker worker;
    private Thread workerThread;
    private ExecutorService pingExecutor;

    public ServerSelector(HttpExecutor client,
                          ClientConfig preferences, ClientLogger logger) {
        this.client = client;
        this.preferences = preferences;
        this.logger = logger;

        rejectionPolicy = new PingRejectionPolicy(this);
        // Uses 3 core threads and up to 10 in total, idle extras end after 2 seconds, and the
        // queue holds one task. For example, with 12 servers at once, tasks 1–3 start core
        // threads, task 4 waits in the queue, tasks 5–11 add threads up to 10, and task 12 goes to
        // the rejection policy.
        pingExecutor = new ThreadPoolExecutor(3, 10, 2, TimeUnit.SECONDS,
                new ArrayBlockingQueue(1), new PingThreadFactory(),
                rejectionPolicy);

        // Background daemon thread that selects a new server when a
        // refresh has been requested.
        worker = new SelectionWorker(this);
        workerThread = new Thread(worker);
        workerThread.setDaemon(true);
        workerThread.setName("ServerSelectionBackgroundWorker");
        // The worker starts at once but first sleeps two minutes, and serverManager and listParser
        // must be set through their setters before its first selection.
        workerThread.start();
    }

    public final void stop() {
        this.refreshRequested = false;
        worker.stop();
        // shutdownNow interrupts pings still running; because the logger is cleared below, later
        // worker errors are printed to standard output.
        pingExecutor.shutdownNow();
        rejectionPolicy = null;
        worker = null;
        workerThread = null;
        pingExecutor = null;
        rejectionPolicy = null;
        listParser = null;
        pingsRemaining = null;
        serverManager = null;
        client = null;
        preferences = null;
        firstPingLatch = null;
        logger = null;
    }

    /**
     * Returns null when no list could be fetched or no server answered its ping.
     */
    ServerInfo findBestServer() {
        if (logger.isLoggable()) {
            logger.verbose("Selector: getting best server");
        }

        List servers = fetchServerList();
        ServerInfo bestServer;
        if (servers != null) {
            bestServer = selectFastest(servers);
            if (bestServer != null) {
                logger.debug("Selector: selected " + bestServer);
            } else {
                logger.error("Selector: didn't find fastest server");
            }
        } else {
            bestServer = null;
        }
        return bestServer;
    }

    final List fetchServerList() {
        List list = null;
        String serverIp = null;

        // First, let's try to get a new list from the current
        // server.

        try {
            // Passing false keeps this lookup from requesting another refresh; when an override
            // URL is configured, that URL is returned here and used as the list source.
            serverIp = serverManager.findServerUrl(false);
        } catch (ApiRequestException c1) {
        }

        if (serverIp != null) {
            try {
                // The current server's /servers path is the first source tried.
                list = fetchServerListFrom(serverIp + "/servers");
            } catch (Exception e1) {
                logger.info("Could not get server list from current server", e1);
            }
        }

        if (list == null) {
            // Fall back to the locally saved server list.
            try {
                String localServerList = preferences
                        .getConfigValue(ConfigKey.SERVER_LIST_XML);
                if (localServerList != null && localServerList.length() > 0) {
                    // Ask each locally saved server in turn until one
                    // returns a list.
                    Iterator iterator = listParser.parse(localServerList).iterator();
                    while (iterator.hasNext()) {
                        ServerInfo aListItem = (ServerInfo) iterator.next();
                        list = fetchServerListFrom(aListItem.getServerIp()
                                + "/servers");
                        if (list != null) {
                            break;
                        }
                    }
                }
            } catch (Exception e1) {
                logger.info("Could not get server list from local XML", e1);
            }
        }

        if (list == null) {
            // Fall back to the predefined server list URL.
            try {
                // Last source; when it fails, fetchServerListFrom itself falls back to the
                // built-in list.
                list = fetchServerListFrom(preferences.getServerListUrl());
            } catch (Exception e1) {
                logger
                        .info("Could not get server list from predefined URL", e1);
            }
        }

        return list;
    }

    /**
     * Fetches and parses one list. A body that ErrorParser recognises as an error counts as a
     * failure, as does any exception from the request or from parsing.
     */
    private List fetchServerListFrom(String url) {
        List list;
        try {
            String xml = client.get(url);
            if (logger.isLoggable()) {
                logger.verbose("Selector: server list XML: " + xml);
            }
            String error = ErrorParser.parseError(xml);
            if (error != null) {
                throw new ApiRequestException(error);
            } else {
                // The list is saved locally as a fallback for when
                // servers can't be reached.
                list = listParser.parse(xml);
                // The XML is saved only after it parses, so an unparsable response never replaces
                // the saved list.
                preferences.setConfigValue(ConfigKey.SERVER_LIST_XML, xml);
            }
        } catch (Exception e1) {
            if (logger.isLoggable()) {
                logger.info("Could not retrieve server list from " + url, e1);
            }
            // Only the predefined URL falls back further; others return null so the caller moves on.
            if (url != null && !url.equals(preferences.getServerListUrl())) {
                // For any URL other than the configured list URL, failure returns null so the
                // caller can try its next source. A null URL is handled like the configured one
                // and goes on to the built-in list.
                return null;
            }
            // Fall back to a built-in server list.
            try {
                // The built-in list is used when the configured URL fails; if even it cannot be
                // parsed, the result is null.
                list = listParser.parse("<?xml version=\"1.0\" encoding=\"utf-8\"?> "
                        + "<Servers>"
                        + "<Server Name=\"Middle East\">cloud.example"
                        + "/beta081</Server>"
                        + "<Server Name=\"London\">uk.cloud.example"
                        + "/beta081</Server>"
                        + "<Server Name=\"New York\">"
                        + ".uscloud.example/beta081</Server>"
                        + "</Servers>");
            } catch (ApiRequestException c1) {
                if (logger.isLoggable()) {
                    logger.info("Could not retrieve server list from " + url,
                            e1);
                }
                list = null;
            }
        }
        return list;
    }

    private ServerInfo selectFastest(List serverList) {
        if (serverList != null && serverList.size() != 0) {
            final PingResult result = new PingResult(this);
            // A fresh pair of latches per selection. The one-count latch is released by the first
            // successful ping, or by the control thread once all pings are done.
            firstPingLatch = new CountDownLatch(1);
            pingsRemaining = new CountDownLatch(serverList.size());
            // Releases firstPingLatch once all pings are done.
            new PingControlThread(this, pingsRemaining, firstPingLatch).start();

            Iterator iterator = serverList.iterator();
            while (iterator.hasNext()) {
                ServerInfo server = (ServerInfo) iterator.next();
                // Each server gets its own task; rejected tasks still count down pingsRemaining
                // through the rejection policy.
                pingExecutor.execute(new PingTask(this, server,
                        pingsRemaining, firstPingLatch, result));
            }

            try {
                // Returns as soon as one server answers. For example, with three servers, the
                // first to reply is chosen while the other two keep pinging and later record their
                // own latency.
                firstPingLatch.await();
                // firstPingLatch is released after the first successful
                // ping or once all pings are done; result.fastest stays
                // null if no ping succeeded.
            } catch (InterruptedException e1) {
                logger.debug("Interrupted while waiting for pings", e1);
            }
            // Null when every ping failed or the wait was interrupted before any success.
            return result.fastest;
        } else {
            return null;
        }
    }

    /**
     * Times one GET to the server's /ping path in wall-clock milliseconds. Long.MAX_VALUE marks
     * failure, whether from an exception or from a body other than "SERVICE OK", and PingTask
     * treats that value as no result.
     */
    long pingServer(ServerInfo server) {
        long latency = Long.MAX_VALUE;
        try {
            long startTime = System.currentTimeMillis();
            String serverInfo = client.get(server.getServerIp()
                    + "/ping");
            long pingTime = System.currentTimeMillis() - startTime;
            if (logger.isLoggable()) {
                logger.verbose("Selector: ping [" + server.getServerName() + ","
                        + server.getServerIp() + "] " + serverInfo + " "
                        + pingTime + " milliseconds");
            }
            if (!"SERVICE OK".equals(serverInfo)) {
                logger.error("Selector: ping failed: " + server);
            } else {
                latency = pingTime;
            }
        } catch (Exception e) {
            // Latency stays at Long.MAX_VALUE.
        }
        return latency;
    }

    public final void setServerListParser(ServerListParser listParser) {
        this.listParser = listParser;
    }

    public final void requestRefresh() {
        // Requests made while a selection is running are dropped, not queued.
        if (!refreshing) {
            refreshRequested = true;
        } // Otherwise - already refreshing - return right away.
    }

    public final void setServerManager(ServerManager serverManager) {
        this.serverManager = serverManager;
    }
}
