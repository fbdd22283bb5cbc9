/*
 * Callback interface with three outcomes: success, an error string, or an already-purchased case.
 */
package com.dravalor.android.videoapp.utils.billing.Interfaces;

public interface OnPurchaseListener
{

	public abstract void onPurchase();

	public abstract void onError(String err);

	public abstract void onAlreadyPurchased();
}
