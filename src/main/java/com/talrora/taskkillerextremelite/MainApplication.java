/*
 * Installs MultiDex when the base context is attached, creates one BoostScheduler for the app, and
 * hands out an analytics Tracker that is built only on first use.
 */
package com.talrora.taskkillerextremelite;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MainApplication extends Application {

    private Tracker mTracker;
    private BoostScheduler boostScheduler;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker(boolean isTrackingallowed) {
        // No tracker is made while the user does not allow tracking.
        if (mTracker == null && isTrackingallowed) {
            // The method is synchronized, so concurrent first calls build only one tracker.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // The local dispatch period is in seconds, so queued hits are sent every two minutes.
            analytics.setLocalDispatchPeriod(120);

            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
            mTracker.enableAdvertisingIdCollection(true);

            mTracker.enableAutoActivityTracking(true);
            mTracker.enableExceptionReporting(true);

        }
        // Even when a tracker already exists, a false flag returns null, so callers must
        // null-check the result.
        if (isTrackingallowed) {
            return mTracker;
        } else {
            return null;
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boostScheduler = new BoostScheduler(getApplicationContext());
    }

    /**
     * Null until onCreate has run.
     */
    public BoostScheduler getBoostScheduler() {
        return boostScheduler;
    }
}
