/*
 * Only the two live categories exist here; the library also has CATEGORY_REMOTE_PLAYBACK.
 */
package android.support.v7.media;

/**
 * Stand-in for the support library's MediaControlIntent (see {@link MediaRouter}): the route
 * categories the platform router has.
 */
public final class MediaControlIntent
{
    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";

    private MediaControlIntent()
    {
    }
}
