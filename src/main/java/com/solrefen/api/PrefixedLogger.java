/*
 * ClientLogger that forwards each call to an inner logger until close is called, after which every
 * call is dropped and isLoggable reports false. ApiManager wraps the supplied logger, or a
 * NullLogger, in one of these and closes it in destroy.
 */
package com.solrefen.api;

public final class PrefixedLogger implements ClientLogger {

    /** The internal logger */
    private ClientLogger logger;

    /** log message prefix */
    private String prefix;

    public PrefixedLogger(final ClientLogger logger, final String prefix) {
        // The inner logger must be non-null; the null checks in the methods only cover the state
        // after close.
        if (null == logger) {
            throw new IllegalArgumentException("log cannot be null");
        }
        this.logger = logger;
        this.prefix = prefix;
    }

    public boolean isLoggable() {
        // False after close or when the inner logger says so.
        return this.logger != null && this.logger.isLoggable();
    }

    public void debug(final String message) {
        if (this.logger != null) {
            this.logger.debug(message);
        }
    }

    public void error(final String message) {
        if (this.logger != null) {
            this.logger.error(message);
        }
    }

    public void debug(final String message, final Throwable cause) {
        if (this.logger != null) {
            this.logger.debug(message, cause);
        }
    }

    public void verbose(final String message) {
        if (this.logger != null) {
            this.logger.verbose(message);
        }
    }

    public void verbose(final String message, final Throwable cause) {
        if (this.logger != null) {
            this.logger.verbose(message, cause);
        }
    }

    public void info(final String message) {
        if (this.logger != null) {
            this.logger.info(message);
        }
    }

    public void info(final String message, final Throwable cause) {
        if (this.logger != null) {
            this.logger.info(message, cause);
        }
    }

    public void warn(final String message) {
        if (this.logger != null) {
            this.logger.info(message);
        }
    }

    public void warn(final String message, final Throwable cause) {
        if (this.logger != null) {
            this.logger.info(message, cause);
        }
    }

    /**
     * Only drops the reference; the inner logger's own close is not called.
     */
    public void close() {
        this.logger = null;
    }
}
