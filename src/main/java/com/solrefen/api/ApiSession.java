/*
 * Holds the HTTP executor, config and logger given by ApiManager; release, called from
 * ApiManager.destroy, drops all three references.
 */
package com.solrefen.api;

public final class ApiSession {

    private ClientLogger logger;
    private HttpExecutor httpExecutor;
    private ClientConfig config;

    public ApiSession(final HttpExecutor httpExecutor, final ClientConfig apiConfig, final ClientLogger logger) {
        this.config = apiConfig;
        this.httpExecutor = httpExecutor;
        this.logger = logger;
    }

    public final void release() {
        this.config = null;
        this.httpExecutor = null;
        this.logger = null;
    }
}
