/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics). Each hit is the tracker's own
 * parameters with the hit's on top, written to the log under the tag "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    static final String LOG_TAG = "GAv4";

    private final Map<String, String> mParams = new TreeMap<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mParams.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setSampleRate(double sampleRate) {
        set("&sf", String.valueOf(sampleRate));
    }

    public void enableExceptionReporting(boolean enable) {
        set("&exr", enable ? "1" : "0");
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        set("&ate", enable ? "1" : "0");
    }

    /**
     * Every hit is logged, unlike the library, which drops hits by the sample rate.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new TreeMap<>(mParams);
        params.putAll(hit);
        Log.i(LOG_TAG, "hit " + params);
    }
}
