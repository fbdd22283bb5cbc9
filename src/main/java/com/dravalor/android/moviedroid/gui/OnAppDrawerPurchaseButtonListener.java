/*
 * Shows a purchase dialog through the supplied FragmentManager each time the attached view is
 * clicked.
 */
package com.dravalor.android.moviedroid.gui;

import android.app.FragmentManager;
import android.view.View;

import com.dravalor.android.moviedroid.gui.dialogs.PurchaseDialogFragment;

public class OnAppDrawerPurchaseButtonListener implements View.OnClickListener
{
  /**
   * The dialog instance is static, so one fragment is shared by every listener of this class.
   */
  private static PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment();
  private FragmentManager _fm;

  public OnAppDrawerPurchaseButtonListener(FragmentManager fm){
    super();
    _fm = fm;
  }

  @Override
  public void onClick(View v)
  {
    purchaseDialogFragment.show(_fm, "PurchaseDialogFragment");
  }
}
