/*
 * Single-shader saturation effect whose strength value is copied from an effect description into
 * shader 0 on each update.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.SaturationShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Saturation extends AbstractEffect
{
	public Saturation(Context context, boolean external)
	{
		addShader(new SaturationShader(context, new boolean[]{external}));
	}
		
	@Override
	public void updateEffectParameter(IEffectDescription effect)
	{
		getShader().get(0).updateParameter(effect.getEffectParameter(SaturationEffect.SATURATION_PARAMETER_STRENGTH));
	}
}
