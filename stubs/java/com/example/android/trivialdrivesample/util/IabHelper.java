package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for IabHelper of Google's in-app billing sample (no registry serves it; Google Play
 * billing is an outside service). It contacts nothing and answers unpaid: setup succeeds, every
 * inventory is empty (nothing owned), and every purchase flow ends in a "billing unavailable"
 * failure (response 3, never 7 "already owned").
 */
public class IabHelper {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    protected boolean mDebugLog = false;
    protected boolean mSetupDone = false;
    protected boolean mAsyncInProgress = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Context and key are ignored, while the sample keeps both and verifies purchase signatures
     * with the key.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * No setup check here, while the sample throws IllegalStateException when setup is not done.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable (response 3)");
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /** No purchase flow ever waits for a result, so no result is ever handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!mSetupDone) throw new IabException("IAB helper is not set up.");
        return new Inventory();
    }

    /**
     * The listener is called at once on the calling thread, while the sample queries on a
     * background thread.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        Inventory inv = new Inventory();
        if (!mSetupDone) result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
        if (listener != null) listener.onQueryInventoryFinished(result, inv);
    }

    public void dispose() { mSetupDone = false; }
}
