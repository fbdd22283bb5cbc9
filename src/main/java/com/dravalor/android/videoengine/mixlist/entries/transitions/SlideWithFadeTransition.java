/*
 * Builds a slide transition over nine passes into nine framebuffer targets. Passes 0 and 1 copy
 * the sources without a shader, with the smaller aspect ratio going into _targets[0]. Each source
 * is then blurred at reduced size by an X and a Y box pass. The blur and the sharp copy go to the
 * fade shader: for the first source with 1 minus the eased progress, for the second with the
 * progress itself. The final pass hands both fade results to the near/far slide shader. create()
 * must run after _dimensions is set and before frameInit().
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.HDREffect;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.FadeTransitionShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.effects.shader.SlideNearFarShader;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;
import com.dravalor.android.videoengine.tools.Dimensions;

public class SlideWithFadeTransition extends AbstractVideoTransition {

    /**
     * Length in pixels of the longer side of the reduced blur targets.
     */
    private static final int BLUR_SIZE = 256;

    private Dimensions _newBlurDimensions = null;

    /**
     * Each box shader is used twice, once per source (passes 2/3 and 5/6), with the dimension
     * settings made once in create().
     */
    private BoxBlurShaderPass1 _boxXShader = new BoxBlurShaderPass1(_context, new boolean[]{false},
            HDREffect.HDR_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue().floatValue());
    private BoxBlurShaderPass2 _boxYShader = new BoxBlurShaderPass2(_context, new boolean[]{false},
            HDREffect.HDR_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue().floatValue());
    /**
     * Shared by passes 4 and 7. Each getShaderProgram call overwrites its value, so one pass's
     * value holds only until the other pass's program is fetched.
     */
    private FadeTransitionShader _fadeShader = new FadeTransitionShader(_context, 0);
    private SlideNearFarShader _moveShader = new SlideNearFarShader(_context, 0);

    public SlideWithFadeTransition(Context context, IIndicator indicator) {
        super(context, indicator, 9, 2);
    }

    public SlideWithFadeTransition(Context context) {
        this(context, Indicator.LINEAR.get());
    }

    @Override
    public ITransitionType getID() {
        return VideoTransition.SLIFA;
    }

    @Override
    public void create() {
        if (_boxXShader != null) {
            _boxXShader.create();
        }
        if (_boxYShader != null) {
            _boxYShader.create();
        }
        if (_fadeShader != null) {
            _fadeShader.create();
        }
        if (_moveShader != null) {
            _moveShader.create();
        }
        // The longer side becomes BLUR_SIZE and the other keeps the aspect ratio. For example,
        // 1280x720 gives a ratio of about 1.778 and 256x144, while 720x1280 gives 144x256; a
        // square output gives 256x256.
        if (_dimensions.getWidth() > _dimensions.getHeight()) {
            final float ratio = (float) _dimensions.getWidth() / (float) _dimensions.getHeight();
            _newBlurDimensions = new Dimensions(BLUR_SIZE, (int) (BLUR_SIZE / ratio));
        } else {
            final float ratio = (float) _dimensions.getHeight() / (float) _dimensions.getWidth();
            _newBlurDimensions = new Dimensions((int) (BLUR_SIZE / ratio), BLUR_SIZE);
        }
        // Full-size extent plus the downscale factor per axis; 1280x720 into 256x144 gives 5 on
        // both axes.
        _boxXShader.setDimension(_dimensions.getWidth(), (float) _dimensions.getWidth() / (float) _newBlurDimensions.getWidth());
        _boxYShader.setDimension(_dimensions.getHeight(), (float) _dimensions.getHeight() / (float) _newBlurDimensions.getHeight());
    }

    @Override
    public void frameInit() {
        // Full-size copies of the narrower and the wider source, written by passes 0 and 1.
        _targets[0] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
        _targets[1] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());

        // BoxBlur_1
        _targets[2] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
        _targets[3] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
        // Fade_1
        _targets[4] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());

        // BoxBlur_2
        _targets[5] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
        _targets[6] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
        // Fade_2
        _targets[7] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());

        // Move
        _targets[8] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
    }

    @Override
    public int getPassCount() {
        return 9;
    }

    @Override
    public Dimensions getSourceDimensions(int passIndex) {
        // Aspect test shared with setupTextures. A smaller or equal width/height ratio marks
        // source 0 as smaller, so on a tie it goes into _targets[0].
        final float w1 = _sources[0].getWidth();
        final float h1 = _sources[0].getHeight();
        final float w2 = _sources[1].getWidth();
        final float h2 = _sources[1].getHeight();
        boolean firstIsSmaller = true;
        if (w1 / h1 > w2 / h2) {
            firstIsSmaller = false;
        }
        // Passes 2, 3, 5 and 6 draw into the blur-size targets; passes 4, 7 and 8 use the output
        // size.
        if (passIndex == 0) return new Dimensions(firstIsSmaller ? _sources[0].getWidth() : _sources[1].getWidth(), firstIsSmaller ? _sources[0].getHeight() : _sources[1].getHeight());
        else if (passIndex == 1) return new Dimensions(!firstIsSmaller ? _sources[0].getWidth() : _sources[1].getWidth(), !firstIsSmaller ? _sources[0].getHeight() : _sources[1].getHeight());
        else if (passIndex == 2 || passIndex == 3 || passIndex == 5 || passIndex == 6)
            return new Dimensions(_targets[3].getWidth(), _targets[3].getHeight());
        else return _dimensions;
    }

    @Override
    public ShaderProgram getShaderProgram(int passIndex) {
        // The eased progress is computed for every pass; passes 4, 7 and 8 use it.
        final float nextvalue = _indicator == null ? _value.getValue() : _indicator.indicate(_value.getValue());
        final ShaderProgram currentProgram;
        if (passIndex == 0 || passIndex == 1) {
            currentProgram = null;
        } else if (passIndex == 2) {
            // BoxX
            currentProgram = _boxXShader;
        } else if (passIndex == 3) {
            // BoxY
            currentProgram = _boxYShader;
        } else if (passIndex == 4) {
            // Fade_1
            _fadeShader.setValue(1f - nextvalue);
            // Fade_1 gets 1 minus the progress, so at 0.25 it gets 0.75 while Fade_2 gets 0.25.
            currentProgram = _fadeShader;
        } else if (passIndex == 5) {
            // BoxX
            currentProgram = _boxXShader;
        } else if (passIndex == 6) {
            // BoxY
            currentProgram = _boxYShader;
        } else if (passIndex == 7) {
            // Fade_2
            _fadeShader.setValue(nextvalue);
            currentProgram = _fadeShader;
        } else {
            // Move
            _moveShader.setValue(nextvalue);
            currentProgram = _moveShader;
        }
        return currentProgram;
    }

    @Override
    public void setupTextures(int passIndex, Mesh mesh) {
        // Must match the aspect test in getSourceDimensions.
        final float w1 = _sources[0].getWidth();
        final float h1 = _sources[0].getHeight();
        final float w2 = _sources[1].getWidth();
        final float h2 = _sources[1].getHeight();
        boolean firstIsSmaller = true;
        if (w1 / h1 > w2 / h2) {
            firstIsSmaller = false;
        }
        if (passIndex == 0) {
            _target = _targets[0];
            _target.bindAsTarget();

            clearCurrentTarget();
            mesh.addTexture(firstIsSmaller ? _sources[0] : _sources[1]);
        } else if (passIndex == 1) {
            _target = _targets[1];
            _target.bindAsTarget();

            clearCurrentTarget();
            mesh.addTexture(!firstIsSmaller ? _sources[0] : _sources[1]);
        } else {
            // If source 0 is narrower, _targets[1] holds source 1 and is picked; otherwise
            // _targets[0] holds source 1 and is picked. So source1 is always the copy of
            // _sources[1], and source2 the copy of _sources[0].
            final ITexture source1 = firstIsSmaller ? _targets[1] : _targets[0];
            ITexture source2 = firstIsSmaller ? _targets[0] : _targets[1];
            if (passIndex == 2) {
                // BoxX_1
                _target = _targets[2];
                _target.bindAsTarget();

                clearCurrentTarget();
                // The first blur chain starts from the copy of _sources[0].
                mesh.addTexture(source2);
            } else if (passIndex == 3) {
                // BoxY_1
                _target = _targets[3];
                _target.bindAsTarget();

                clearCurrentTarget();
                mesh.addTexture(_targets[2]);
            } else if (passIndex == 4) {
                // Fade_1
                _target = _targets[4];
                _target.bindAsTarget();

                clearCurrentTarget();
                // The blurred and the sharp copy of the first source go to the fade shader in that
                // order.
                mesh.addTexture(_targets[3]);
                mesh.addTexture(source2);
            } else if (passIndex == 5) {
                // BoxX_2
                _target = _targets[5];
                _target.bindAsTarget();

                clearCurrentTarget();
                // The second chain reuses the same box shaders on the copy of _sources[1].
                mesh.addTexture(source1);
            } else if (passIndex == 6) {
                // BoxY_2
                _target = _targets[6];
                _target.bindAsTarget();

                clearCurrentTarget();
                mesh.addTexture(_targets[5]);
            } else if (passIndex == 7) {
                // Fade_2
                _target = _targets[7];
                _target.bindAsTarget();

                clearCurrentTarget();
                // Same order for the second source: blurred result first, then sharp copy.
                mesh.addTexture(_targets[6]);
                mesh.addTexture(source1);
            } else if (passIndex == 8) {
                // Move
                _target = _targets[8];
                _target.bindAsTarget();

                clearCurrentTarget();
                // Both fade outputs, the first source's then the second's, feed the final slide
                // into _targets[8].
                mesh.addTexture(_targets[4]);
                mesh.addTexture(_targets[7]);
            }
        }
    }
}
