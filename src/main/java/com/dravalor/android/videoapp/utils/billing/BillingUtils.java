/*
 * A pre-purchase check that returns null when a purchase can be attempted, or otherwise a
 * user-facing error message.
 */
package com.dravalor.android.videoapp.utils.billing;

import android.content.Context;

import com.dravalor.android.utilities.NetworkUtils;
import com.dravalor.android.utilities.PackageUtilities;

class BillingUtils {
    private static final String ERROR_GOOGLE_PLAY_NOT_INSTALLED = "Google Play Store not installed";
    private static final String ERROR_NOT_INTERNET_CONNECTION = "No internet connection";

    public static String doBasicConnectionCheck(Context context) {
        String result = null;

        // The Play Store check runs first, so a device with neither the store nor a connection
        // reports the missing store.
        if (!PackageUtilities.isPackageInstalled(context, "com.android.vending")) {
            result = ERROR_GOOGLE_PLAY_NOT_INSTALLED;
        } else if (!NetworkUtils.hasInternetAccess(context)) {
            result = ERROR_NOT_INTERNET_CONNECTION;
        }

        return result;
    }
}
