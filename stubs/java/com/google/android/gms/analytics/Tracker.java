/*
 * Stand-in for a Google Analytics v4 tracker (see GoogleAnalytics). send() merges the tracker's
 * fields (its id as &tid, the screen name as &cd, what set() put) with the hit and logs it under
 * the tag "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> fields = new TreeMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setSessionTimeout(long seconds) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public synchronized void setSampleRate(double percent) {
        fields.put("&sf", Double.toString(percent));
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new TreeMap<>(fields);
        merged.putAll(hit);
        Log.i("GAv4", "hit " + merged);
    }
}
