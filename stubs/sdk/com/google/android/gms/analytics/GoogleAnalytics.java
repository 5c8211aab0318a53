/*
 * Stand-in for Google Analytics (play-services-analytics), which no served version fits beside
 * the other Play services libraries. Only the members MediaAppApplication calls; the hits go to
 * the log instead of a server.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Screen hits come from the app's own calls here, so nothing is tracked automatically. */
    public void enableAutoActivityReports(Application application) {
    }

    /** Hits are logged at once, so there is no dispatch period. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
