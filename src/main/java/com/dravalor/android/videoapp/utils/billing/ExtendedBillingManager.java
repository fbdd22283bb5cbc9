/*
 * Adds a persistent countdown to BillingManager, kept as an int under KEY_BILLING_LAST_CHECK_LONG
 * in the default shared preferences. The value reads as -1 while the key is absent and is created
 * on the first setOrUpdateAcessLocker call. Each later call lowers it by one, and access counts as
 * locked once it reaches 0.
 */
package com.dravalor.android.videoapp.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.dravalor.android.logging.Debug;

import java.util.List;

public class ExtendedBillingManager extends BillingManager {

    private static final String TAG = ExtendedBillingManager.class.getSimpleName();
    /**
     * Kept here because the parent's activity field is private.
     */
    private Activity _activity;

    public ExtendedBillingManager(Activity activity, String base64PublicKey) {
        super(activity, base64PublicKey);
        _activity = activity;
    }

    /**
     * Delegates unchanged to BillingManager.
     */
    @Override
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, IabHelper.QueryInventoryFinishedListener finishedListener) {
        super.queryInventoryAsync(querySkuDetails, moreSkus, finishedListener);
    }

    public boolean isAccessLocked() {
        Context ctx = _activity.getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        int check = pref.getInt(BillingConstants.KEY_BILLING_LAST_CHECK_LONG, -1);
        // Only an exact 0 locks; a missing key (-1) or any positive count leaves access open.
        if (check == 0) return true;
        return false;
    }

    public void setOrUpdateAcessLocker(int defaultLockCount) {
        Context ctx = _activity.getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();

        int check = pref.getInt(BillingConstants.KEY_BILLING_LAST_CHECK_LONG, -1);

        // With defaultLockCount 3, the first call stores 3 and later calls store 2, 1 and then 0.
        // From then on the value stays 0 and isAccessLocked returns true. defaultLockCount is only
        // used while the key is absent.
        if (check == -1) {
            createNewAccessLocker(defaultLockCount);
            Debug.i(TAG, "Preference Access Check created!");
        } else if (check == 0) {
            Debug.i(TAG, "Preference Access Check is Locked!");
        } else {
            editor.putInt(BillingConstants.KEY_BILLING_LAST_CHECK_LONG, check - 1);
            // Logs the value read before the decrement, so the logged number is one higher than
            // the stored one.
            Debug.i(TAG,"Offline checks remaining till lock: " + check);
            editor.commit();
        }
    }

    /**
     * Overwrites any existing count, so calling it also resets a locked counter to the given
     * value; commit writes synchronously.
     */
    public void createNewAccessLocker(int defaultAmountOfStarts) {
        Context ctx = _activity.getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(BillingConstants.KEY_BILLING_LAST_CHECK_LONG, defaultAmountOfStarts);
        editor.commit();
    }
}
