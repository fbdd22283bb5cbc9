/*
 * Runs a single-pass transition through the quads shader. The shader is created in create() and
 * receives the progress value, eased through the indicator when one is set, each time the program
 * is fetched.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.QuadsTransitionShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class QuadsTransition extends AbstractVideoTransitionSinglePass {

    private QuadsTransitionShader _shader = new QuadsTransitionShader(_context, 0);

    public QuadsTransition(Context context, IIndicator indicator) {
        super(context, indicator);
    }

    public QuadsTransition(Context context) {
        this(context, Indicator.LINEAR.get());
    }

    @Override
    public VideoTransition getID() {
        return VideoTransition.QUADS;
    }

    @Override
    public void create() {
        if (_shader != null) {
            _shader.create();
        }
    }

    @Override
    public ShaderProgram getShaderProgram(int passIndex) {
        // The progress is eased before the index check. Indices 0 and 1 get null, and any other
        // index gets the shader with this value set.
        float nextvalue = _indicator == null ? _value.getValue() : _indicator.indicate(_value.getValue());
        ShaderProgram currentProgram = null;
        if (passIndex != 0 && passIndex != 1) {
            _shader.setValue(nextvalue);
            currentProgram = _shader;
        }
        return currentProgram;
    }
}
