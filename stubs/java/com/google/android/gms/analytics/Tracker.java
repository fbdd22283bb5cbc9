package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (Google Play services analytics; no registry serves it):
 * the called members only. It sends nothing and throws nothing.
 */
public class Tracker {
    Tracker() { }

    public void setLanguage(String language) { }
    public void setScreenResolution(int width, int height) { }
    public void enableAutoActivityTracking(boolean enabled) { }
    public void setScreenName(String screenName) { }
    public void send(Map<String, String> params) { }
}
