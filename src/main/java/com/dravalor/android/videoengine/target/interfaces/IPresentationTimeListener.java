/*
 * Callback interface that receives a presentation Time through its single setter.
 */
package com.dravalor.android.videoengine.target.interfaces;

import com.dravalor.android.videoengine.data.Time;

public interface IPresentationTimeListener {
	
	void setPresentationTime(Time presentationTime);

}
