/*
 * Drives the premium purchase from an Activity. It sets up one MXInAppBilling instance on demand
 * and shows a progress dialog while setup runs. It then starts the purchase through
 * PremiumLockManager.buyPremium, so the cached access state is updated. Billing callbacks are
 * re-posted to a Handler created with the helper, so dialog dismissal, toasts and the unlock
 * notice run on that Handler's looper thread. The Activity passes its activity results to
 * handleActivityResult and calls dispose when done; after dispose the billing field is null.
 */
package com.dravalor.android.moviedroid.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.dravalor.android.met.R;

public class PurchaseHelper
{
	private Activity _activity;
	private MXInAppBilling _billingService;
	/**
	 * Bound to the looper of the thread that constructs the helper; every billing callback is
	 * posted through it before touching the UI.
	 */
	private Handler _billingInitializedHandler = new Handler();
	/**
	 * Reused so that a new message replaces the text of the toast already shown instead of
	 * stacking toasts.
	 */
	private Toast _toast;
	
	public PurchaseHelper(Activity activity)
	{
		_activity = activity;
		_billingService = new MXInAppBilling(activity);
	}
	
	public final void startBillingProcess()
	{
		// An instance that is already set up skips the progress dialog and goes straight to the
		// purchase.
		if (_billingService.isSetUp())
		{
			purchaseFeature();
		}
		else
		{
			final ProgressDialog progressDialog = ProgressDialog.show(_activity,
					_activity.getString(R.string.billingInitializingTitle),
					_activity.getString(R.string.billingInitializingMessage));
			_billingService.setUp(_activity, new MXInAppBilling.SetupFinishedListener()
			{
				
				@Override
				public void onSetupFinished(final String errorMsg)
				{
					_billingInitializedHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							progressDialog.dismiss();
							// A setup failure only shows a toast, and no purchase is attempted.
							if (errorMsg != null)
							{
								showToast(_activity.getString(R.string.billingInitializingError) + " " + errorMsg);
							}
							else
							{
								purchaseFeature();
							}
						}
					});
				}
			});
		}
	}
	
	public void purchaseFeature()
	{
		// Ignores the request while another purchase flow is running, so repeated taps start at
		// most one flow.
		if (_billingService.isPurchaseInProgress() == false)
		{
			PremiumLockManager.buyPremium(_activity, _billingService, new MXInAppBilling.PurchaseListener()
			{
				@Override
				public void onPurchase()
				{
					_billingInitializedHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							showToast(R.string.billingPurchaseSuccessful);
							// The unlock is announced only when the Activity implements
							// OnPremiumUnlockedListener; otherwise only the toast appears.
							if (_activity instanceof OnPremiumUnlockedListener)
								((OnPremiumUnlockedListener) _activity).onPremiumUnlock();
						}
					});
				}
				
				@Override
				public void onError(final String errorMessage)
				{
					_billingInitializedHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (!errorMessage.contains("-1005")) // error code for "you cancelled the buy"
								showToast(_activity.getString(R.string.billingPurchaseError) + " " + errorMessage);
						}
					});
				}
				
				@Override
				public void onAlreadyPurchased()
				{
					_billingInitializedHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							showToast(R.string.billingAlreadyPurchased);
							if (_activity instanceof OnPremiumUnlockedListener)
								((OnPremiumUnlockedListener) _activity).onPremiumUnlock();
						}
					});
				}
			});
		}
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The field is null after dispose, and the result is then dropped.
		if (_billingService != null)
		{
			_billingService.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void dispose()
	{
		if (_billingService != null)
		{
			_billingService.dispose();
			_billingService = null;
		}
	}
	
	private void showToast(int stringId)
	{
		showToast(_activity.getString(stringId));
	}
	
	private void showToast(String text)
	{
		if (_toast == null)
			_toast = Toast.makeText(_activity, text, Toast.LENGTH_LONG);
		else
			_toast.setText(text);
		_toast.show();
	}
	
	/**
	 * LISTENER interface for premium unlocking
	 *
	 */
	public interface OnPremiumUnlockedListener
	{
		/**
		 * is called, when premium content was unlocked
		 */
		public void onPremiumUnlock();
	}
}
