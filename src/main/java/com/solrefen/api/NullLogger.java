/*
 * ClientLogger that discards every message and does nothing on close; ApiManager wraps one in a
 * PrefixedLogger when no logger is supplied.
 */
package com.solrefen.api;

public final class NullLogger
    implements ClientLogger
{

    public final void close() {
    }

    public final void debug(String message) {
    }

    public final void debug(String message, Throwable throwable) {
    }

    public final void error(String message) {
    }

    public final void info(String message) {
    }

    public final void info(String message, Throwable throwable) {
    }

    /**
     * Reports false, which PrefixedLogger.isLoggable passes through.
     */
    public final boolean isLoggable() {
        return false;
    }

    public final void verbose(String message) {
    }

    public final void verbose(String message, Throwable throwable) {
    }

    public final void warn(String message) {
    }

    public final void warn(String message, Throwable throwable) {
    }

    public NullLogger() {
    }
}
