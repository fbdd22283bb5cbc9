/*
 * Blends two clips in six passes. Passes 0 and 1 draw each source into its own full-size target.
 * Pass 2 slides one over the other, passes 3 and 4 box-blur that result horizontally then
 * vertically at a reduced size, and pass 5 mixes the sharp slide with the blur. create needs
 * _dimensions set and must run before frameInit, which takes six targets from _framebufferManager.
 * getSourceDimensions, getShaderProgram and setupTextures then agree per pass on inputs, shader
 * and output.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.HDREffect;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.HorizontalMixShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.effects.shader.SlideInTransitionShader;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;
import com.dravalor.android.videoengine.tools.Dimensions;

public class HorizontalBlurTransition extends AbstractVideoTransition {

	private static final int BLUR_SIZE = 256;
	/**
	 * Filled by create from _dimensions and null before that, so frameInit fails if it runs first.
	 */
	private Dimensions _newBlurDimensions = null;
	private SlideInTransitionShader _slideShader;
	private BoxBlurShaderPass1 _boxXShader;
	private BoxBlurShaderPass2 _boxYShader;
	private HorizontalMixShader _horizShader;
	
	public HorizontalBlurTransition(Context context) {
		this(context, Indicator.LINEAR.get());
	}

	public HorizontalBlurTransition(Context context, IIndicator indicator) {
		super(context, indicator, 6, 2);
		_slideShader = new SlideInTransitionShader(_context, new boolean[] { false });
		_boxXShader = new BoxBlurShaderPass1(_context, new boolean[] { false }, HDREffect.HDR_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue().floatValue());
		_boxYShader = new BoxBlurShaderPass2(_context, new boolean[] { false }, HDREffect.HDR_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue().floatValue());
		_horizShader = new HorizontalMixShader(_context, new boolean[] { false });
	}

	@Override
	public ITransitionType getID() {
		return VideoTransition.HORBL;
	}

	@Override
	public void create() {
		if (_slideShader != null) {
			_slideShader.create();
		}
		if (_boxXShader != null) {
			_boxXShader.create();
		}
		if (_boxYShader != null) {
			_boxYShader.create();
		}
		if (_horizShader != null) {
			_horizShader.create();
		}
		// Keeps the aspect ratio while making the longer side BLUR_SIZE: 1920x1080 gives a ratio
		// of about 1.78 and 256x144, 1080x1920 gives 144x256, and a square takes the else branch
		// and becomes 256x256.
		if (_dimensions.getWidth() > _dimensions.getHeight()) {
			float ratio = (float) _dimensions.getWidth() / _dimensions.getHeight();
			_newBlurDimensions = new Dimensions(BLUR_SIZE, (int) (BLUR_SIZE / ratio));
		} else {
			float ratio = (float) _dimensions.getHeight() / _dimensions.getWidth();
			_newBlurDimensions = new Dimensions((int) (BLUR_SIZE / ratio), BLUR_SIZE);
		}
		// Each blur shader gets the full extent along its own axis and the downscale factor on
		// that axis, 1920/256 = 7.5 and 1080/144 = 7.5 in the example above.
		_boxXShader.setDimension(_dimensions.getWidth(), (float) _dimensions.getWidth() / _newBlurDimensions.getWidth());
		_boxYShader.setDimension(_dimensions.getHeight(), (float) _dimensions.getHeight() / _newBlurDimensions.getHeight());
	}
	
	@Override
	public void frameInit() {
		// Targets 0, 1, 2 and 5 are full size for the two sources, the slide and the final mix;
		// targets 3 and 4 hold the two blur steps at the reduced size.
		_targets[0] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
		_targets[1] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
		_targets[2] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
		_targets[3] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
		_targets[4] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
		_targets[5] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
	}

	@Override
	public int getPassCount() {
		return 6;
	}

	@Override
	public Dimensions getSourceDimensions(int pass) {
		// index is the source with the larger width-to-height ratio, and 1 on a tie. With
		// 1920x1080 and 1080x1920 sources, index is 0, so pass 0 reports source 1's size. Passes 3
		// and 4 report the reduced size, and passes 2 and 5 report _dimensions.
		boolean firstIsWider = ((float) _sources[0].getWidth() / _sources[0].getHeight()) > ((float) _sources[1].getWidth() / _sources[1].getHeight());
		int index = firstIsWider ? 0 : 1;
		return (pass == 0) 
				? new Dimensions(_sources[1 - index].getWidth(), _sources[1 - index].getHeight())
				: (pass == 1) 
					? new Dimensions(_sources[index].getWidth(), _sources[index].getHeight())
					: (pass == 3 || pass == 4)
						? new Dimensions(_targets[3].getWidth(), _targets[3].getHeight())
					: _dimensions;
	}

	@Override
	public ShaderProgram getShaderProgram(int pass) {
		// The blur shaders keep the settings from create; only the slide and the mix, which also
		// serves any pass above 5, take the progress value.
		float value = (_indicator == null) ? _value.getValue() : _indicator.indicate(_value.getValue());
		if (pass < 2) {
			return null;
		} else if (pass == 2) {
			_slideShader.setValue(value);
			return _slideShader;
		} else if (pass == 3) {
			return _boxXShader;
		} else if (pass == 4) {
			return _boxYShader;
		}
		_horizShader.setValue(value);
		return _horizShader;
	}	
	
	@Override
	public void setupTextures(int pass, Mesh mesh) {
		boolean firstIsWider = ((float) _sources[0].getWidth() / _sources[0].getHeight()) > ((float) _sources[1].getWidth() / _sources[1].getHeight());
		int index = firstIsWider ? 0 : 1;
		if (pass == 0) {
			_target = _targets[0];
			_target.bindAsTarget();
			clearCurrentTarget();
			mesh.addTexture(_sources[1 - index]);
		} else if (pass == 1) {
			_target = _targets[1];
			_target.bindAsTarget();
			clearCurrentTarget();
			mesh.addTexture(_sources[index]);
		} else {
			// Pass 1 drew the wider source into target 1 and pass 0 the other one into target 0.
			// This undoes that ordering: the slide shader always gets the copy of _sources[0] first.
			ITexture firstSourceCopy = (index == 0) ? _targets[1] : _targets[0];
			ITexture secondSourceCopy = (index == 0) ? _targets[0] : _targets[1];
			if (pass == 2) {
				_target = _targets[2];
				_target.bindAsTarget();
				clearCurrentTarget();
				mesh.addTexture(firstSourceCopy);
				mesh.addTexture(secondSourceCopy);
			} else if (pass == 3) {
				// Downsampling step: the full-size slide in target 2 is drawn into the reduced
				// target 3.
				_target = _targets[3];
				_target.bindAsTarget();
				clearCurrentTarget();
				mesh.addTexture(_targets[2]);
			} else if (pass == 4) {
				_target = _targets[4];
				_target.bindAsTarget();
				clearCurrentTarget();
				mesh.addTexture(_targets[3]);
			} else if (pass == 5) {
				// The final mix gets the sharp slide first and the blurred copy second.
				_target = _targets[5];
				_target.bindAsTarget();
				clearCurrentTarget();
				mesh.addTexture(_targets[2]);
				mesh.addTexture(_targets[4]);
			}
		}
	}
}
