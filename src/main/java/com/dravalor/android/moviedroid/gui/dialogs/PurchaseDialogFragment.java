/*
 * Shows the premium offer, either as a dialog through show() or embedded in a screen, with a buy
 * button and a serial-unlock button. The PurchaseHelper is created once the activity exists,
 * receives the activity results that the host forwards, and is disposed of when the fragment is
 * destroyed. The dismiss listener passed to show() is only set there, so a fragment recreated by
 * the system has none.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PurchaseHelper;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.SystemUtilities;

/**
 * Offers premium: the purchase through PurchaseHelper and the unlock with a serial through
 * UnlockDialogFragment. Shown as a dialog (tablets, the drawer) or embedded in
 * PurchaseScreenActivity; the host passes its activity results on to it.
 */
public class PurchaseDialogFragment extends DialogFragment
{
  public static final String TAG = "PurchaseDialogFragment";

  private PurchaseHelper                    _purchaseHelper;
  private DialogInterface.OnDismissListener _onDismissListener;

  public static PurchaseDialogFragment show(Activity activity, DialogInterface.OnDismissListener onDismissListener)
  {
    PurchaseDialogFragment fragment = new PurchaseDialogFragment();
    fragment._onDismissListener = onDismissListener;
    fragment.show(activity.getFragmentManager(), TAG);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    MXTracker.trackScreen(getClass().getName());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // getDialog() exists only when the fragment is shown as a dialog, so the title is set only
    // then.
    if (getShowsDialog())
      getDialog().setTitle(R.string.dialog_purchase_title);
    View view = inflater.inflate(R.layout.dialog_purchase, container, false);
    // the price is not shown where the drawer offers only the unlock (Intel CPUs)
    if (SystemUtilities.isIntelCPU())
      view.findViewById(R.id.dialog_purchase_price).setVisibility(View.GONE);
    view.findViewById(R.id.dialog_purchase_button_buy).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The helper is created in onActivityCreated, after the view exists.
        _purchaseHelper.startBillingProcess();
      }
    });
    view.findViewById(R.id.dialog_purchase_button_serial).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        UnlockDialogFragment.show(getActivity());
      }
    });
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Created only once, so a repeated onActivityCreated keeps the same billing session.
    if (_purchaseHelper == null)
      _purchaseHelper = new PurchaseHelper(getActivity());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The billing flow's result arrives here only if the host activity forwards it.
    if (_purchaseHelper != null)
      _purchaseHelper.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    super.onDismiss(dialog);
    if (_onDismissListener != null)
      _onDismissListener.onDismiss(dialog);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (_purchaseHelper != null)
    {
      // Nulled after dispose so a late activity result is ignored instead of reaching a disposed
      // helper.
      _purchaseHelper.dispose();
      _purchaseHelper = null;
    }
  }
}
