/*
 * Runs a morph transition through one MorphTransitionShader, built in the constructor and readied
 * in create. Its progress is _value's reading, mapped through _indicator when one is set,
 * otherwise taken as is.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.MorphTransitionShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class MorphTransition extends AbstractVideoTransitionSinglePass {

	private MorphTransitionShader _shader;
	
	public MorphTransition(Context context) {
		this(context, Indicator.LINEAR.get());
	}

	public MorphTransition(Context context, IIndicator indicator) {
		super(context, indicator);
		_shader = new MorphTransitionShader(_context, 0);
	}

	@Override
	public VideoTransition getID() {
		return VideoTransition.MORPH;
	}
	
	@Override
	public void create(){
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
