/*
 * Applies the mirror effect with a single MirrorShader pass, built with the given external-texture
 * flag.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.MirrorShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Mirror extends AbstractEffect {

	public Mirror(Context mContext, boolean isExternal) {
		
		this.addShader(new MirrorShader(mContext, new boolean[]{isExternal}));
	}

	@Override
	public void updateEffectParameter(IEffectDescription effectDescription) {
		// Pass 0 is the only shader, and the mirror type is the only parameter forwarded to it.
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(MirrorEffect.MIRROR_PARAMETER_TYPE));
	}

}
