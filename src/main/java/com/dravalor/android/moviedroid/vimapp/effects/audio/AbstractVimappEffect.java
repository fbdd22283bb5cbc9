/*
 * Base for effects that carry an IEffectType: the type given to the constructor is what getID
 * returns, and the effect description is passed on to AbstractIEffect.
 */
package com.dravalor.android.moviedroid.vimapp.effects.audio;

import com.dravalor.android.renderengine.effects.AbstractIEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;

/**
 * Simple implementation of ID methodes.
 *
 */
public abstract class AbstractVimappEffect extends AbstractIEffect {

	private IEffectType _type;
	
	public AbstractVimappEffect(IEffectType type,AbstractEffectDescription effectDescription) 
	{
		super(effectDescription);
		_type=type;
	}
	
	@Override
	public IEffectType getID() {
		return _type;
	}
}
