/*
 * Logging sink used across the API; ApiManager wraps the supplied implementation in a
 * PrefixedLogger, substituting a NullLogger when none is given.
 */
package com.solrefen.api;

public interface ClientLogger {

    public boolean isLoggable();

    public void close();

    public void debug(String message);

    public void error(String message);

    public void debug(String message, Throwable cause);

    public void verbose(String message);

    public void verbose(String message, Throwable cause);

    public void info(String message);

    public void info(String message, Throwable cause);

    public void warn(String message);

    public void warn(String message, Throwable cause);
}
