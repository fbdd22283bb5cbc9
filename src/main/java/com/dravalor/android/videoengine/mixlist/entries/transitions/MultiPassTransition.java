/*
 * Cross-fades two clips into one full-size target, then box-blurs that mix at a reduced size and
 * blends the blur back over it. Passes 0 and 1 draw each source into target 0 with alphas that sum
 * to 1. Passes 2 and 3 blur horizontally into target 1, then vertically into target 2. Pass 4
 * draws target 2 over target 0 with an alpha from a separate CURVE indicator. create needs
 * _dimensions set and must precede frameInit, which uses the reduced size.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.HDREffect;
import com.dravalor.android.renderengine.effects.shader.AlphaBlendingShader;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;
import com.dravalor.android.videoengine.tools.Dimensions;

public class MultiPassTransition extends AbstractVideoTransition {

	private static final int BLUR_SIZE = 256;
	/**
	 * Weights only the pass 4 blend; _indicator drives the cross-fade.
	 */
	private IIndicator _extraIndicator = null;
	private Dimensions _newBlurDimensions = null;
	private AlphaBlendingShader _alphaShader;
	private BoxBlurShaderPass1 _boxXShader;
	private BoxBlurShaderPass2 _boxYShader;

	public MultiPassTransition(Context context) {
		this(context, Indicator.LINEAR.get());
	}

	public MultiPassTransition(Context context, IIndicator indicator) {
		super(context, indicator, 3, 2);
		_extraIndicator = Indicator.CURVE.get();
		_alphaShader = new AlphaBlendingShader(_context, 0);
		_boxXShader = new BoxBlurShaderPass1(_context, new boolean[] { false }, HDREffect.HDR_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue().floatValue());
		_boxYShader = new BoxBlurShaderPass2(_context, new boolean[] { false }, HDREffect.HDR_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue().floatValue());
	}

	@Override
	public VideoTransition getID() {
		return null;
	}

	@Override
	public void create() {
		if (_alphaShader != null) {
			_alphaShader.create();
		}
		if (_boxXShader != null) {
			_boxXShader.create();
		}
		if (_boxYShader != null) {
			_boxYShader.create();
		}
		// The longer side becomes BLUR_SIZE with the aspect kept, so 1280x720 gives 256x144 and a
		// factor of 5 on both axes.
		if (_dimensions.getWidth() > _dimensions.getHeight()) {
			float ratio = (float) _dimensions.getWidth() / _dimensions.getHeight();
			_newBlurDimensions = new Dimensions(BLUR_SIZE, (int) (BLUR_SIZE / ratio));
		} else {
			float ratio = (float) _dimensions.getHeight() / _dimensions.getWidth();
			_newBlurDimensions = new Dimensions((int) (BLUR_SIZE / ratio), BLUR_SIZE);
		}
		_boxXShader.setDimension(_dimensions.getWidth(), (float) _dimensions.getWidth() / _newBlurDimensions.getWidth());
		_boxYShader.setDimension(_dimensions.getHeight(), (float) _dimensions.getHeight() / _newBlurDimensions.getHeight());
	}
	
	@Override
	public void frameInit() {
		_targets[0] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
		_targets[1] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
		_targets[2] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
	}

	@Override
	public int getPassCount() {
		return 5;
	}

	@Override
	public Dimensions getSourceDimensions(int pass) {
		// Passes 0 and 1 read sources 0 and 1; passes 2, 3 and 4 read targets 0, 1 and 2, matching
		// setupTextures.
		return (pass < 2) 
				? new Dimensions(_sources[pass].getWidth(), _sources[pass].getHeight())
				: new Dimensions(_targets[pass - 2].getWidth(), _targets[pass - 2].getHeight());
	}

	@Override
	public ShaderProgram getShaderProgram(int pass) {
		float value = (_indicator == null) ? _value.getValue() : _indicator.indicate(_value.getValue());
		float extraValue = (_extraIndicator == null) ? _value.getValue() : _extraIndicator.indicate(_value.getValue());
		if (pass == 0) {
			// The fade happens only between value 0.33 and about 0.663. Below it, pass 0 stays at
			// 1 and pass 1 at 0, and above it the reverse; at 0.5 the alphas are 0.49 and 0.51.
			_alphaShader.setValue(Math.max(Math.min(1, 1 - (value - 0.33f) * 3), 0));
			return _alphaShader;
		} else if (pass == 1) {
			_alphaShader.setValue(Math.max(Math.min(1, (value - 0.33f) * 3), 0));
			return _alphaShader;
		} else if (pass == 2) {
			return _boxXShader;
		} else if (pass == 3) {
			return _boxYShader;
		}
		_alphaShader.setValue(extraValue);
		return _alphaShader;
	}	
	
	@Override
	public void setupTextures(int pass, Mesh mesh) {
		if (pass == 0) {
			_target = _targets[0];
			_target.bindAsTarget();
			clearCurrentTarget();
			mesh.addTexture(_sources[0]);
		} else if (pass == 1) {
			// Target 0 is not cleared here, so source 1 blends over source 0 drawn in pass 0.
			_target = _targets[0];
			_target.bindAsTarget();
			mesh.addTexture(_sources[1]);
		} else if (pass == 2) {
			_target = _targets[1];
			_target.bindAsTarget();
			clearCurrentTarget();
			mesh.addTexture(_targets[0]);
		} else if (pass == 3) {
			_target = _targets[2];
			_target.bindAsTarget();
			clearCurrentTarget();
			mesh.addTexture(_targets[1]);
		} else if (pass == 4) {
			// Again no clear: the blurred image is blended over the cross-fade still held in
			// target 0, weighted by extraValue.
			_target = _targets[0];
			_target.bindAsTarget();
			mesh.addTexture(_targets[2]);
		}
	}
}
