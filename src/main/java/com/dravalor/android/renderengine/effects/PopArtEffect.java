/*
 * Defines the pop-art effect's one parameter description, colour mix, and a private description
 * class that registers it. Both the parameter and getID are tagged with EffectNumber.QUAD_SCREEN.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class PopArtEffect extends AbstractIEffect
{
	public static final EffectParameterDescription<Float> POP_ART_PARAMETER_COLOR_MIX = new EffectParameterDescription<Float>
							(EffectNumber.QUAD_SCREEN, Float.class, EffectParameter.POP_ART_COLOR_MIX,
							"Color Mix", 0.0f, 1.0f, 255, 0.5f, 0.5f);
	
	
	public PopArtEffect() 
	{
		super(new PopArtDescription());
	}
	
	@Override
	public EffectNumber getID() {
		return EffectNumber.QUAD_SCREEN;
	}
	
	private static final class PopArtDescription extends AbstractEffectDescription 
	{
		public PopArtDescription() {
			// One parameter slot, filled by the single addEffectParameterDescription call below.
			super(1);
			
			addEffectParameterDescription(POP_ART_PARAMETER_COLOR_MIX);
		}
	}	

}
