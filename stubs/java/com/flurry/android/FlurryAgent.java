package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent (no registry serves it): the called members only. It
 * opens no session, sends nothing and throws nothing.
 */
public final class FlurryAgent {
    private FlurryAgent() { }

    public static void setUseHttps(boolean useHttps) { }
    public static void setCaptureUncaughtExceptions(boolean capture) { }
    public static void onStartSession(Context context, String apiKey) { }
    public static void onEndSession(Context context) { }
}
