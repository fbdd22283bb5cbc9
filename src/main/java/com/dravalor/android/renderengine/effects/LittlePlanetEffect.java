/*
 * Describes the little planet effect: its identifier and three Float parameters, Koeff, Melt and
 * Meltzone, which a private description class registers in that order. LittlePlanet reads these
 * same constants to feed its shader.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class LittlePlanetEffect extends AbstractIEffect {
	/**
	 * Koeff and Meltzone pass 100 as their integer argument while Melt passes 1; each of the three
	 * passes equal values in its last two arguments (0.5, 1.0 and 0.1).
	 */
	public static final EffectParameterDescription<Float> LITTLE_PLANET_PARAMETER_KOEFF = new EffectParameterDescription<Float>(
			EffectNumber.LITTLE_PLANET,
			Float.class,
			EffectParameter.LITTLE_PLANET_KOEFF,
			"Koeff",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			100,
			Float.valueOf(0.5f),
			Float.valueOf(0.5f));
	public static final EffectParameterDescription<Float> LITTLE_PLANET_PARAMETER_MELT = new EffectParameterDescription<Float>(
			EffectNumber.LITTLE_PLANET,
			Float.class,
			EffectParameter.LITTLE_PLANET_MELT,
			"Melt",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			1,
			Float.valueOf(1.0f),
			Float.valueOf(1.0f));
	public static final EffectParameterDescription<Float> LITTLE_PLANET_PARAMETER_MELTZONE = new EffectParameterDescription<Float>(
			EffectNumber.LITTLE_PLANET,
			Float.class,
			EffectParameter.LITTLE_PLANET_MELTZONE,
			"Meltzone",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			100,
			Float.valueOf(0.1f),
			Float.valueOf(0.1f));
	
	public EffectNumber getID() {
		return EffectNumber.LITTLE_PLANET;
	}
	
	public LittlePlanetEffect() {
		super(new LittlePlanetDescription());
	}
	
	private static final class LittlePlanetDescription extends AbstractEffectDescription {
		public LittlePlanetDescription() {
			// The 3 passed to the superclass equals the number of parameter descriptions added
			// below.
			super(3);
			addEffectParameterDescription(LITTLE_PLANET_PARAMETER_KOEFF);
			addEffectParameterDescription(LITTLE_PLANET_PARAMETER_MELT);
			addEffectParameterDescription(LITTLE_PLANET_PARAMETER_MELTZONE);
		}
	}
}
