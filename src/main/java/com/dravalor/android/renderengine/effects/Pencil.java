/*
 * Wraps a single pencil shader as a render effect. The constructor installs the shader.
 * updateEffectParameter copies the style, edge strength and edge size values from an effect
 * description into that shader, and setSource keeps the shader told of the input texture's size.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.PencilShader;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;

public class Pencil extends AbstractEffect
{	
	public Pencil(Context context, boolean external)
	{
		// The external flag is wrapped in a one-element array, because the shader constructors in
		// these effects take an array of flags.
		addShader(new PencilShader(context, new boolean[]{external}));
	}

	@Override
	public void create(Dimensions sourceDimensions, Dimensions targDimensions, String frameBufferPrefix) throws IOException
	{
		super.create(sourceDimensions, targDimensions,frameBufferPrefix);
	}

	@Override
	public void updateEffectParameter(IEffectDescription effect)
	{
		// Values are looked up by the PencilEffect constants, so a description must have been
		// built with those same descriptions or the lookup has nothing to match.
		getShader().get(0).updateParameter(effect.getEffectParameter(PencilEffect.PENCIL_PARAMETER_STYLE));
		getShader().get(0).updateParameter(effect.getEffectParameter(PencilEffect.PENCIL_PARAMETER_EDGE_STRENGTH));
		getShader().get(0).updateParameter(effect.getEffectParameter(PencilEffect.PENCIL_PARAMETER_EDGE_SIZE));
	}

	
	/**
	 * Each new source first goes to the base class, then the shader's dimensions are set from that
	 * texture's width and height.
	 */
	@Override
	public void setSource(int pass, ITexture source)
	{
		super.setSource(pass, source);
		Dimensions dim =  new Dimensions(source.getWidth(), source.getHeight());
		((PencilShader)getShader().get(0)).setDimensions(dim);
	}
}
