/*
 * Declares the pencil effect's three parameter descriptions as shared constants, gives the effect
 * the PENCIL identity and provides a description object that registers those same constants.
 * Pencil.updateEffectParameter looks values up through these constants, so they are the keys that
 * tie stored values to shader parameters.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class PencilEffect extends AbstractIEffect
{
	/**
	 * All three descriptions carry EffectNumber.PENCIL and a distinct EffectParameter id, which
	 * keeps their values apart within one description.
	 */
	public static final EffectParameterDescription<Float> PENCIL_PARAMETER_STYLE = new EffectParameterDescription<Float>
							(EffectNumber.PENCIL, Float.class, EffectParameter.PENCIL_STYLE,
							"Sytle", 0.0f, 1.0f, 3, 0.0f, 0.0f);
	
	public static final EffectParameterDescription<Float> PENCIL_PARAMETER_EDGE_STRENGTH = new EffectParameterDescription<Float>
							(EffectNumber.PENCIL, Float.class, EffectParameter.PENCIL_EDGE_STRENGTH,
							"Edge strength", 0.0f, 1.0f, 100, 0.3f, 0.3f);
	
	public static final EffectParameterDescription<Float> PENCIL_PARAMETER_EDGE_SIZE = new EffectParameterDescription<Float>
							(EffectNumber.PENCIL, Float.class, EffectParameter.PENCIL_EDGE_SIZE,
							"Edge size", 0.0f, 1.0f, 100, 0.3f, 0.3f);
	
	public PencilEffect() 
	{
		super(new PencilDescription());
	}
	
	@Override
	public EffectNumber getID() {
		return EffectNumber.PENCIL;
	}
	
	/**
	 * Because this class is private, a pencil description can only be built through PencilEffect's
	 * constructor.
	 */
	private static final class PencilDescription extends AbstractEffectDescription 
	{
		public PencilDescription() {
			// The 3 passed to the base matches the three descriptions added below, in the order
			// style, edge strength, edge size.
			super(3);
			addEffectParameterDescription(PENCIL_PARAMETER_STYLE);
			addEffectParameterDescription(PENCIL_PARAMETER_EDGE_STRENGTH);
			addEffectParameterDescription(PENCIL_PARAMETER_EDGE_SIZE);

		}
	}	

}
