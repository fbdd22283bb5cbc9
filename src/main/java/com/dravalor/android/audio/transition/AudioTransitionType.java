/*
 * Lists the audio transition kinds, each bound to an ITransition class. Both get methods build a
 * new instance by reflection through that class's public constructor taking an
 * AudioTransitionType, passing the constant itself, so CROSSFADE yields an AudioTransition.
 */
package com.dravalor.android.audio.transition;

import android.content.Context;

import com.dravalor.android.videoengine.mixlist.entries.transitions.ITransitionType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;

import java.lang.reflect.Constructor;

public enum AudioTransitionType implements ITransitionType {
	/** Types */
	CROSSFADE(AudioTransition.class);
	
	/** Variables */
	private Class<? extends ITransition> _clazz;
	
	
	AudioTransitionType(Class<? extends ITransition> clazz) {
		_clazz = clazz;
	}
	
	
	/** {@inheritDoc} */
	@Override
	public ITransition get(Context context) {
		ITransition t = null;
		
		// Any reflection failure, such as a missing public constructor or an exception inside it,
		// is swallowed and null is returned; context is unused.
		try {
			Constructor<? extends ITransition> c = _clazz.getConstructor(AudioTransitionType.class);
			t = c.newInstance(this);
		} catch (Exception e) { }
		
		return t;
	}

	@Override
	public ITransition get(Context context, IIndicator indicator) {
		ITransition t = null;
		
		// The indicator is ignored, so this gives the same result as get(Context).
		try {
			Constructor<? extends ITransition> c = _clazz.getConstructor(AudioTransitionType.class);
			t = c.newInstance(this);
		} catch (Exception e) { }
		
		return t;
	}

	/** {@inheritDoc} */
	@Override
	public String getTypeName() {
		// Every constant reports the same type name, while getName gives the constant's own name,
		// such as "CROSSFADE".
		return "audio";
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return name();
	}
}
