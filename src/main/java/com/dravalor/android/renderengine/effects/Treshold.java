package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.effects.shader.TresholdShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

/**
 * An extension of the abstract effect class which makes specific configurations
 * about the treshold effect.
 */
public class Treshold extends AbstractEffect {
	// - PUBLIC -------------------------------------------------------------------------------------
	/**
	 * Constructor uses the given context for loading shader resources.
     * @param c The context which is used by the effect
     * @param externalUsage specifies if effect uses timeline textures from the outside
     */
	public Treshold(final Context c, final boolean externalUsage) {
		// This is the only shader added here, so updateEffectParameter can always reach it at
		// index 0.
		addShader(new TresholdShader(c, new boolean[]{externalUsage}));
	}
	
	@Override
	public void updateEffectParameter(final IEffectDescription description) {
		// Index 0 is the TresholdShader added in the constructor.
		final ShaderProgram shader = getShader().get(0);
		// Only the color mix parameter is forwarded; the description carries no other treshold
		// parameter.
		shader.updateParameter(description.getEffectParameter(TresholdEffect.TRESHOLD_PARAMETER_COLOR_MIX));
	}
}
