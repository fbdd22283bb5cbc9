/*
 * Defines the saturation effect's one parameter description, strength, tagged SATURATION, and a
 * private description class that registers it. Saturation looks up the value through this
 * constant.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class SaturationEffect extends AbstractIEffect
{
	public static final EffectParameterDescription<Float> SATURATION_PARAMETER_STRENGTH = new EffectParameterDescription<Float>
							(EffectNumber.SATURATION, Float.class, EffectParameter.SATURATION_STRENGTH,
							"Strength", 0.0f, 1.0f, 200, 0.5f, 0.5f);
			

	public SaturationEffect() 
	{
		super(new SaturationDescription());
	}
	
	@Override
	public EffectNumber getID() {
		return EffectNumber.SATURATION;
	}
	
	private static final class SaturationDescription extends AbstractEffectDescription 
	{
		public SaturationDescription() {
			// One slot for the strength description added below.
			super(1);
			
			addEffectParameterDescription(SATURATION_PARAMETER_STRENGTH);
			
		}
	}	

}
