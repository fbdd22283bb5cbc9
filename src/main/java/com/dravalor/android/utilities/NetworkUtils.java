package com.dravalor.android.utilities;

/**
 * The network helpers under the name the billing and transfer code call them by
 * (hasInternetAccess, getIPAddress); they live in {@link InternetUtilities}.
 */
public class NetworkUtils extends InternetUtilities {
}
