// Stand-in for the Google Analytics v2 tracker (outside analytics service, not rebuilt): keeps hits in memory.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final String trackingId;
    /** Every hit sent, as "event:category/action/label/value" or "timing:category/interval/name/label". */
    public final List<String> hits = new ArrayList<String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized void sendTiming(String category, long interval, String name, String label) {
        hits.add("timing:" + category + "/" + interval + "/" + name + "/" + label);
    }
}
