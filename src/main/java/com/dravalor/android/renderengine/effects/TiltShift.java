/*
 * Runs the tilt-shift effect as three passes: two box-blur shaders at indices 0 and 1, then the
 * tilt-shift shader at index 2. All five tunable values go to the last shader, and the blur sizes
 * stay at the TiltShiftEffect defaults read at construction. setSource also gives the tilt-shift
 * shader a scale taken from the first pass's source texture.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.TiltShiftShader;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class TiltShift extends Abstract3PassWith2BoxBlurEffect
{

	public TiltShift(Context context, boolean external) 
	{
		// Only the first blur pass takes the caller's external flag, and the second is always
		// given false.
		addShader(new BoxBlurShaderPass1(context, new boolean[]{external}, TiltShiftEffect.TILT_SHIFT_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue()));
		addShader(new BoxBlurShaderPass2(context, new boolean[]{false}, TiltShiftEffect.TILT_SHIFT_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue()));
		// The final shader takes two flags: the caller's external flag first and false second,
		// while each blur pass takes one flag.
		addShader(new TiltShiftShader(context, new boolean[]{external, false}));
	}
	
	@Override
	public void updateEffectParameter(IEffectDescription effect)
	{
		// Every update goes to index 2, so the blur passes keep the sizes given in the
		// constructor.
		getShader().get(2).updateParameter(effect.getEffectParameter(TiltShiftEffect.TILT_SHIFT_PARAMETER_EFFECT_OFFSET));
		getShader().get(2).updateParameter(effect.getEffectParameter(TiltShiftEffect.TILT_SHIFT_PARAMETER_TOP_FOCUS_LEVEL));
		getShader().get(2).updateParameter(effect.getEffectParameter(TiltShiftEffect.TILT_SHIFT_PARAMETER_BOTTOM_FOCUS_LEVEL));
		getShader().get(2).updateParameter(effect.getEffectParameter(TiltShiftEffect.TILT_SHIFT_PARAMETER_TOP_FOCUS_FALL_OFF_RATE));
		getShader().get(2).updateParameter(effect.getEffectParameter(TiltShiftEffect.TILT_SHIFT_PARAMETER_BOTTOM_FOCUS_FALL_OFF_RATE));
	}

	
	@Override
	public void setSource(int pass, ITexture source)
	{
		super.setSource(pass, source);
		// Only pass 0's source supplies the scale, so the value comes from the texture entering
		// the chain and not from the sources of later passes.
		if (pass == 0)
		{
			// Elements 0 and 5 are the diagonal x and y entries of a 4x4 column-major OpenGL
			// matrix, so setScale receives the texture's horizontal and vertical scale.
			float[] textureTranslation = source.getTextureTranslationMatrix();
			((TiltShiftShader)getShader().get(2)).setScale(textureTranslation[0], textureTranslation[5]);
		}
	}
}
