/*
 * Extends a mix sample with a duration, expressed as a Time, that can be set and read.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

public interface IDurationSample extends IMXSample
{
	void setDuration(Time duration);
	
	Time getDuration();
}
