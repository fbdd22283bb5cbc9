/*
 * Blends two clips in three passes. Passes 0 and 1 return no shader program: pass 0 draws the
 * second source into _targets[1] and pass 1 draws the first source into _targets[0], each into a
 * cleared target. Pass 2 binds _targets[1] again without clearing and draws _targets[0] through
 * the page blending shader. That shader gets the progress value, eased by the indicator when one
 * is set. frameInit must run before setupTextures so that both targets exist at the output size.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.PageBlendingShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;
import com.dravalor.android.videoengine.tools.Dimensions;

public class PageBlending extends AbstractVideoTransition {

    private PageBlendingShader _shader = new PageBlendingShader(_context, 0);

    public PageBlending(Context context, IIndicator indicator) {
        super(context, indicator, 2);
    }

    public PageBlending(Context context) {
        this(context, Indicator.LINEAR.get());
    }

    @Override
    public VideoTransition getID() {
        return VideoTransition.PAGE;
    }

    @Override
    public void create() {
        if (_shader != null) {
            _shader.create();
        }
    }

    @Override
    public void frameInit() {
        _targets[0] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
        _targets[1] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
    }

    @Override
    public int getPassCount() {
        return 3;
    }

    @Override
    public Dimensions getSourceDimensions(int passIndex) {
        // Each copy pass renders at the size of the source it reads. Pass 2, and any other index,
        // uses the output dimensions.
        if (passIndex == 0) return new Dimensions(_sources[1].getWidth(), _sources[1].getHeight());
        else if (passIndex == 1) return new Dimensions(_sources[0].getWidth(), _sources[0].getHeight());
        else return _dimensions;
    }

    @Override
    public ShaderProgram getShaderProgram(int passIndex) {
        ShaderProgram currentProgram = null;
        if (passIndex != 0 && passIndex != 1) {
            // With no indicator the raw progress is used; otherwise the indicator maps it first.
            float nextvalue = _indicator == null ? _value.getValue() : _indicator.indicate(_value.getValue());
            _shader.setValue(nextvalue);
            currentProgram = _shader;
        }
        return currentProgram;
    }

    @Override
    public void setupTextures(int passIndex, Mesh mesh) {
        if (passIndex == 0) {
            _target = _targets[1];
            _target.bindAsTarget();

            clearCurrentTarget();
            mesh.addTexture(_sources[1]);
        } else if (passIndex == 1) {
            _target = _targets[0];
            _target.bindAsTarget();

            clearCurrentTarget();
            mesh.addTexture(_sources[0]);
        } else {
            // No clear here, so _targets[1] keeps the second source drawn in pass 0 underneath
            // this pass.
            _target = _targets[1];
            _target.bindAsTarget();

            mesh.addTexture(_targets[0]);
        }
    }
}
