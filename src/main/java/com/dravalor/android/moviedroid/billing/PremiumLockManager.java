/*
 * Decides which video effects and transitions stay usable without premium and whether premium is
 * unlocked, keeping the premium state in the default shared preferences. isPremiumUnlocked
 * combines a serial flag with the cached access state read by hasPremiumAccess.
 * isOnlineCheckNeeded compares a stored last-check counter with an app start counter, which allows
 * at most one online query per start. checkPremiumAccessOnline and buyPremium talk to
 * MXInAppBilling through callbacks and send every outcome through setProFeaturesBillingState. That
 * method stores the state, resets the interval count and records the current start count as the
 * last check. Listeners are optional and hear the result only from inside those callbacks.
 */
package com.dravalor.android.moviedroid.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.effects.video.VideoEffectType;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.utilities.NetworkUtils;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;

public class PremiumLockManager
{
	/**
	 * Works as a whitelist: every transition not in this array counts as locked, so adding one
	 * here makes it free for all users.
	 */
	private static VideoTransition[] UNLOCKED_TRANSITIONS = new VideoTransition[] { VideoTransition.COLOR, VideoTransition.ALPHA, VideoTransition.BLUR };
	/**
	 * Effects listed here are free. Membership is tested with equals, so entries from EffectNumber
	 * and VideoEffectType can sit side by side in one IEffectType array.
	 */
	private static IEffectType[] UNLOCKED_EFFECTS = {
		EffectNumber.LOMO,
		EffectNumber.KALEIDOSCOPE,
		EffectNumber.GAMMA,
		EffectNumber.CONTRAST,
		EffectNumber.ROTATE,
		VideoEffectType.VIMAPP_SIZE_POS
	};
	private static final String TAG = PremiumLockManager.class.getSimpleName();
	
	/**
	 * returns true, if a videoeffect is locked
	 * @param effectNumber
	 * @return
	 */
	public static boolean isLockedVideoEffect(IEffectType effectNumber)
	{
		// Linear scan of the whitelist. Any effect not found, including null, is reported as
		// locked.
		for (IEffectType fx : UNLOCKED_EFFECTS)
			if (fx.equals(effectNumber))
				return false;
		return true;
	}
	
	/**
	 * returns true, if a transition is locked
	 * @param transition
	 * @return
	 */
	public static boolean isLockedVideoTransition(VideoTransition transition)
	{
		// Same whitelist scan as for effects. A null transition matches nothing and is therefore
		// locked.
		for (VideoTransition unlocked : UNLOCKED_TRANSITIONS)
			if (unlocked.equals(transition))
				return false;
		return true;
	}
	
	/**
	 * returns true, if the system is unlocked<br>
	 * e.g. because the serial is used or the user bought the in app billing version
	 * @param context
	 * @return
	 */
	public static boolean isPremiumUnlocked(Context context)
	{
		// Short-circuits, so a registered serial skips reading the billing state. Only the cached
		// bought state unlocks; unbought and unchecked both leave premium locked.
		return isRegistered(context) || checkPremiumAccessOffline(context).equals(PremiumAccessState.bought);
	}
	
	/**
	 * returns true, if the app is registered with a serial number
	 * @param context
	 * @return
	 */
	public static boolean isRegistered(Context context)
	{
		// The flag defaults to false when the key has never been written.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_serial_registered", false);
	}
	
