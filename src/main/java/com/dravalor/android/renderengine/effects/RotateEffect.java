/*
 * Defines the rotate effect's single angle parameter description, tagged ROTATE, and the private
 * description class that registers it. Rotate reads the angle through this constant.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class RotateEffect extends AbstractIEffect
{

	public static final EffectParameterDescription<Float> ROTATE_PARAMETER_ANGLE = new EffectParameterDescription<Float>
							(EffectNumber.ROTATE, Float.class, EffectParameter.ROTATE_ANGLE,
							"Rotate Angle", 0.0f, 1.0f, 3, 0.0f, 0.0f);
			
	
	
	public RotateEffect() 
	{
		super(new RotateDescription());
	}
	
	@Override
	public EffectNumber getID() {
		return EffectNumber.ROTATE;
	}
	
	private static final class RotateDescription extends AbstractEffectDescription 
	{
		public RotateDescription() {
			// One slot for the angle description added below.
			super(1);
			
			addEffectParameterDescription(ROTATE_PARAMETER_ANGLE);
			
		}
	}	

}
