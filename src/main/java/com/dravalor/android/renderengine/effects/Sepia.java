/*
 * Single-shader sepia effect whose gamma value is copied from an effect description into shader 0
 * on each update.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.SepiaShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Sepia extends AbstractEffect
{
	public Sepia(Context context, boolean external)
	{
		addShader(new SepiaShader(context, new boolean[]{external}));
	}
		
	@Override
	public void updateEffectParameter(IEffectDescription effect)
	{
		getShader().get(0).updateParameter(effect.getEffectParameter(SepiaEffect.SEPIA_PARAMETER_GAMMA));
	}
}
