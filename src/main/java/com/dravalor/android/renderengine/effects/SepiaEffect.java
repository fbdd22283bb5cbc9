/*
 * Defines the sepia effect's one parameter description, gamma, tagged SEPIA, and a private
 * description class that registers it. Sepia looks up the value through this constant.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class SepiaEffect extends AbstractIEffect
{
	public static final EffectParameterDescription<Float> SEPIA_PARAMETER_GAMMA = new EffectParameterDescription<Float>
							(EffectNumber.SEPIA, Float.class, EffectParameter.SEPIA_GAMMA,
							"Gamma", 0.0f, 1.0f, 400, 0.5f, 0.5f);
			

	public SepiaEffect() 
	{
		super(new SepiaDescription());
	}
	
	@Override
	public EffectNumber getID() {
		return EffectNumber.SEPIA;
	}
	
	private static final class SepiaDescription extends AbstractEffectDescription 
	{
		public SepiaDescription() {
			// One slot for the gamma description added below.
			super(1);
			
			addEffectParameterDescription(SEPIA_PARAMETER_GAMMA);
		}
	}		
}