	/**
	 * returns true, if we need to ask google about our product
	 * @param context
	 * @return
	 */
	public static boolean isOnlineCheckNeeded(Context context)
	{
		// Stays false unless a branch below sets it. No internet, no com.android.vending package
		// or a cached unbought state all skip the online check.
		boolean result = false;
		if (NetworkUtils.hasInternetAccess(context) && PackageUtilities.isPackageInstalled(context, "com.android.vending"))
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Both counters default to 0, so with nothing stored lastCheck < appStartCount is
			// false. Example: start count 5 and last check 4 allow a check; storing any result
			// then sets the last check to 5, which blocks a second check during the same start.
			long appStartCount = prefs.getLong("preference_app_start_count", 0);
			long lastCheck = prefs.getLong("preference_billing_last_check", 0);
			// only check once per app start
			if (lastCheck < appStartCount)
			{
				// no we check how we answered last time
				PremiumAccessState accessState = checkPremiumAccessOffline(context);
				
				// Unbought falls through with result false, so a user once found not to have
				// bought is not queried again here.
				if (accessState.equals(PremiumAccessState.bought))
				{
					// we answered bought, so we want to recheck this once in a while
					int intervalReachedCount = prefs.getInt("preference_billing_interval_reached_count", 0);
					if (intervalReachedCount > Integer.MAX_VALUE)
					{
						result = true;
					}
					else if (intervalReachedCount > 0 || appStartCount % 1 == 0)
					{
						// count the reached interval and check online if possible
						SharedPreferences.Editor editor = prefs.edit();
						// The count is stored before the internet test, and
						// setProFeaturesBillingState resets it to 0 once a check or purchase
						// outcome is stored.
						editor.putInt("preference_billing_interval_reached_count", intervalReachedCount + 1);
						editor.commit();
						if (NetworkUtils.hasInternetAccess(context))
							result = true;
					}
				}
				else if (accessState.equals(PremiumAccessState.unchecked))
				{
					// this is the first check, so we check now online
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * checks online if only effects with premium access are allowed or not
	 * @param context
	 * @param listener
	 */
	public static void checkPremiumAccessOnline(final Context context, final OnProFeatureCheckListener listener)
	{
		// check if we can connect to google
		if (!NetworkUtils.hasInternetAccess(context))
		{
			// not connected to the internet
			setProFeaturesBillingState(context, PremiumAccessState.unchecked);
			// Unchecked has already been stored just above, so a cached bought answer is replaced
			// and isPremiumUnlocked turns false unless a serial is registered.
			if (listener != null)
				listener.onProFeatureChecked(PremiumAccessState.unchecked);
			Debug.w(TAG, "no internet for setting up inAppBilling");
		}
		else
		{
			// we can connect to google, so ask for your products
			final MXInAppBilling iabHelper = new MXInAppBilling(context);
			
			// The result reaches the listener only through these callbacks; this method itself
			// returns nothing.
			iabHelper.setUp(context, new MXInAppBilling.SetupFinishedListener()
			{
				@Override
				public void onSetupFinished(String errorMsg)
				{
					// A non-null errorMsg means setup failed; null means success, and the code
					// goes on to the purchase query.
					if (errorMsg != null)
					{
						// error
						setProFeaturesBillingState(context, PremiumAccessState.unchecked);
						if (listener != null)
							listener.onProFeatureChecked(PremiumAccessState.unchecked);
						iabHelper.dispose();
						Debug.w(TAG, "error setting up inAppBilling: " + errorMsg);
					}
					else
					{
						// Reached only after a successful setup. Both outcomes below store their
						// state before notifying the listener and then dispose the helper.
						iabHelper.checkPremium(context, new MXInAppBilling.PurchaseCheckListener()
						{
							
							@Override
							public void onError(String errorMessage)
							{
								// error
								setProFeaturesBillingState(context, PremiumAccessState.unchecked);
								if (listener != null)
									listener.onProFeatureChecked(PremiumAccessState.unchecked);
								Debug.w(TAG, "error checking purchase: " + errorMessage);
								iabHelper.dispose();
							}
							
							@Override
							public void onPurchaseChecked(boolean purchased)
							{
								// Maps the boolean answer onto the two online-checked states;
								// unchecked is kept for failures.
								PremiumAccessState bought = purchased ? PremiumAccessState.bought : PremiumAccessState.unbought;
								// everything fine
								setProFeaturesBillingState(context, bought);
								if (listener != null)
									listener.onProFeatureChecked(bought);
								Debug.i(TAG, "in app features purchased: " + purchased);
								iabHelper.dispose();
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * checks pro features without online check
	 * @param context
	 * @return
	 */
	public static PremiumAccessState checkPremiumAccessOffline(Context context)
	{
		// Reads only the cached preference, never the network.
		return hasPremiumAccess(context);
	}
	
	/**
	 * buys feature with MXInAppBilling
	 * @param activity
	 * @param inAppBilling
	 * @param listener
	 */
	protected static void buyPremium(final Activity activity,final  MXInAppBilling inAppBilling, final MXInAppBilling.PurchaseListener listener)
	{
		// Wraps the caller's listener so the stored state is updated before the caller hears the
		// outcome. PurchaseHelper calls this only once setup has succeeded.
		inAppBilling.buyPremium(activity, new MXInAppBilling.PurchaseListener()
		{
			
			@Override
			public void onPurchase()
			{
				setProFeaturesBillingState(activity, PremiumAccessState.bought);
				if (listener != null)
					listener.onPurchase();
			}
			
			@Override
			public void onError(String errorMessage)
			{
				// An error resets the cache to unchecked. isOnlineCheckNeeded can then ask for an
				// online check once the start counter moves past this start.
				setProFeaturesBillingState(activity, PremiumAccessState.unchecked);
				if (listener != null)
					listener.onError(errorMessage);
			}
			
			@Override
			public void onAlreadyPurchased()
			{
				// An earlier purchase counts as bought as well.
				setProFeaturesBillingState(activity, PremiumAccessState.bought);
				if (listener != null)
					listener.onAlreadyPurchased();
			}
		});
	}
	
	//##############################################################################################
	// --------------------------------------HELPER------------------------------------------------
	//##############################################################################################
	
	private static void setProFeaturesBillingState(Context context, PremiumAccessState accessState)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// All three keys go out in one commit, so state, interval count and last check stay
		// consistent. The last check copies the current start count, which keeps lastCheck <
		// appStartCount false for the rest of this start.
		SharedPreferences.Editor editor = prefs.edit();
		// edit pro state
		editor.putInt("preference_billing_premium_access", accessState.ordinal());
		// reset interval count
		editor.putInt("preference_billing_interval_reached_count", 0);
		// remember last check, to protect from checking twice per startup
		editor.putLong("preference_billing_last_check", prefs.getLong("preference_app_start_count", 0));
		editor.commit();
		Debug.i(TAG, "setProFeatureBillingState: " + accessState);
	}
	
	/**
	 * The state is stored as the enum ordinal, so reordering PremiumAccessState would change the
	 * meaning of saved values. Any unknown number falls back to unchecked.
	 */
	private static PremiumAccessState hasPremiumAccess(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key defaults to unchecked, the state that triggers a first online check.
		int defStateId = PremiumAccessState.unchecked.ordinal();
		int val = prefs.getInt("preference_billing_premium_access", defStateId);
		// return the same state, as we got it back from the settings
		if (val == PremiumAccessState.bought.ordinal())
			return PremiumAccessState.bought;
		else if (val == PremiumAccessState.unbought.ordinal())
			return PremiumAccessState.unbought;
		else
			return PremiumAccessState.unchecked;
	}

	/**
	 * ENUM for the different pro access states
	 *
	 */
	public enum PremiumAccessState
	{
		/** the state could not be checked yet */
		unchecked,
		/** we checked online, and the user did NOT buy pro content */
		unbought,
		/** we checked online, and the user bougth pro content */
		bought
	}
	
	//##############################################################################################
	// ----------------------------------------LISTENER--------------------------------------------
	//##############################################################################################
	
	/**
	 * LISTENER interface for pro access check
	 * 
	 */
	public interface OnProFeatureCheckListener
	{
		/**
		 * is called when billing in pro content was checked
		 * @param accessState - the checked pro access state
		 */
		public void onProFeatureChecked(PremiumAccessState accessState);
	}
}
