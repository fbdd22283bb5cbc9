/*
 * Declares the optimizations effect's identifier and six Float parameters keyed to
 * EffectNumber.OPTIMIZATIONS. The four strengths (gamma, contrast, saturation, color temperature)
 * share the integer argument 200 and trailing values of 0.5. Rotate angle and flip value pass 3
 * with trailing values of 0. A private description class registers all six in declaration order,
 * and Optimizations forwards the same constants to its shader.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class OptimizationsEffect extends AbstractIEffect {
	public static final EffectParameterDescription<Float> OPTIMIZATIONS_GAMMA_STRENGTH = new EffectParameterDescription<Float>(
			EffectNumber.OPTIMIZATIONS,
			Float.class,
			EffectParameter.GAMMA_STRENGTH,
			"Gamma Strength",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			200,
			Float.valueOf(0.5f),
			Float.valueOf(0.5f));
	/**
	 * Contrast, like the other three strengths, differs from gamma only in its identifier and
	 * label.
	 */
	public static final EffectParameterDescription<Float> OPTIMIZATIONS_CONTRAST_STRENGTH = new EffectParameterDescription<Float>(
			EffectNumber.OPTIMIZATIONS,
			Float.class,
			EffectParameter.CONTRAST_STRENGTH,
			"Contrast Strength",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			200,
			Float.valueOf(0.5f),
			Float.valueOf(0.5f));
	public static final EffectParameterDescription<Float> OPTIMIZATIONS_SATURATION_STRENGTH = new EffectParameterDescription<Float>(
			EffectNumber.OPTIMIZATIONS,
			Float.class,
			EffectParameter.SATURATION_STRENGTH,
			"Saturation Strength",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			200,
			Float.valueOf(0.5f),
			Float.valueOf(0.5f));
	public static final EffectParameterDescription<Float> OPTIMIZATIONS_COLORTEMP_STRENGTH = new EffectParameterDescription<Float>(
			EffectNumber.OPTIMIZATIONS,
			Float.class,
			EffectParameter.COLOR_TEMP_STRENGTH,
			"Color Temperature Strength",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			200,
			Float.valueOf(0.5f),
			Float.valueOf(0.5f));
	/**
	 * Rotate angle and flip value share all arguments apart from their identifier and label.
	 */
	public static final EffectParameterDescription<Float> OPTIMIZATIONS_ROTATE_ANGLE = new EffectParameterDescription<Float>(
			EffectNumber.OPTIMIZATIONS,
			Float.class,
			EffectParameter.ROTATE_ANGLE,
			"Rotate Angle",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			3,
			Float.valueOf(0.0f),
			Float.valueOf(0.0f));
	public static final EffectParameterDescription<Float> OPTIMIZATIONS_FLIP_VALUE = new EffectParameterDescription<Float>(
			EffectNumber.OPTIMIZATIONS,
			Float.class,
			EffectParameter.FLIP_VALUE,
			"Flip Value",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f),
			3,
			Float.valueOf(0.0f),
			Float.valueOf(0.0f));
	
	public EffectNumber getID() {
		return EffectNumber.OPTIMIZATIONS;
	}
	
	public OptimizationsEffect() {
		super(new OpimizationsDescription());
	}
	
	private static final class OpimizationsDescription extends AbstractEffectDescription {
		public OpimizationsDescription() {
			// The 6 equals the number of parameter descriptions added below, and the order of
			// these calls sets the registration order.
			super(6);
			addEffectParameterDescription(OPTIMIZATIONS_GAMMA_STRENGTH);
			addEffectParameterDescription(OPTIMIZATIONS_CONTRAST_STRENGTH);
			addEffectParameterDescription(OPTIMIZATIONS_SATURATION_STRENGTH);
			addEffectParameterDescription(OPTIMIZATIONS_COLORTEMP_STRENGTH);
			addEffectParameterDescription(OPTIMIZATIONS_ROTATE_ANGLE);
			addEffectParameterDescription(OPTIMIZATIONS_FLIP_VALUE);
		}
	}
}
