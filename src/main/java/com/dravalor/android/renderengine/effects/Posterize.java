/*
 * Builds a three-pass posterize chain: two box-blur shaders at indices 0 and 1, then the posterize
 * shader at index 2.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.PosterizeShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Posterize extends Abstract3PassWith2BoxBlurEffect
{	
	public Posterize(Context context, boolean external)
	{
		// Only the first pass takes the caller's external flag, and the later passes are always
		// given false. Blur sizes are taken once from the description defaults.
		addShader(new BoxBlurShaderPass1(context, new boolean[]{external}, PosterizeEffect.POSTERIZE_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue()));
		addShader(new BoxBlurShaderPass2(context, new boolean[]{false}, PosterizeEffect.POSTERIZE_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue()));
		addShader(new PosterizeShader(context, new boolean[]{false}));
	}	

	@Override
	public void updateEffectParameter(IEffectDescription effect)
	{
		// Only the colour count reaches a shader, the one at index 2. The two box sizes are not
		// updated here, so the blur keeps its construction-time defaults.
		getShader().get(2).updateParameter(effect.getEffectParameter(PosterizeEffect.POSTERIZE_PARAMETER_COLOR_COUNT));
	}
	
}
