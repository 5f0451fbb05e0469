package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (an analytics service, not served): it keeps what it is told and
 * sends nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private int localDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
