/*
 * Declares the posterize effect's three parameter descriptions, all tagged POSTERIZE, and a public
 * description class that registers them. Posterize's constructor also reads the two box-size
 * defaults directly to size its blur passes, so changing a default here changes both the starting
 * value and the blur.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class PosterizeEffect extends AbstractIEffect
{
	/**
	 * Uses the shared BOX_BLUR_PASS1_BOX_SIZE parameter id, scoped to this effect by
	 * EffectNumber.POSTERIZE.
	 */
	public static final EffectParameterDescription<Float> POSTERIZE_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE = new EffectParameterDescription<Float>
							(EffectNumber.POSTERIZE, Float.class, EffectParameter.BOX_BLUR_PASS1_BOX_SIZE,
							"X Parameter Box Size", 0.0f, 1.0f, 100, 0.065f, 0.065f);
	
	public static final EffectParameterDescription<Float> POSTERIZE_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE = new EffectParameterDescription<Float>
							(EffectNumber.POSTERIZE, Float.class, EffectParameter.BOX_BLUR_PASS2_BOX_SIZE,
							"Y Parameter Box Size", 0.0f, 1.0f, 100, 0.065f, 0.065f);
	
	public static final EffectParameterDescription<Float> POSTERIZE_PARAMETER_COLOR_COUNT = new EffectParameterDescription<Float>
							(EffectNumber.POSTERIZE, Float.class, EffectParameter.POSTERIZE_COLOR_COUNT,
							"Color Count", 0.0f, 1.0f, 127, 0.3f, 0.3f);
	
	
	public PosterizeEffect() 
	{
		super(new PosterizeDescription());
	}
	
	@Override
	public EffectNumber getID() {
		return EffectNumber.POSTERIZE;
	}
	
	/**
	 * This class is public, unlike the private description classes of the other effects here, so
	 * it can be created outside PosterizeEffect.
	 */
	public static final class PosterizeDescription extends AbstractEffectDescription 
	{
		public PosterizeDescription() {
			// Three slots for the three descriptions added below, in pass order: pass-1 box size,
			// pass-2 box size, colour count.
			super(3);
			
			addEffectParameterDescription(POSTERIZE_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE);
			addEffectParameterDescription(POSTERIZE_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE);
			addEffectParameterDescription(POSTERIZE_PARAMETER_COLOR_COUNT);
		}
	}	

}
