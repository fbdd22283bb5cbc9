package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (Google Play services analytics; no registry serves
 * it): builders of the parameter maps that Tracker.send takes; the called members only.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> mParams = new HashMap<String, String>();

        public ScreenViewBuilder() { mParams.put("&t", "screenview"); }

        public Map<String, String> build() { return new HashMap<String, String>(mParams); }
    }

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<String, String>();

        public EventBuilder(String category, String action) {
            mParams.put("&t", "event");
            mParams.put("&ec", category);
            mParams.put("&ea", action);
        }

        public EventBuilder setLabel(String label) { mParams.put("&el", label); return this; }
        public EventBuilder setValue(long value) { mParams.put("&ev", Long.toString(value)); return this; }
        public Map<String, String> build() { return new HashMap<String, String>(mParams); }
    }
}
