/*
 * Exposes Google Analytics and Flurry as static calls for screen views, events and activity start
 * and stop. initialize must run first, with the Application. It reads the stored opt-out choice,
 * sets up the GoogleAnalytics instance and creates one Tracker per TrackerName into a shared
 * cache. It also turns on Flurry's HTTPS and crash capture unless in dry-run. Later calls reach
 * trackers through getTracker, which fills that cache lazily. Event and activity calls check the
 * opt-out flag, which setOptOut both stores in preferences and keeps in memory.
 */
package com.dravalor.android.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;

import java.util.HashMap;
import java.util.Locale;

public class MXTracker {

    // ***
    // Constants
    // ***

    private static final String TAG = MXTracker.class.getSimpleName();

    // ***
    // Attributes
    // ***

    private static GoogleAnalytics analytics;
    /**
     * One cached Tracker per TrackerName, filled by getTracker and never cleared, so every caller
     * asking for the same name shares one instance.
     */
    private static final HashMap<TrackingConstants.TrackerName, Tracker> mxTrackers = new HashMap<TrackingConstants.TrackerName, Tracker>();

    /**
     * Kept for initializeTracker, which reads the display metrics and locale from its resources
     * each time a tracker is built.
     */
    private static Application application;
    /**
     * Set only after every setup step has run, so if the Application is null the exception leaves
     * this false and a later call can try again.
     */
    private static boolean isInitialized = false;
    private static boolean isDryRun;
    private static boolean autoActivityTracking;
    /**
     * In-memory inverse of the stored "preference_analytics_enable" flag, written by initialize
     * and setOptOut and read by the event and activity methods.
     */
    private static boolean isOptOut;
    private static SharedPreferences sharedPrefs;

    // ***
    // Public Methods
    // ***

