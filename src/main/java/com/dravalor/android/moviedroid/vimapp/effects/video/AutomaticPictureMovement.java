/*
 * Render-engine effect built on a FramebufferManager; its destroy, frameInit and
 * updateEffectParameter hooks do nothing, and it reports no target dimensions.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import com.dravalor.android.renderengine.effects.AbstractEffect;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

/**
 * TODO Automatische Bildbewegungen wie sie in einer Diashow nuetzlich sind
 */
public class AutomaticPictureMovement extends AbstractEffect 
{
	public AutomaticPictureMovement(final FramebufferManager manager) {
		super(manager);
	}

	@Override
	public void destroy() 
	{

	}

	@Override
	public void frameInit() 
	{
		
	}

	@Override
	public Dimensions getEffectTargetDimensions() 
	{
		// Callers receive null here rather than a Dimensions object.
		return null;
	}

	@Override
	public void updateEffectParameter(final IEffectDescription effectDescription) 
	{
		
	}
}
