/*
 * Runs a noise transition through one NoiseTransitionShader, made in the constructor and readied
 * in create. The progress it receives is _value's reading, passed through _indicator when one is
 * set, otherwise used directly.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.NoiseTransitionShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class NoiseTransition extends AbstractVideoTransitionSinglePass {

	private NoiseTransitionShader _shader;
	
	public NoiseTransition(Context context) {
		this(context, Indicator.LINEAR.get());
	}

	public NoiseTransition(Context context, IIndicator indicator){
		super(context, indicator);
		_shader = new NoiseTransitionShader(_context, 0);
	}

	@Override
	public VideoTransition getID() {
		return VideoTransition.NOISE;
	}
	
	@Override
	public void create() {
		if (_shader != null) {
			_shader.create();
		}
	}

	@Override
	public ShaderProgram getShaderProgram(int pass) {
		float value = (_indicator == null) ? _value.getValue() : _indicator.indicate(_value.getValue());
		switch (pass) {
			case 0:
			case 1:
				return null;
			default:
				_shader.setValue(value);
				return _shader;
		}
	}
}
