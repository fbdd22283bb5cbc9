/*
 * Renders the little planet effect as two shader passes: a DefaultShader, then a
 * LittlePlanetShader, both built with the same external-texture flag. Parameters from the
 * LittlePlanetEffect description go only to the LittlePlanetShader, which is found by type. The
 * last pass gets a square target whose side is the shorter side of the destination. setTarget
 * gives that shader the same square size, so its dimensions match the texture it draws into.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.DefaultShader;
import com.dravalor.android.renderengine.effects.shader.LittlePlanetShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.renderengine.ogles.textures.TextureHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.mxmath.CDblRect;

public class LittlePlanet extends AbstractEffect {
	
	public LittlePlanet(Context mContext, boolean isExternal, FramebufferManager framebufferManager) {
		this.addShader(new DefaultShader(mContext, new boolean[]{isExternal}));
		this.addShader(new LittlePlanetShader(mContext, new boolean[]{isExternal}));
	}
	
	@Override
	public void updateEffectParameter(IEffectDescription effectDescription) {
		// The shader is found by type, so its position in the pass list does not matter; if none
		// is present, nothing is updated.
		LittlePlanetShader littlePlanetShader = getLittlePlanetShader();
		if(littlePlanetShader != null) {
			littlePlanetShader.updateParameter(effectDescription.getEffectParameter(LittlePlanetEffect.LITTLE_PLANET_PARAMETER_KOEFF));
			littlePlanetShader.updateParameter(effectDescription.getEffectParameter(LittlePlanetEffect.LITTLE_PLANET_PARAMETER_MELT));
			littlePlanetShader.updateParameter(effectDescription.getEffectParameter(LittlePlanetEffect.LITTLE_PLANET_PARAMETER_MELTZONE));
		}
	}
	
	/**
	 * Returns the first LittlePlanetShader in pass order, or null when there is none.
	 */
	private LittlePlanetShader getLittlePlanetShader() {
		for (ShaderProgram sp : getShader()) {
			if(sp instanceof LittlePlanetShader) {
				return (LittlePlanetShader) sp;
			}
		}
		return null;
	}

	@Override
	public void setSource( int index, ITexture source ) {
		super.setSource(index, source);
	}
	
	@Override
	public int[] getViewport(int index, CDblRect src, CDblRect dst) {
		int[] viewport = super.getViewport(index, src, dst);
		return viewport;
	}

	// The last pass renders into a square target with the shorter side of the destination
	@Override
	public CDblRect calcTargetRect( int index, CDblRect src, CDblRect dst ) {
		// Only the last pass, index size()-1 (1 with the two passes added in the constructor),
		// gets a square rect; a 1920x1080 destination yields 0,0,1080,1080. Earlier passes reuse
		// the source rect unchanged.
		if(index == this.getShader().size() -1) {
			if (dst.Width() < dst.Height()) {
				return new CDblRect(0, 0, dst.Width(), dst.Width());
			} else {
				return new CDblRect(0, 0, dst.Height(), dst.Height());
			}
		}
		return src;
	}
	
	@Override
	public void setTarget( int index, ITexture target ) {
		super.setTarget(index, target);
		CDblRect textureRect = TextureHelper.getTextureRect(target);
		ShaderProgram currentPass = this.getShader().get(index);
		if(currentPass instanceof LittlePlanetShader) {
			// The int casts drop any fractional size, so a 720x1280 target sets dimensions
			// 720x720. Passes of other types get no dimensions here.
			if (textureRect.Width() < textureRect.Height()) {
				((LittlePlanetShader)currentPass).setDimensions((int) textureRect.Width(), (int)textureRect.Width());
			} else {
				((LittlePlanetShader)currentPass).setDimensions((int) textureRect.Height(), (int)textureRect.Height());
			}
		}
	}
}
