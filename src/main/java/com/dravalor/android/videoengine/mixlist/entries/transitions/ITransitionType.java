/*
 * Describes a kind of transition: it can build an ITransition from a Context, optionally with an
 * IIndicator, and reports a type name and a name.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;

public interface ITransitionType {

	public ITransition get(Context context);
	
	public ITransition get(Context context, IIndicator indi);
	
	public String getTypeName();
	
	public String getName();

}
