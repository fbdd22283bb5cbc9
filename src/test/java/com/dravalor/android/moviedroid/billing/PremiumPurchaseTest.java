/*
 * Drives the premium purchase flow from two entry points and checks that a refused purchase
 * unlocks nothing. One test clicks the drawer's first row, follows the start-for-result into the
 * purchase screen and presses buy. It then closes that screen and hands a cancelled result back to
 * the drawer, which must still offer the purchase. The other test reaches the same screen from a
 * locked font overlay in the editor, and the overlay must still be visible afterwards. Each
 * activity step is followed by idling the main looper, so that posted callbacks have run before
 * anything is asserted.
 */
package com.dravalor.android.moviedroid.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.appdrawer.ITEMTYPE;
import com.dravalor.android.moviedroid.gui.appdrawer.ProjectDrawerEntry;
import com.dravalor.moviedroid.AppDrawerActivity;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.PurchaseScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Buying premium through the billing stand-in, which answers unpaid: everything stays locked. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

	/**
	 * Runs before each test and registers a package with the store's name in the shadow package
	 * manager, so the app finds it installed.
	 */
	@Before
	public void storeInstalled() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
	}

	@Test
	public void purchaseFromTheDrawerEndsUnpaid() {
		ActivityController<AppDrawerActivity> drawerController = Robolectric.buildActivity(AppDrawerActivity.class).setup();
		AppDrawerActivity drawer = drawerController.get();
		ListView list = (ListView) drawer.findViewById(R.id.appdrawer_listview);
		// Builds and clicks the adapter's first row, which the final assertion shows to be the
		// PURCHASE entry.
		list.getAdapter().getView(0, null, list).performClick();
		ShadowActivity.IntentForResult started = shadowOf(drawer).getNextStartedActivityForResult();
		assertEquals(PurchaseScreenActivity.class.getName(), started.intent.getComponent().getClassName());
		// The drawer is paused and stopped, as it would be while the purchase screen covers it.
		drawerController.pause().stop();

		ActivityController<PurchaseScreenActivity> screenController = Robolectric.buildActivity(PurchaseScreenActivity.class, started.intent).setup();
		PurchaseScreenActivity screen = screenController.get();
		screen.findViewById(R.id.dialog_purchase_button_buy).performClick();
		// Idling lets the billing answer posted after the click reach the screen before its toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast is the purchase-error string, a space, and the message that comes with the
		// billing answer.
		assertEquals(screen.getString(R.string.billingPurchaseError) + " Billing unavailable (response 3)", ShadowToast.getTextOfLatestToast());
		assertFalse(PremiumLockManager.isPremiumUnlocked(screen));
		// After a failed purchase the screen stays open, so the user can try again.
		assertFalse(screen.isFinishing());

		screenController.pause().stop().destroy();
		// Returns RESULT_CANCELED for the recorded intent, as the system would once the purchase
		// screen has been destroyed.
		shadowOf(drawer).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// Restarting and resuming the drawer makes it rebuild its state. The lock is still in
		// place, so the purchase button and the PURCHASE row must still be there.
		drawerController.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.isPurchaseButtonShown());
		assertEquals(ITEMTYPE.PURCHASE, ((ProjectDrawerEntry) list.getAdapter().getItem(0)).getType());
	}

	@Test
	public void lockedFeatureOpensThePurchaseScreenAndStaysLocked() {
		MainActivityTabs editor = Robolectric.buildActivity(MainActivityTabs.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every start-for-result queued while the editor was set up. After this, the next
		// poll returns only the one started by the font overlay click.
		while (shadowOf(editor).getNextStartedActivityForResult() != null)
			;
		editor.findViewById(R.id.tab_title_promo_overlay_font).performClick();
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(PurchaseScreenActivity.class.getName(), started.intent.getComponent().getClassName());

		ActivityController<PurchaseScreenActivity> screenController = Robolectric.buildActivity(PurchaseScreenActivity.class, started.intent).setup();
		screenController.get().findViewById(R.id.dialog_purchase_button_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screenController.pause().stop().destroy();
		shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(PremiumLockManager.isPremiumUnlocked(editor));
		// The promo overlay is still VISIBLE, which shows the font feature stayed locked after the
		// cancelled purchase.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tab_title_promo_overlay_font).getVisibility());
	}
}
