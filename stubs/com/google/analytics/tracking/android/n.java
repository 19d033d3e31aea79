// Stand-in for the Google Analytics v2 exception reporter (outside analytics service, not rebuilt).
// It sends nothing: reports are kept in memory.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class n {
    private static final n instance = new n();
    /** Every report, as "message: exception class". */
    public final List<String> reports = new ArrayList<String>();

    public static n b() {
        return instance;
    }

    public synchronized void a(String message, Throwable error) {
        reports.add(message + ": " + (error == null ? null : error.getClass().getName()));
    }
}
