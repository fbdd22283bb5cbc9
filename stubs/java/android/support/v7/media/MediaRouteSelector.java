package android.support.v7.media;

/**
 * Stand-in for the support library's MediaRouteSelector (see {@link MediaRouter}): the route
 * categories a callback follows, as platform route types.
 */
public final class MediaRouteSelector
{
    private final int routeTypes;

    private MediaRouteSelector(final int routeTypes)
    {
        this.routeTypes = routeTypes;
    }

    int getRouteTypes()
    {
        return routeTypes;
    }

    public static final class Builder
    {
        private int routeTypes;

        /**
         * @param category MediaControlIntent.CATEGORY_LIVE_AUDIO or CATEGORY_LIVE_VIDEO
         */
        public Builder addControlCategory(final String category)
        {
            if (MediaControlIntent.CATEGORY_LIVE_AUDIO.equals(category))
            {
                routeTypes |= android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO;
            }
            else if (MediaControlIntent.CATEGORY_LIVE_VIDEO.equals(category))
            {
                routeTypes |= android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO;
            }
            else
            {
                // Any other category throws here, whereas the library's builder accepts any
                // non-null category string.
                throw new IllegalArgumentException("Unsupported category: " + category);
            }
            return this;
        }

        public MediaRouteSelector build()
        {
            return new MediaRouteSelector(routeTypes);
        }
    }
}
