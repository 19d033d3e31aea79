// Stand-in for the Flurry analytics SDK (an outside analytics service, not rebuilt).
// It sends nothing anywhere: it keeps the calls in memory so that the running app can be inspected.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Every call, as "name:argument", in order. */
    public static final List<String> calls = new ArrayList<String>();
    private static int sessions;

    private FlurryAgent() {
    }

    private static synchronized void record(String call) {
        calls.add(call);
    }

    public static void logEvent(String event) {
        record("logEvent:" + event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        record("logEvent:" + event + (params == null ? "" : params.toString()));
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        record((timed ? "timedEvent:" : "logEvent:") + event + (params == null ? "" : params.toString()));
    }

    public static void endTimedEvent(String event) {
        record("endTimedEvent:" + event);
    }

    public static void onPageView() {
        record("onPageView:");
    }

    public static void onError(String errorId, String message, Throwable error) {
        record("onError:" + errorId);
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sessions++;
        record("onStartSession:" + apiKey);
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
        record("onEndSession:");
    }

    public static synchronized boolean isSessionActive() {
        return sessions > 0;
    }
}
