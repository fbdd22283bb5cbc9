/*
 * Forwards the encoder service's result codes and data, on the handler's thread, to whichever
 * receiver is set at the moment of delivery.
 */
package com.dravalor.moviedroid.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries the state and progress that {@link EncoderService} sends to the {@link IServiceStateReceiver}
 * set last. Results arriving while no receiver is set are dropped.
 */
public class EncoderServiceResultReceiver extends ResultReceiver {

	private IServiceStateReceiver _receiver;

	/**
	 * @param handler results are delivered on this handler's thread
	 */
	public EncoderServiceResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(IServiceStateReceiver receiver) {
		_receiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Read once into a local, so the receiver that passed the null check is the one that gets
		// called.
		IServiceStateReceiver receiver = _receiver;
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}
}
