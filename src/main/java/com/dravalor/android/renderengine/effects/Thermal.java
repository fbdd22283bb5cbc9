/*
 * Single-shader thermal effect whose colour offset is copied from an effect description into
 * shader 0 on each update.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.ThermalShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Thermal extends AbstractEffect
{
	public Thermal(Context context, boolean external)
	{
		addShader(new ThermalShader(context, new boolean[]{external}));
	}
		
	@Override
	public void updateEffectParameter(IEffectDescription effect)
	{
		getShader().get(0).updateParameter(effect.getEffectParameter(ThermalEffect.THERMAL_PARAMETER_COLOR_OFFSET));
	}
}
