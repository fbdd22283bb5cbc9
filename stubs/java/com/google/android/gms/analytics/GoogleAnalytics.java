package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (Google Play services analytics; no registry
 * serves it): the called members only. It sends nothing and throws nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public void setDryRun(boolean dryRun) { }
    public void setAppOptOut(boolean optOut) { }
    public void enableAutoActivityReports(Application application) { }
    public Tracker newTracker(int configResId) { return new Tracker(); }
    public Tracker newTracker(String trackingId) { return new Tracker(); }
    public void reportActivityStart(Activity activity) { }
    public void reportActivityStop(Activity activity) { }
    public void dispatchLocalHits() { }
}
