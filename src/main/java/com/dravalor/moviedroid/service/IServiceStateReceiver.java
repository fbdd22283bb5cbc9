package com.dravalor.moviedroid.service;

import android.os.Bundle;

/**
 * Interface to use with {@link EncoderServiceResultReceiver}. Any function implemented can show changes in render process.
 */
public interface IServiceStateReceiver {

	/**
	 * Function to be implemented to get any changes in renderprocess from {@link EncoderService}  
	 * @param resultCode code identifying the change
	 * @param resultData data belonging to the change
	 */
	abstract void onReceiveResult(int resultCode, Bundle resultData);

}
