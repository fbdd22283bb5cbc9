/*
 * Lists the audio effect types, each bound to the effect class it creates. IDs are the constants'
 * ordinals, and every type reports the type name audio.
 */
package com.dravalor.android.moviedroid.vimapp.effects.audio;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;

/**
 * Collection of all registered effects
 *
 */
public enum AudioEffectType implements IEffectType
{
	VOLUME_LEVEL(VolumeEffect.class),;

	private Class<? extends IEffect> _clazz;

	private AudioEffectType(final Class<? extends IEffect> effectClass) 
	{
		_clazz = effectClass;
	}

	@Override
	public IEffect createEffectModel() throws InstantiationException, IllegalAccessException {
		// Creates the effect through the class's public no-argument constructor, which
		// VolumeEffect provides; reflection errors propagate as the declared exceptions.
		return _clazz != null ? _clazz.newInstance() : null; 
	}
	
	@Override
	public int getID() 
	{
		return ordinal();
	}

	@Override
	public String getTypeName() {
		return "audio";
	}

	@Override
	public String getName() {
		return name();
	}
}
