/*
 * Defines the thermal effect's one parameter description, colour offset, tagged THERMAL, and a
 * private description class that registers it. Thermal looks up the value through this constant.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class ThermalEffect extends AbstractIEffect
{

	public static final EffectParameterDescription<Float> THERMAL_PARAMETER_COLOR_OFFSET = new EffectParameterDescription<Float>
							(EffectNumber.THERMAL, Float.class, EffectParameter.THERMAL_COLOR_OFFSET,
							"Color Offset", 0.0f, 1.0f, 360, 0.0f, 0.0f);
			
	
	public ThermalEffect() 
	{
		super(new ThermalDescription());
	}
	
	@Override
	public EffectNumber getID() {
		return EffectNumber.THERMAL;
	}
	
	private static final class ThermalDescription extends AbstractEffectDescription 
	{
		public ThermalDescription() {
			// One slot for the colour offset description added below.
			super(1);
			
			addEffectParameterDescription(THERMAL_PARAMETER_COLOR_OFFSET);
			
		}
	}	

}
