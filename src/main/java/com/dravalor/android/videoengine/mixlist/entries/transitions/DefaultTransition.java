/*
 * Provides a transition with no shader and no time span. The setters ignore their input, and both
 * getters build a new zero Time on each call, so this transition always reports length zero at
 * position zero, whatever was set.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class DefaultTransition extends AbstractVideoTransition {

	public DefaultTransition(Context context, IIndicator indicator) {
		super(context, indicator);
	}
	
	public DefaultTransition(Context context) {
		this(context, Indicator.LINEAR.get());
	}

	@Override
	public VideoTransition getID() {
		return VideoTransition.DEFAULT;
	}
	
	@Override
	public void create() {
		/* no create needed */
	}

	@Override
	public void setPosition(Time position) { /* do nothing */ }

	@Override
	public void setLength(Time length) { /* do nothing */ }

	@Override
	public Time getLength() {
		return new Time(0L);
	}

	@Override
	public Time getPosition() {
		return new Time(0L);
	}
}
