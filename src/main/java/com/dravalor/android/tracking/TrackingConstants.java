/*
 * Holds the fixed strings and numbers that MXTracker and MXTrackerHelper use as event categories,
 * actions and tracker settings. It also defines the TrackerName values, one tracker each built by
 * MXTracker.initialize. The map at the end lets trackScreen swap class names for readable screen
 * names.
 */
package com.dravalor.android.tracking;

import java.util.HashMap;

public final class TrackingConstants {

    // ***
    // Constants
    // ***

    public final static String PROPERTY_ID = "UA-XXXXXXXX-X";

    // setting values
    public final static String PREFERENCE_LAST_TRACKED = "preference_last_tracked";
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 is 86400000, computed in int arithmetic, where
     * it fits below the int limit, then widened to long.
     */
    public final static long LAZY_DISPATCH_PERIOD = 1000 * 60 * 60 * 24;

    // categories
    public static final String CATEGORY_GUI = "GUI";
    /**
     * A category is the first field of each event. setOptOut sends under CATEGORY_GUI,
     * MXTrackerHelper under Memory and Export.
     */
    public static final String CATEGORY_SYSTEM = "System";
    public static final String CATEGORY_MEMORY = "Memory";
    public static final String CATEGORY_EXPORT = "Export";
    public static final String CATEGORY_PROMO = "Promo";
    public static final String CATEGORY_CAMPAIGN = "Campaign";
    public static final String CATEGORY_PREMIUM = "Premium";

    // action - memory
    public static final String ACTION_MEMORY_GPU_MAX_TEX_SIZE = "GPUMaxTextureSize";
    /**
     * trackMemoryInfos pairs each of these with the device model as label and the measured figure
     * as value.
     */
    public static final String ACTION_MEMORY_GPU_MAX_TEX_UNITS = "GPUMaxTextureUnits";
    public static final String ACTION_MEMORY_GPU_MAX_MEMORY = "GPUMaxMemory";
    public static final String ACTION_MEMORY_CPU_TOTAL_MEMORY = "CPUTotalMemory";
    public static final String ACTION_MEMORY_CPU_MEMORY_CLASS = "CPUMemoryClass";
    public static final String ACTION_MEMORY_CPU_LARGE_MEMORY_CLASS = "CPULargeMemoryClass";
    public static final String ACTION_MEMORY_MAX_FRAMEBUFFER_CACHE = "MaxFrameBufferCache";

    // action - export
    public static final String ACTION_EXPORT_RESOLUTION = "Resolution";
    /**
     * Sent during export by MXTrackerHelper, with the resolution, media count, duration bucket, or
     * transition and effect name as label.
     */
    public static final String ACTION_EXPORT_MEDIA_COUNT = "MediaCount";
    public static final String ACTION_EXPORT_VIDEO_LENGTH = "VideoLength";
    public static final String ACTION_EXPORT_TRANSITION = "Transition";
    public static final String ACTION_EXPORT_EFFECT = "Effect";
    public static final String ACTION_EXPORT_MANIPULATION = "Manipulation";


    /**
     * Sent under CATEGORY_GUI by setOptOut, labelled "opt-out" or "opt-in".
     */
    public static final String ACTION_ANALYTICS_OPT_IN_OUT = "Analytics";

    // action - promos
    public static final String ACTION_FEATURE_BUTTON_CLICKED = "FeatureButton";
    public static final String ACTION_ACTION_BUTTON_CLICKED = "ActionButton";
    public static final String ACTION_PROMO_BUTTON_CLICKED = "ActionPromoButton";
    public static final String ACTION_VIDEO_BUTTON_CLICKED = "VideoButton";
    public static final String ACTION_LINK_CLICKED = "Link";

    // action - premium
    public static final String ACTION_PREMIUM_REGISTER = "Register";

    // action - system
    public static final String ACTION_SYSTEM_DECODER_EXCEPTION = "DecoderException";
    public static final String ACTION_SYSTEM_DECODER_INCAPABLE = "DecoderIncapable";

    // action - ads/promotions
    public static final String ACTION_CAMPAIGN_CANCEL_CLICKED = "CancelClicked";
    public static final String ACTION_CAMPAIGN_RATE_CLICKED = "RateClicked";
    public static final String ACTION_CAMPAIGN_FEEDBACK_CLICKED = "FeedbackClicked";

    // ***
    // Enums
    // ***

    /**
     * Enum used to identify the trackers that are needed
     */
    public static enum TrackerName {
    	
        /**
         * Tracker used for building tracker and tracking per application.
         * Normally the android application has only one tracker registered,
         * but multiple trackers are also possible.
         */
        APP_TRACKER
    }

    // ***
    // Attributes
    // ***

    // map internal class names to friendly screen names
    public static final HashMap<String, String> screenNames = new HashMap<String, String>();
    static {
        // Keys must equal the exact string passed to trackScreen, here fully qualified class
        // names; a name not listed is sent as given.
        screenNames.put("com.dravalor.moviedroid.fragments.MediaPlayerFragment", "Media Player");
        screenNames.put("com.dravalor.android.mediabrowser.fragments.MediaBrowserTabsFragment", "Media Browser");
        screenNames.put("com.dravalor.android.moviedroid.gui.dialogs.PurchaseDialogFragment", "Purchase Screen");
    }

}
