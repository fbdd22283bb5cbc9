/*
 * Applies the lomo effect with one LomoShader pass and forwards the three Lomo parameters to it.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.LomoShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Lomo extends AbstractEffect {

	public Lomo(Context mContext, boolean isExternal) {
		this.addShader(new LomoShader(mContext, new boolean[]{isExternal}));
	}

	@Override
	public void updateEffectParameter(IEffectDescription effectDescription) {
		// Index 0 is the only pass the constructor adds; on each update, color mix, vignette
		// distance and vignette blending distance are pushed in that order.
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(LomoEffect.LOMO_PARAMETER_COLOR_MIX));
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(LomoEffect.LOMO_PARAMETER_VIGNETTE_DISTANCE));
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(LomoEffect.LOMO_PARAMETER_VIGNETTE_BLENDING_DISTANCE));
	}

}
