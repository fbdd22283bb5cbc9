/*
 * Hosts the premium purchase screen, which lays out a purchase dialog fragment, passes activity
 * results on to it, and closes either from the home button or once premium is unlocked. In
 * onCreate it takes a dismiss listener from StaticReference under key 1012. In onDestroy it calls
 * that listener and releases the key, so the caller hears when the screen goes away, however it
 * ended. Start and stop are reported to MXTracker.
 */
package com.dravalor.moviedroid;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PurchaseHelper;
import com.dravalor.android.moviedroid.gui.dialogs.PurchaseDialogFragment;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.StaticReference;

public class PurchaseScreenActivity extends ActionBarActivity implements PurchaseHelper.OnPremiumUnlockedListener
{
    public static final String TAG = PurchaseScreenActivity.class.getSimpleName();

    DialogInterface.OnDismissListener onDismissListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // While this screen is in front, the hardware volume keys change the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_purchase);
        final ActionBar actionBar = getActionBar();
        // Html.fromHtml turns the markup into a styled span, so the word Premium shows bold and
        // coloured in the title.
        actionBar.setTitle(Html.fromHtml("Movie Edit Touch <b><font color=#FFC000>Premium</font></b>"));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Listener handed over by the caller under the key 1012
        onDismissListener = (DialogInterface.OnDismissListener) StaticReference.get(1012);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The fragment is found by its layout id. If it is missing, the result is dropped without
        // a log line, and super is never called either way.
        PurchaseDialogFragment purchaseFragment = (PurchaseDialogFragment) getFragmentManager().findFragmentById(R.id.fragment_purchase_dialog);
        if (purchaseFragment != null)
        {
            purchaseFragment.onActivityResult(requestCode, resultCode, data);
            Debug.i(TAG, "purchase dialog - onActivityResult");
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        MXTracker.trackActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MXTracker.trackActivityStop(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (onDismissListener != null)
        {
            // The listener gets null in place of a dialog, so it must not use its argument. The
            // key is released only when a listener was found.
            onDismissListener.onDismiss(null);
            StaticReference.release(1012);
        }
    }

    @Override
    public void onPremiumUnlock()
    {
        // Result code 2012 goes back to the starting activity before the screen closes.
        setResult(2012);
        finish();
    }
}
