/*
 * Declares the kaleidoscope effect's identifier and its single Float parameter, Pieces, which is
 * added to the effect's description each time an instance is built.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class KaleidoscopeEffect extends AbstractIEffect {
	public static final EffectParameterDescription<Float> KALEIDOSCOPE_PARAMETER_PIECES = new EffectParameterDescription<Float>(
			EffectNumber.KALEIDOSCOPE,
			Float.class,
			EffectParameter.KALEIDOSCOPE_PIECES,
			"Pieces",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			10,
			Float.valueOf(0.5f),
			Float.valueOf(0.0f));
	
	public EffectNumber getID() {
		return EffectNumber.KALEIDOSCOPE;
	}
	
	public KaleidoscopeEffect() {
		// The anonymous EffectDescription subclass adds the parameter in an instance initializer,
		// which runs after the EffectDescription(1) constructor; the 1 equals the number of
		// parameters added.
		super(new EffectDescription(1){
			{
				addEffectParameterDescription(KALEIDOSCOPE_PARAMETER_PIECES);
			}
		});
	}
}
