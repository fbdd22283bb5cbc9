/*
 * Rotates its input with one shader and picks between two framebuffer targets by angle. frameInit
 * must run before setupTextures and getEffectTargetDimensions. It allocates one target matching
 * the region of interest, used for angles 0 and 180, and a second target with the inverted aspect
 * ratio for every other angle, and it records that second size. setupTextures then binds the
 * matching target, and getEffectTargetDimensions reports the same choice.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.OptimizationsShader;
import com.dravalor.android.renderengine.effects.shader.RotateShader;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;

public class Rotate extends AbstractEffect
{
	/**
	 * Size of the second target. It stays null until frameInit runs.
	 */
	private Dimensions _rotatedDimensions = null;
	
	public Rotate(Context context, boolean external, FramebufferManager framebufferManager)
	{
		// frameInit needs this manager to allocate both targets.
		super(framebufferManager);
		addShader(new RotateShader(context, new boolean[]{external}));
	}
		
	@Override
	public void create(Dimensions sourceDimensions, Dimensions targDimensions, String frameBufferPrefix) throws IOException
	{
		// The region dimensions are handed to the shader after the base create has received the
		// source and target sizes.
		super.create(sourceDimensions, targDimensions,frameBufferPrefix);
		((RotateShader)getShader().get(0)).setDimension(getROIDimensions());
	}
		
	@Override
	public void updateEffectParameter(IEffectDescription effect)
	{
		getShader().get(0).updateParameter(effect.getEffectParameter(RotateEffect.ROTATE_PARAMETER_ANGLE));
	}
	
	@Override
	public void setupTextures(int pass, ITexture texture, Mesh mesh)
	{		
		// Set the source texture and target depending on the rotate angle
		if (_source == null)
		{
			// Only the first texture is kept and reference-counted. Later calls leave _source
			// unchanged but still add their texture to the mesh.
			_source = texture;
			_source.addRef();
		}
				
		float angle = ((RotateShader)getShader().get(0)).getRotateParamterValue();
		// This is an exact float comparison: only values of exactly 0 or 180 select the first
		// target, and any other value uses the second.
		if (angle == 0 || angle == 180)
		{
			_target = _targets[0];
		}
		else
		{
			_target = _targets[1];
		}
		
		_target.bindAsTarget();		
		mesh.addTexture(texture);
	}

	@Override
	public void frameInit()
	{
		Dimensions dimensions = getROIDimensions();
		
		_targets[0] = _framebufferManager.getFramebufferTexture(dimensions.getWidth(), dimensions.getHeight());
		// Keeps the height and scales the width by height/width, which inverts the aspect ratio.
		// For a 1920x1080 region, (int)(1080 * 0.5625) = 607, so the second target is 607 by 1080.
		int newHeight = (int) (dimensions.getHeight() * ((float)dimensions.getHeight() / dimensions.getWidth()));
		_targets[1] = _framebufferManager.getFramebufferTexture(newHeight, dimensions.getHeight());
		_rotatedDimensions = new Dimensions(newHeight, dimensions.getHeight()); 
	}

	@Override
	public void destroy()
	{
	}

	@Override
	public Dimensions getEffectTargetDimensions()
	{
		// Reads the angle from the same shader and applies the same 0/180 test as setupTextures,
		// so the reported size matches the bound target.
		float angle = ((OptimizationsShader)getShader().get(0)).getRotateParamterValue();
		if (angle == 0 || angle == 180)
		{
			return getROIDimensions();
		}		
		return _rotatedDimensions;
	}
}
