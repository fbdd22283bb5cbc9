/*
 * Declares the Orton effect's identifier and four Float parameters: box sizes for the two blur
 * passes, color mix and gamma. A private description class registers them in that order. Orton
 * uses the box size defaults at construction and pushes color mix and gamma on each update.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class OrtonEffect extends AbstractIEffect {
	/**
	 * Both box size parameters pass 100 and values of 0.12, and differ only in identifier and
	 * label.
	 */
	public static final EffectParameterDescription<Float> ORTON_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE = new EffectParameterDescription<Float>(
			EffectNumber.ORTON,
			Float.class,
			EffectParameter.BOX_BLUR_PASS1_BOX_SIZE,
			"X Parameter Box Size",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			100,
			Float.valueOf(0.12f),
			Float.valueOf(0.12f));
	public static final EffectParameterDescription<Float> ORTON_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE = new EffectParameterDescription<Float>(
			EffectNumber.ORTON,
			Float.class,
			EffectParameter.BOX_BLUR_PASS2_BOX_SIZE,
			"Y Parameter Box Size",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			100,
			Float.valueOf(0.12f),
			Float.valueOf(0.12f));
	/**
	 * Color mix passes 99 as its integer argument where the other three pass 100.
	 */
	public static final EffectParameterDescription<Float> ORTON_PARAMETER_COLOR_MIX = new EffectParameterDescription<Float>(
			EffectNumber.ORTON,
			Float.class,
			EffectParameter.ORTON_COLOR_MIX,
			"Color Mix",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			99,
			Float.valueOf(0.0f),
			Float.valueOf(0.0f));
	public static final EffectParameterDescription<Float> ORTON_PARAMETER_GAMMA = new EffectParameterDescription<Float>(
			EffectNumber.ORTON,
			Float.class,
			EffectParameter.ORTON_GAMMA,
			"Gamma",
			Float.valueOf(0.0f),
			Float.valueOf(1.0f), 
			100,
			Float.valueOf(0.75f),
			Float.valueOf(0.75f));
	
	public EffectNumber getID() {
		return EffectNumber.ORTON;
	}
	
	public OrtonEffect() {
		super(new OrtonDescription());
	}
	
	private static final class OrtonDescription extends AbstractEffectDescription {
		public OrtonDescription() {
			// The 4 equals the number of parameter descriptions added below.
			super(4);
			addEffectParameterDescription(ORTON_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE);
			addEffectParameterDescription(ORTON_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE);
			addEffectParameterDescription(ORTON_PARAMETER_COLOR_MIX);
			addEffectParameterDescription(ORTON_PARAMETER_GAMMA);	
		}
	}
	
}
