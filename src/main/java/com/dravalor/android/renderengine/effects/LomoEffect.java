/*
 * Defines the lomo effect's identifier and its three Float parameters, all keyed to
 * EffectNumber.LOMO: color mix, vignette distance and vignette blending distance. The constructor
 * registers them with an anonymous EffectDescription, and Lomo reads the same constants when
 * updating its shader.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class LomoEffect extends AbstractIEffect {
	/**
	 * Color mix passes 1199 as its integer argument, unlike the 100 of the two vignette
	 * parameters.
	 */
	public static final EffectParameterDescription<Float> LOMO_PARAMETER_COLOR_MIX = new EffectParameterDescription<Float>(
			EffectNumber.LOMO,
			Float.class,
			EffectParameter.LOMO_COLOR_MIX,
			"Color Mix",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			1199,
			Float.valueOf(0.0f),
			Float.valueOf(0.0f));
	public static final EffectParameterDescription<Float> LOMO_PARAMETER_VIGNETTE_DISTANCE = new EffectParameterDescription<Float>(
			EffectNumber.LOMO,
			Float.class,
			EffectParameter.LOMO_VIGNETTE_DISTANCE,
			"Vignette Distance",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			100,
			Float.valueOf(0.31f),
			Float.valueOf(0.31f));
	public static final EffectParameterDescription<Float> LOMO_PARAMETER_VIGNETTE_BLENDING_DISTANCE = new EffectParameterDescription<Float>(
			EffectNumber.LOMO,
			Float.class,
			EffectParameter.LOMO_VIGNETTE_BLENDING_DISTANCE,
			"Vignette Blending Distance",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			100,
			Float.valueOf(0.1f),
			Float.valueOf(0.1f));
	
	public EffectNumber getID() {
		return EffectNumber.LOMO;
	}
	
	public LomoEffect() {
		// The instance initializer adds the parameters after EffectDescription(3) has run; 3
		// equals the number added.
		super(new EffectDescription(3){
			{
				addEffectParameterDescription(LOMO_PARAMETER_COLOR_MIX);
				addEffectParameterDescription(LOMO_PARAMETER_VIGNETTE_DISTANCE);
				addEffectParameterDescription(LOMO_PARAMETER_VIGNETTE_BLENDING_DISTANCE);
			}
		});
	}
}
