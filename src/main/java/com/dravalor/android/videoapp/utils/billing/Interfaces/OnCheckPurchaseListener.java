/*
 * Callback interface with two outcomes: a boolean result via onSucess, or an error string.
 */
package com.dravalor.android.videoapp.utils.billing.Interfaces;

public interface OnCheckPurchaseListener
{

	public abstract void onSucess(boolean purchased);

	public abstract void onError(String err);

}
