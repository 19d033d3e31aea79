/*
 * An event sink with two overloads: a timestamped name and message, or a name and action with an
 * optional duration.
 */
package com.evvofen.android.internal.lib;

public interface EventLogger {
    void logEvent(long now, String name, String msg);
    void logEvent(String name, String action, Long duration);
}
