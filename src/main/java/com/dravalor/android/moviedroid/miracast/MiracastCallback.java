/*
 * MediaRouter callback that logs each route and provider event together with the route or provider
 * involved. It asks the main activity to update its presentation when a route is selected or
 * unselected, or when a route's presentation display changes. All other events are only logged.
 */
package com.dravalor.android.moviedroid.miracast;

import android.support.v7.media.MediaRouter;

import com.dravalor.android.logging.Debug;
import com.dravalor.moviedroid.MainActivityTabs;

public class MiracastCallback extends MediaRouter.Callback
{
	private static final String TAG = MiracastCallback.class.getSimpleName();

	/**
	 * Activity held for the callback's whole lifetime; the route selection and display events call
	 * updatePresentation on it.
	 */
	private final MainActivityTabs _mainActivityTabs;

	public MiracastCallback(MainActivityTabs mainActivityTabs)
	{
		_mainActivityTabs = mainActivityTabs;
	}

	public void onRouteAdded(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.RouteInfo route)
	{
		Debug.d(TAG, "onRouteAdded: route=" + route);
	}

	public void onRouteChanged(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.RouteInfo route)
	{
		Debug.d(TAG, "onRouteChanged: route=" + route);
	}

	public void onRouteRemoved(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.RouteInfo route)
	{
		Debug.d(TAG, "onRouteRemoved: route=" + route);
	}

	public void onRouteSelected(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.RouteInfo route)
	{
		// Selecting a route can change which display a presentation should use, so the activity
		// rebuilds or updates it.
		Debug.d(TAG, "onRouteSelected: route=" + route);

		_mainActivityTabs.updatePresentation();
	}

	public void onRouteUnselected(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.RouteInfo route)
	{
		Debug.d(TAG, "onRouteUnselected: route=" + route);

		_mainActivityTabs.updatePresentation();
	}

	public void onRouteVolumeChanged(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.RouteInfo route)
	{
		Debug.d(TAG, "onRouteVolumeChanged: route=" + route);
	}

	public void onRoutePresentationDisplayChanged(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.RouteInfo route)
	{
		Debug.d(TAG, "onRoutePresentationDisplayChanged: route=" + route);

		_mainActivityTabs.updatePresentation();
	}

	public void onProviderAdded(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.ProviderInfo provider)
	{
		// The log text reads onRouteProvider... while the method is onProvider...; search the logs
		// by that text.
		Debug.d(TAG, "onRouteProviderAdded: provider=" + provider);
	}

	public void onProviderRemoved(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.ProviderInfo provider)
	{
		Debug.d(TAG, "onRouteProviderRemoved: provider=" + provider);
	}

	public void onProviderChanged(android.support.v7.media.MediaRouter router, android.support.v7.media.MediaRouter.ProviderInfo provider)
	{
		Debug.d(TAG, "onRouteProviderChanged: provider=" + provider);
	}

}
