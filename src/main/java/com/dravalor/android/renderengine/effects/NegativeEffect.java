/*
 * Declares the negative effect's identifier and its single Float parameter, Color Mix, which a
 * private description class registers. Negative reads the same constant to update its shader.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class NegativeEffect extends AbstractIEffect {
	public static final EffectParameterDescription<Float> NEGATIVE_PARAMETER_COLOR_MIX = new EffectParameterDescription<Float>(
			EffectNumber.NEGATIVE,
			Float.class,
			EffectParameter.NEGATIVE_COLOR_MIX,
			"Color Mix",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			499,
			Float.valueOf(0.0f),
			Float.valueOf(0.0f));

	public EffectNumber getID() {
		return EffectNumber.NEGATIVE;
	}
	
	public NegativeEffect() {
		super(new NegativeDescription());
	}
	
	private static final class NegativeDescription extends AbstractEffectDescription {

		public NegativeDescription() {
			// The 1 equals the number of parameter descriptions added next.
			super(1);
			addEffectParameterDescription(NEGATIVE_PARAMETER_COLOR_MIX);
		}
		
	}
}
