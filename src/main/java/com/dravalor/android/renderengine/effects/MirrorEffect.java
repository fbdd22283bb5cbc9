/*
 * Declares the mirror effect's identifier and its one Float parameter, Mirror Type, which is
 * registered through an anonymous EffectDescription each time an instance is built.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class MirrorEffect extends AbstractIEffect {
	/**
	 * The integer argument here is 3, and both trailing values are 0.
	 */
	public static final EffectParameterDescription<Float> MIRROR_PARAMETER_TYPE = new EffectParameterDescription<Float>(
			EffectNumber.MIRROR, 
			Float.class,
			EffectParameter.MIRROR_TYPE,
			"Mirror Type", 
			Float.valueOf(0.f), 
			Float.valueOf(1.f),
			3, Float.valueOf(0.f), Float.valueOf(0.f));
	
	public EffectNumber getID() {
		return EffectNumber.MIRROR;
	}
	
	public MirrorEffect() {
		super(new EffectDescription(1){
			{
				addEffectParameterDescription(MIRROR_PARAMETER_TYPE);
			}
		});
	}

}
