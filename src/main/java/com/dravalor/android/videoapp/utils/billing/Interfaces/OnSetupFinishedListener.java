/*
 * Single-method callback that receives a result string once setup completes.
 */
package com.dravalor.android.videoapp.utils.billing.Interfaces;

public interface OnSetupFinishedListener
{

	public abstract void onSetupFinished(String result);

}
