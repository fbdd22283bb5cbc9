/*
 * Renders the Orton effect as three passes: two box blur passes, then an OrtonShader.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.OrtonShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Orton extends Abstract3PassWith2BoxBlurEffect {

	public Orton(Context mContext,	boolean isExternal) {
		
		// The blur box sizes come from the parameter descriptions' default values and are set only
		// here; updateEffectParameter does not change them.
		this.addShader(new BoxBlurShaderPass1(mContext, new boolean[]{isExternal}, OrtonEffect.ORTON_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue()));
		// The second blur pass is built with false as its flag, while the first uses isExternal.
		this.addShader(new BoxBlurShaderPass2(mContext, new boolean[]{false}, OrtonEffect.ORTON_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue()));
		
		// OrtonShader takes a two-entry flag array: isExternal, then false.
		this.addShader(new OrtonShader(mContext, new boolean[]{isExternal, false}));
	}

	@Override
	public void updateEffectParameter(IEffectDescription effectDescription) {
		// Index 2 is the OrtonShader, third in constructor order; only color mix and gamma are
		// pushed to it.
		this.getShader().get(2).updateParameter(effectDescription.getEffectParameter(OrtonEffect.ORTON_PARAMETER_COLOR_MIX));
		this.getShader().get(2).updateParameter(effectDescription.getEffectParameter(OrtonEffect.ORTON_PARAMETER_GAMMA));
	}

}
