/*
 * Applies the optimizations effect as one OptimizationsShader pass. It forwards six parameters
 * from the OptimizationsEffect description: gamma, contrast, saturation and color temperature
 * strength, then rotate angle and flip value.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.OptimizationsShader;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

public class Optimizations extends AbstractEffect {
	
	private Dimensions _rotatedDimensions = null;
	
	public Optimizations(Context mContext, boolean isExternal, FramebufferManager framebufferManager) {		
		this.addShader(new OptimizationsShader(mContext, new boolean[]{isExternal}));
	}

	@Override
	public void updateEffectParameter(IEffectDescription effectDescription) {
		// All six go to pass 0, the only shader the constructor adds, in the same order the
		// description registers them; the shader receives them one call at a time.
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_GAMMA_STRENGTH));
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_CONTRAST_STRENGTH));
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_SATURATION_STRENGTH));
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_COLORTEMP_STRENGTH));
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_ROTATE_ANGLE));
		this.getShader().get(0).updateParameter(effectDescription.getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_FLIP_VALUE));
	}

}
