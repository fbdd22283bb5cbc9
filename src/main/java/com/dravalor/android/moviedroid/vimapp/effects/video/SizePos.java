/*
 * Size-and-position render effect that draws with a DefaultShader and turns the size/pos
 * parameters into a 4x4 transformation matrix. updateEffectParameter hands the description to a
 * SizePosEffectCalculator. Both getTransformationMatrix and needRendering read the description
 * last passed there.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import android.content.Context;
import android.opengl.Matrix;

import com.dravalor.android.renderengine.effects.AbstractEffect;
import com.dravalor.android.renderengine.effects.ITransformationEffectEngine;
import com.dravalor.android.renderengine.effects.shader.DefaultShader;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.moviedroid.vimapp.handler.SizePosEffectHandler;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.Ratio;

/**
 * SizePos Effekt um Bildgroesse und Position du bestimmen
 */
public class SizePos extends AbstractEffect implements ITransformationEffectEngine
{
	private static final String TAG = SizePos.class.getSimpleName();
	
	private final SizePosEffectCalculator _sizePosCalculator = new SizePosEffectCalculator();
	
	public SizePos(final Context context, final boolean externTextureTarget) { 
		// The one-element flag array tells the shader whether its texture target is external.
		addShader(new DefaultShader(context, new boolean[]{externTextureTarget}));
	}

	@Override
	public void updateEffectParameter(final IEffectDescription effectDescription) 
	{
		_sizePosCalculator.setEffectDescription(effectDescription);
	}
	
	@Override
	public float[] getTransformationMatrix(final CDblRect contentRect, final Ratio outputRatio, final CDblRect arrangedRect, final Ratio arrangedRatio) 
	{
		// Starts from a copy so that the shared identity matrix is never altered.
		float[] transformMat = GLESHelper.IDENTITY_MATRIX.clone();
		
		// position
		float[] posTrans = _sizePosCalculator.getTransformationValues(contentRect, outputRatio, arrangedRect, arrangedRatio);
		// Each Matrix call multiplies on the right, so the result is translate times scale times
		// rotate: a vertex is rotated about z first, then scaled, then moved.
		Matrix.translateM(transformMat, 0, posTrans[0], posTrans[1], 0);
		// scale
		float[] sizeScale = _sizePosCalculator.getScaleValues(contentRect, outputRatio, arrangedRect, arrangedRatio);
		// A z factor of 0 collapses every vertex onto the z=0 plane.
		Matrix.scaleM(transformMat, 0, sizeScale[0], sizeScale[1], 0);
		// rotate
		float[] preprocessRotation = _sizePosCalculator.getPreprocessRotationValues(); 
		Matrix.rotateM(transformMat, 0, preprocessRotation[0], 0, 0, 1);
		
		return transformMat;
	}
	
	@Override
	public boolean needRendering()
	{
		IEffectDescription effectDescription = _sizePosCalculator.getEffectDescription();
		// Rendering is skipped when the handler judges the current parameters to be the default
		// size and position.
		final boolean needRendering = !SizePosEffectHandler.isDefaultSizePosEffect(effectDescription);
		return needRendering;
	}
}
