/*
 * Builds a two-pass box blur from a first- and a second-pass shader, each created with the default
 * box size from its BoxBlurEffect description.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class BoxBlur extends AbstractBlurEffect {
	/**
	 * 
	 * @param context
	 * @param isVideo
	 */
	public BoxBlur(final Context context, final boolean isVideo) {
		addShader(new BoxBlurShaderPass1(context, new boolean[] { isVideo }, BoxBlurEffect.BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue().floatValue()));
		// Only the first pass receives isVideo; the second pass is always constructed with false.
		addShader(new BoxBlurShaderPass2(context, new boolean[] { false }, BoxBlurEffect.BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue().floatValue()));
	}

	/**
	 * Does nothing, so changes in the effect description reach neither pass's box size through
	 * this method.
	 */
	@Override
	public void updateEffectParameter(final IEffectDescription currentEffectDescription) {

	}

}
