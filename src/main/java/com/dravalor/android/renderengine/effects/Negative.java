/*
 * Applies the negative effect with one NegativeShader pass, built with the given external-texture
 * flag.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.NegativeShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Negative extends AbstractEffect {

	public Negative(Context mContext, boolean isExternal) {
		
		this.addShader(new NegativeShader(mContext, new boolean[]{isExternal}));
	}

	@Override
	public void updateEffectParameter(IEffectDescription effectDescription) {
		// The color mix parameter is the only value forwarded, and it goes to pass 0, the shader
		// added in the constructor.
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(NegativeEffect.NEGATIVE_PARAMETER_COLOR_MIX));
	}

}
