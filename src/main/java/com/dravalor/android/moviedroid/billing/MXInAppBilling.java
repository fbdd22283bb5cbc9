/*
 * Wraps the IabHelper billing helper for a single "premium" item. setUp connects to the store,
 * checkPremium asks the inventory whether the item is owned, and buyPremium starts the purchase
 * flow. Before touching the helper, each of these three runs the same local check: the Play Store
 * package must be installed and the device must have internet access. If the check fails, the
 * listener gets the message at once. Otherwise the helper's asynchronous callbacks report results
 * through the nested listener interfaces, and the inherited setup and async flags are exposed
 * through isSetUp and isPurchaseInProgress.
 */
package com.dravalor.android.moviedroid.billing;

import android.app.Activity;
import android.content.Context;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.NetworkUtils;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.moviedroid.application.MovieDroidApplication;

public class MXInAppBilling extends IabHelper {
	
	private static final String ERROR_NOT_INTERNET_CONNECTION = "No internet connection";
	private static final String ERROR_GOOGLE_PLAY_NOT_INSTALLED = "Google Play Store not installed";

	public static final int BILLING_PURCHASED_CHECK_INVENTORY = 1;
	public static final int BILLING_PURCHASED_CHECK_BUY = 2;
	public static final int BILLING_SETUP_FINISHED = 3;
	/**
	 * Request code passed to launchPurchaseFlow; the purchase activity's result comes back under
	 * this code.
	 */
	public static final int BILLING_PREMIUM_INTENT_REQUESTCODE = 10001;
	
	private static final String TAG = MXInAppBilling.class.getSimpleName();
	
	public interface PurchaseListener{
		public void onAlreadyPurchased();
		public void onPurchase();
		public void onError(String e);
	}
	
	public interface PurchaseCheckListener{
		public void onPurchaseChecked(boolean hasPurchased);
		public void onError(String e);
	}
	
	public interface SetupFinishedListener{
		/**
		 * 
		 * @param error null if no error occurred else error text
		 */
		public void onSetupFinished(String error);
	}

	
	public MXInAppBilling(Context context) {
		super(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// Helper debug logging is on for any build where isRelease is false.
		enableDebugLogging(!MovieDroidApplication.isRelease());
	}
	
	/**
	 * Do basic checking
	 * @param context
	 * @return error message
	 */
	private String doBasicConnectionCheck(Context context){
		String error = null;
		if(!PackageUtilities.isPackageInstalled(context, "com.android.vending")){
			error = ERROR_GOOGLE_PLAY_NOT_INSTALLED;
		}
		else if(!NetworkUtils.hasInternetAccess(context)){
			error = ERROR_NOT_INTERNET_CONNECTION;
		}
		return error;
	}
	
	/**
	 * sets up connection to google play inventory.
	 * @param context
	 * @param listener
	 */
	public void setUp(Context context, final SetupFinishedListener listener){
		String error = doBasicConnectionCheck(context);
		
		// When the local check fails, the helper's setup is never started and the listener gets
		// the error message.
		if(error != null)
			listener.onSetupFinished(error);
		else{
			Debug.d(TAG, "Starting setup.");
			startSetup(new OnIabSetupFinishedListener() {
				
				@Override
				public void onIabSetupFinished(IabResult result) {
					Debug.d(TAG, "Setup finished.");
					String errorMsg = null;
					if(!result.isSuccess()) {
						 complain("Problem setting up in-app billing: " + result);
						 // errorMsg stays null on success, which matches the SetupFinishedListener
						 // contract of null meaning no error.
						 errorMsg = result.getMessage();
					}
					if(listener != null){
						listener.onSetupFinished(errorMsg);
					}
					
					Debug.d(TAG, "Setup successful");
				}
			});		
		}
	}
	
    /**
     * Logs the message at error level, then hands the same text to alert.
     */
    void complain(String message) {
        Debug.e(TAG, "Purchase Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
    }
	
	protected void buyPremium(Activity activity, final PurchaseListener listener){
		String error = doBasicConnectionCheck(activity);
		if(error != null){
			listener.onError(error);
		}
		else{
			// The "premium" id here must match the one checked in checkPremium; otherwise a
			// completed purchase would not show up as owned.
			launchPurchaseFlow(activity, "premium", BILLING_PREMIUM_INTENT_REQUESTCODE, 
		            new OnIabPurchaseFinishedListener() {
				
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			        Debug.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			        if (result.isFailure()) {
			            complain("Error purchasing: " + result);
			            if(listener != null){
			            	// An item-already-owned response is reported through
			            	// onAlreadyPurchased instead of onError, so callers can treat it as
			            	// owned.
			            	if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED){
			            		listener.onAlreadyPurchased();
			            	}
			            	else{
			            		listener.onError(result.getMessage());
			            	}
			            }
			            return;
			        }
			        
			        if(listener != null){
			        	listener.onPurchase();
			        }

			        Debug.d(TAG, "Purchase successful.");						
				}
			});
		}
	}
	
	/**
	 * Returns the inherited async flag of the helper.
	 */
	public boolean isPurchaseInProgress(){
		return mAsyncInProgress;
	}
	
	protected void checkPremium(Context context, final PurchaseCheckListener listener){
		String error = doBasicConnectionCheck(context);
		if(error != null){
			listener.onError(error);
		}
		else{
			queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					Debug.d(TAG, "Query inventory finished.");
					// On failure the listener gets only the error message. On success it gets
					// whether the inventory holds "premium".
					if (result.isFailure()) {
						complain("Failed to query inventory: " + result);
						if(listener != null){
							listener.onError(result.getMessage());
						}
						return;
					}
					Debug.d(TAG, "Query inventory was successful. -> result for premium = " + inventory.hasPurchase("premium"));

					if(listener != null){
						listener.onPurchaseChecked(inventory.hasPurchase("premium"));
					}
					Debug.d(TAG, "Initial inventory query finished; enabling main UI.");
					return;
				}
			});
		}
	}
	
    /**
     * Only logs the outcome of a consumption; a failed consumption also goes through complain.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
        new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Debug.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (!result.isSuccess()) {
                complain("Error while consuming: " + result);
            }
            Debug.d(TAG, "End consumption flow.");
        }
    };

	/**
	 * Returns the inherited flag for whether the helper's setup is done.
	 */
	public boolean isSetUp() {
		return mSetupDone;
	}
}
