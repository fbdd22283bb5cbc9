/*
 * Runs a distortion transition through one DistortionTransitionShader, built in the constructor
 * and readied in create. Its progress comes from _value, passed through _indicator when one is
 * set, otherwise used as read.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.DistortionTransitionShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class DistortionTransition extends AbstractVideoTransitionSinglePass {

	private DistortionTransitionShader _shader;
	
	public DistortionTransition(Context context) {
		this(context, Indicator.LINEAR.get());
	}

	public DistortionTransition(Context context, IIndicator indicator){
		super(context, indicator);
		_shader = new DistortionTransitionShader(_context, 0);
	}

	@Override
	public VideoTransition getID() {
		return VideoTransition.DISTO;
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