    public static synchronized void initialize(Application application, boolean isDryRun) {
        if (!isInitialized) {
            MXTracker.application = application;
            if (MXTracker.application == null) {
                throw new RuntimeException("Application is null, Google Analytics could not be initialized");
            }

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MXTracker.application);
            // A missing preference reads as true, so a fresh install starts opted in.
            MXTracker.isOptOut = !sharedPrefs.getBoolean("preference_analytics_enable", true);
            MXTracker.autoActivityTracking = true;
            MXTracker.isDryRun = isDryRun;

            analytics = GoogleAnalytics.getInstance(MXTracker.application);
            analytics.setDryRun(isDryRun);
            // Opt-out is applied inside Google Analytics here and is also checked locally before
            // events and activity reports are built.
            analytics.setAppOptOut(isOptOut());
            analytics.enableAutoActivityReports(MXTracker.application);

            // initialize all known trackers on startup
            for (TrackingConstants.TrackerName trackerID : TrackingConstants.TrackerName.values()) {
                // Must stay after getInstance above, because initializeTracker throws while
                // analytics is still null.
                getTracker(trackerID);
            }

            // init Flurry
            if (!isDryRun()) {
                FlurryAgent.setUseHttps(true);
                FlurryAgent.setCaptureUncaughtExceptions(true);
            }

            isInitialized = true;
        }
    }

    /**
     * Synchronized so two threads asking for an uncached name cannot each build a Tracker and
     * overwrite the other's cache entry.
     */
    public static synchronized Tracker getTracker(TrackingConstants.TrackerName trackerID) {
        if (!mxTrackers.containsKey(trackerID)) {
            Tracker tracker = initializeTracker(trackerID);
            mxTrackers.put(trackerID, tracker);
        }

        return mxTrackers.get(trackerID);
    }

    /**
     * Builds a new Tracker on each call without touching the cache. APP_TRACKER is configured from
     * the tracker_application XML resource and any other name from PROPERTY_ID. The language is
     * the locale's toString, such as en_US, and the resolution is the display size in pixels.
     */
    public static Tracker initializeTracker(TrackingConstants.TrackerName trackerID) {
        Tracker tracker;

        if (analytics == null) {
            throw new RuntimeException("MXTracker not initialized. Call MXTracker.initialize() before");
        }

        switch (trackerID) {

            case APP_TRACKER:
                tracker = analytics.newTracker(R.xml.tracker_application);
                break;

            default:
                tracker = analytics.newTracker(TrackingConstants.PROPERTY_ID);
        }

        /*
         * Set Properties of Tracker
         */
        DisplayMetrics dm = application.getResources().getDisplayMetrics();

        Locale locale = application.getResources().getConfiguration().locale;
        tracker.setLanguage(locale.toString());
        tracker.setScreenResolution(dm.widthPixels, dm.heightPixels);
        tracker.enableAutoActivityTracking(autoActivityTracking);

        return tracker;
    }

    public static void trackScreen(String name) {
        trackScreen(TrackingConstants.TrackerName.APP_TRACKER, name);
    }

    /**
     * A name listed in TrackingConstants.screenNames is sent as its friendly form, for example the
     * media player fragment's class name becomes "Media Player". Any other name is sent unchanged.
     * The screen name is set on the shared Tracker before the hit is sent.
     */
    public static void trackScreen(TrackingConstants.TrackerName trackerID, String name) {

        // use custom names instead for better readability
        String sysName = name;
        if (TrackingConstants.screenNames.containsKey(name)) {
            sysName = TrackingConstants.screenNames.get(name);
        }

        // build params
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        // perform tracking
        Tracker tracker = getTracker(trackerID);
        tracker.setScreenName(sysName);
        tracker.send(builder.build());
    }

    public static void trackEvent(String category, String action) {
        trackEvent(TrackingConstants.TrackerName.APP_TRACKER, category, action, null, -1);
    }

    public static void trackEvent(String category, String action, String label) {
        trackEvent(TrackingConstants.TrackerName.APP_TRACKER, category, action, label, -1);
    }

    public static void trackEvent(String category, String action, long value) {
        trackEvent(TrackingConstants.TrackerName.APP_TRACKER, category, action, null, value);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        trackEvent(TrackingConstants.TrackerName.APP_TRACKER, category, action, label, value);
    }

    /**
     * Minus one marks a missing value, so the overloads without a value pass -1, and a caller
     * passing -1 itself also sends no value. A null label is likewise left off. While opted out,
     * nothing is built or sent.
     */
    public static void trackEvent(TrackingConstants.TrackerName trackerID, String category, String action, String label, long value) {
        if (!isOptOut()) {
            // build params
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
            if (label != null) {
                builder.setLabel(label);
            }
            if (value != -1) {
                builder.setValue(value);
            }

            // perform tracking
            Tracker tracker = getTracker(trackerID);
            tracker.send(builder.build());
        }
    }

    /**
     * Reports to Google Analytics only when autoActivityTracking is false, since
     * enableAutoActivityReports otherwise records activities. The Flurry session opens only
     * outside dry-run and is closed by trackActivityStop.
     */
    public static void trackActivityStart(Activity activity) {
        if (!isOptOut()) {

            if (!autoActivityTracking) {
                analytics.reportActivityStart(activity);
            }

            // Flurry
            if (!isDryRun) {
                FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
            }
        }
    }

    public static void trackActivityStop(Activity activity) {
        if (!isOptOut()) {
            if (!autoActivityTracking) {
                analytics.reportActivityStop(activity);
            }

            // Flurry
            if (!isDryRun) {
                FlurryAgent.onEndSession(activity);
            }
        }
    }

    /**
     * Pushes queued hits out now instead of waiting for the library's schedule, and throws if
     * called before initialize.
     */
    public static void dispatch() {
        if (analytics == null) {
            throw new RuntimeException("MXTracker not initialized. Call MXTracker.initialize() before");
        }

        analytics.dispatchLocalHits();
    }

    /**
     * Buckets a duration in seconds with each lower bound inclusive: 45 gives "30s - 1m", 600
     * gives "10m - 30m", and zero or negative values give "< 10s".
     */
    public static String getActionFromDuration(long durationS) {
        String action = "< 10s";

        if (durationS < 10) {
            action = "< 10s";
        } else if (durationS < 30) {
            action = "10s - 29s";
        } else if (durationS < 60) {
            action = "30s - 1m";
        } else if (durationS < 180) {
            action = "1m - 3m";
        } else if (durationS < 300) {
            action = "3m - 5m";
        } else if (durationS < 600) {
            action = "5m - 10m";
        } else if (durationS < 1800) {
            action = "10m - 30m";
        } else {
            action = "> 30m";
        }

        return action;
    }

    /**
     * On opt-out, the event is tracked and dispatched while tracking is still enabled, so that
     * last hit goes out before setAppOptOut stops further sends. The choice is then saved inverted
     * under the key initialize reads, written synchronously by commit, and mirrored in memory.
     */
    public static void setOptOut(boolean setOptOut) {

        // track before setting
        if (setOptOut && !isOptOut()) {
            Debug.i(TAG, "Tracking disabled by User opt-out");
            trackEvent(TrackingConstants.CATEGORY_GUI, TrackingConstants.ACTION_ANALYTICS_OPT_IN_OUT, "opt-out");
            dispatch();
        } else if (!setOptOut && isOptOut()) {
            Debug.i(TAG, "Tracking enabled by User opt-in");
            trackEvent(TrackingConstants.CATEGORY_GUI, TrackingConstants.ACTION_ANALYTICS_OPT_IN_OUT, "opt-in");
        }

        analytics.setAppOptOut(setOptOut);

        // save it
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putBoolean("preference_analytics_enable", !setOptOut);
        prefEditor.commit();

        // remember it
        isOptOut = setOptOut;
    }

    public static boolean isOptOut() {
        return isOptOut;
    }

    public static boolean isDryRun() {
        return isDryRun;
    }

}
