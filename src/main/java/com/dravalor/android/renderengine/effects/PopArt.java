/*
 * Single-shader pop-art effect whose one tunable value, the colour mix, is copied from an effect
 * description into shader 0 on each update.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.PopArtShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class PopArt extends AbstractEffect
{
	public PopArt(Context context, boolean external)
	{
		addShader(new PopArtShader(context, new boolean[]{external}));
	}
		
	@Override
	public void updateEffectParameter(IEffectDescription effect)
	{
		getShader().get(0).updateParameter(effect.getEffectParameter(PopArtEffect.POP_ART_PARAMETER_COLOR_MIX));
	}
}
