package android.support.v7.media;

import android.content.Context;
import android.view.Display;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the support library's MediaRouter (mediarouter-v7, which no registry serves at a
 * version this app can use). It hands on to the platform's android.media.MediaRouter: routes of
 * the categories a selector names are followed there, and the platform's route events reach the
 * registered callbacks. The platform has no route providers, so the provider callbacks are never
 * called.
 */
public final class MediaRouter
{
    private static MediaRouter instance;

    private final Context context;
    private final android.media.MediaRouter router;
    private final Map<Callback, android.media.MediaRouter.Callback> callbacks = new HashMap<>();

    private MediaRouter(final Context context)
    {
        this.context = context;
        router = (android.media.MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    public static MediaRouter getInstance(final Context context)
    {
        // one router per application (a new one when the application is created anew)
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new MediaRouter(context.getApplicationContext());
        }
        return instance;
    }

    public void addCallback(final MediaRouteSelector selector, final Callback callback)
    {
        removeCallback(callback);
        final android.media.MediaRouter.Callback platformCallback = new PlatformCallback(callback);
        callbacks.put(callback, platformCallback);
        router.addCallback(selector.getRouteTypes(), platformCallback);
    }

    public void removeCallback(final Callback callback)
    {
        final android.media.MediaRouter.Callback platformCallback = callbacks.remove(callback);
        if (platformCallback != null)
        {
            router.removeCallback(platformCallback);
        }
    }

    /**
     * The selected live audio or video route; the platform always has one (the device itself).
     */
    public RouteInfo getSelectedRoute()
    {
        // A new RouteInfo wraps the route on every call and on every event below, and RouteInfo
        // has no equals, so two reads of the same route are not equal; the library hands out one
        // RouteInfo object per route.
        return new RouteInfo(router.getSelectedRoute(
                android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO | android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO));
    }

    /**
     * Receives route changes; every method does nothing unless overridden.
     */
    public static abstract class Callback
    {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {}
        public void onRouteChanged(MediaRouter router, RouteInfo route) {}
        public void onRouteRemoved(MediaRouter router, RouteInfo route) {}
        public void onRouteSelected(MediaRouter router, RouteInfo route) {}
        public void onRouteUnselected(MediaRouter router, RouteInfo route) {}
        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {}
        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {}
        public void onProviderAdded(MediaRouter router, ProviderInfo provider) {}
        public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {}
        public void onProviderChanged(MediaRouter router, ProviderInfo provider) {}
    }

    public static final class RouteInfo
    {
        private final android.media.MediaRouter.RouteInfo route;

        RouteInfo(final android.media.MediaRouter.RouteInfo route)
        {
            this.route = route;
        }

        public String getName()
        {
            return String.valueOf(route.getName());
        }

        /**
         * The display to show a presentation on, or null if the route has none.
         */
        public Display getPresentationDisplay()
        {
            return route.getPresentationDisplay();
        }

        @Override
        public String toString()
        {
            return "RouteInfo{ name=" + getName() + " }";
        }
    }

    /**
     * A route provider; the platform router reports none.
     */
    public static final class ProviderInfo
    {
    }

    private final class PlatformCallback extends android.media.MediaRouter.SimpleCallback
    {
        private final Callback callback;

        PlatformCallback(final Callback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onRouteAdded(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info)
        {
            callback.onRouteAdded(MediaRouter.this, new RouteInfo(info));
        }

        @Override
        public void onRouteChanged(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info)
        {
            callback.onRouteChanged(MediaRouter.this, new RouteInfo(info));
        }

        @Override
        public void onRouteRemoved(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info)
        {
            callback.onRouteRemoved(MediaRouter.this, new RouteInfo(info));
        }

        @Override
        public void onRouteSelected(android.media.MediaRouter router, int type, android.media.MediaRouter.RouteInfo info)
        {
            callback.onRouteSelected(MediaRouter.this, new RouteInfo(info));
        }

        @Override
        public void onRouteUnselected(android.media.MediaRouter router, int type, android.media.MediaRouter.RouteInfo info)
        {
            callback.onRouteUnselected(MediaRouter.this, new RouteInfo(info));
        }

        @Override
        public void onRouteVolumeChanged(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info)
        {
            callback.onRouteVolumeChanged(MediaRouter.this, new RouteInfo(info));
        }

        @Override
        public void onRoutePresentationDisplayChanged(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info)
        {
            callback.onRoutePresentationDisplayChanged(MediaRouter.this, new RouteInfo(info));
        }
    }
}
