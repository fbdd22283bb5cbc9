/*
 * Wraps IabHelper's asynchronous setup so that the caller gets a single callback. The callback
 * carries null on success or the failure message, and BillingManager uses it to decide whether to
 * release its queued billing tasks.
 */
package com.dravalor.android.videoapp.utils.billing;

import android.content.Context;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.videoapp.utils.billing.Interfaces.OnSetupFinishedListener;

class BillingHelper extends IabHelper {

    private final String TAG = BillingHelper.class.getSimpleName();

    public BillingHelper(Context ctx, String base64PublicKey) {
        super(ctx, base64PublicKey);
    }

    /**
     * The context argument is not read here. The listener may be null, in which case the outcome
     * is only logged.
     */
    public void setup(Context context, final OnSetupFinishedListener listener) {
        Debug.d(TAG, "Starting setup.");
        startSetup(new OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Debug.d(TAG, "Setup finished.");
                // This stays null when setup succeeds, so a null message is the success signal for
                // the listener.
                String errorMsg = null;
                if (!result.isSuccess()) {
                    Debug.e(TAG, "Problem setting up in-app billing: " + result);
                    errorMsg = result.getMessage();
                }

                if (listener != null) {
                    listener.onSetupFinished(errorMsg);
                }
                Debug.d(TAG, "Setup successful");
            }
        });
    }


}
