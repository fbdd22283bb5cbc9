/*
 * Builds a slide transition over eight passes into seven framebuffer targets. Passes 0 and 1 copy
 * the sources without a shader: the one with the smaller aspect ratio goes into _targets[0], the
 * other into _targets[1]. The first source's copy is toned by the sepia shader. The second
 * source's copy is blurred at reduced size by separate X and Y box passes, and that blur is
 * layered over a sharp copy of the second source with an alpha that drops late in the transition.
 * The last pass feeds the first source, its sepia version and that layer to the zoom-and-move
 * shader. create() must run after _dimensions is set and before frameInit(), which needs the blur
 * size.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.HDREffect;
import com.dravalor.android.renderengine.effects.shader.AlphaBlendingShader;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.SepiaShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.effects.shader.SlideZoomAndMoveShader;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;
import com.dravalor.android.videoengine.tools.Dimensions;

public class SlideWithBlurTransition extends AbstractVideoTransition {

    /**
     * Length in pixels of the longer side of the reduced blur targets.
     */
    private static final int BLUR_SIZE = 256;

    /**
     * Set by create() and read by frameInit(). If frameInit() runs first, it throws a
     * NullPointerException.
     */
    private Dimensions _newBlurDimensions = null;

    private SepiaShader _sepiaShader = new SepiaShader(_context, new boolean[]{false});
    /**
     * Both box blur shaders start with the HDR effect's default box sizes.
     */
    private BoxBlurShaderPass1 _boxXShader = new BoxBlurShaderPass1(_context, new boolean[]{false},
            HDREffect.HDR_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE
                    .getDefaultValue().floatValue());
    private BoxBlurShaderPass2 _boxYShader = new BoxBlurShaderPass2(_context, new boolean[]{false},
            HDREffect.HDR_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE
                    .getDefaultValue().floatValue());
    /**
     * Shared by passes 5 and 6. Each pass sets its own value when its program is fetched.
     */
    private AlphaBlendingShader _alphaShader = new AlphaBlendingShader(_context, 0);
    private SlideZoomAndMoveShader _moveShader = new SlideZoomAndMoveShader(_context, 0);

    public SlideWithBlurTransition(Context context, IIndicator indicator) {
        super(context, indicator, 7, 2);
    }

    public SlideWithBlurTransition(Context context) {
        this(context, Indicator.LINEAR.get());
    }

    @Override
    public ITransitionType getID() {
        return VideoTransition.SLIBL;
    }

    @Override
    public void create() {
        if (_sepiaShader != null) {
            _sepiaShader.create();
        }
        if (_boxXShader != null) {
            _boxXShader.create();
        }
        if (_boxYShader != null) {
            _boxYShader.create();
        }
        if (_alphaShader != null) {
            _alphaShader.create();
        }
        if (_moveShader != null) {
            _moveShader.create();
        }
        _sepiaShader.setGamma(0.5f);
        // Keeps the aspect ratio with the longer side at BLUR_SIZE. For example, 1920x1080 gives a
        // ratio of about 1.778 and 256x144, while 1080x1920 gives 144x256. A square output takes
        // the else branch and gives 256x256.
        if (_dimensions.getWidth() > _dimensions.getHeight()) {
            float ratio = (float) _dimensions.getWidth() / (float) _dimensions.getHeight();
            _newBlurDimensions = new Dimensions(BLUR_SIZE, (int) (BLUR_SIZE / ratio));
        } else {
            float ratio = (float) _dimensions.getHeight() / (float) _dimensions.getWidth();
            _newBlurDimensions = new Dimensions((int) (BLUR_SIZE / ratio), BLUR_SIZE);
        }
        // Each blur pass gets the full-size extent and the downscale factor. For 1920x1080 both
        // factors are 1920/256 = 1080/144 = 7.5.
        _boxXShader.setDimension(_dimensions.getWidth(), (float) _dimensions.getWidth() / (float) _newBlurDimensions.getWidth());
        _boxYShader.setDimension(_dimensions.getHeight(), (float) _dimensions.getHeight() / (float) _newBlurDimensions.getHeight());
    }

    @Override
    public void frameInit() {
        // Full-size copies of the two sources, written by passes 0 and 1.
        _targets[0] = _framebufferManager.getFramebufferTexture(
                _dimensions.getWidth(), _dimensions.getHeight());
        _targets[1] = _framebufferManager.getFramebufferTexture(
                _dimensions.getWidth(), _dimensions.getHeight());
        // Sepia
        _targets[2] = _framebufferManager.getFramebufferTexture(
                _dimensions.getWidth(), _dimensions.getHeight());
        // BoxBlur
        _targets[3] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
        _targets[4] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
        // Alpha
        _targets[5] = _framebufferManager.getFramebufferTexture(
                _dimensions.getWidth(), _dimensions.getHeight());
        // Move
        _targets[6] = _framebufferManager.getFramebufferTexture(
                _dimensions.getWidth(), _dimensions.getHeight());
    }

    @Override
    public int getPassCount() {
        return 8;
    }

    @Override
    public Dimensions getSourceDimensions(int passIndex) {
        // A source counts as smaller when its width/height ratio is smaller or equal, so on a tie
        // source 0 is chosen. For example, 1080x1920 (0.5625) against 1920x1080 (1.78) leaves
        // firstIsSmaller true. This test must match setupTextures so that each copy pass is sized
        // for the source it draws.
        float w1 = _sources[0].getWidth();
        float h1 = _sources[0].getHeight();
        float w2 = _sources[1].getWidth();
        float h2 = _sources[1].getHeight();
        boolean firstIsSmaller = true;
        if (w1 / h1 > w2 / h2) {
            firstIsSmaller = false;
        }
        // Passes 3 and 4 render at the reduced blur size read from _targets[3]; passes 2, 5, 6 and
        // 7 use the output size.
        if (passIndex == 0) return new Dimensions(firstIsSmaller ? _sources[0].getWidth() : _sources[1].getWidth(), firstIsSmaller ? _sources[0].getHeight() : _sources[1].getHeight());
        else if (passIndex == 1) return new Dimensions(!firstIsSmaller ? _sources[0].getWidth() : _sources[1].getWidth(), !firstIsSmaller ? _sources[0].getHeight() : _sources[1].getHeight());
        else if (passIndex == 3 || passIndex == 4) return new Dimensions(_targets[3].getWidth(), _targets[3].getHeight());
        else return _dimensions;
    }

    @Override
    public ShaderProgram getShaderProgram(int passIndex) {
        ShaderProgram currentProgram = null;
        // The eased progress is computed for every pass, though only passes 6 and 7 use it.
        float nextvalue = _indicator == null ? _value.getValue() : _indicator
                .indicate(_value.getValue());
        if (passIndex == 0 || passIndex == 1) {
            currentProgram = null;
        } else if (passIndex == 2) {
            // Sepia
            currentProgram = _sepiaShader;
        } else if (passIndex == 3) {
            // BoxX
            currentProgram = _boxXShader;
        } else if (passIndex == 4) {
            // BoxY
            currentProgram = _boxYShader;
        } else if (passIndex == 5) {
            // Alpha_1
            _alphaShader.setValue(1f);
            currentProgram = _alphaShader;
        } else if (passIndex == 6) {
            // Alpha_2
            _alphaShader.setValue(1f - Math.max((nextvalue - 0.7f) * 3.33f, 0f));
            // The alpha just set stays 1 up to progress 0.7, then falls by about 3.33 per unit:
            // 0.85 gives 0.5005 and 1.0 gives about 0.001.
            currentProgram = _alphaShader;
        } else {
            // Move
            _moveShader.setValue(nextvalue);
            currentProgram = _moveShader;
        }
        return currentProgram;
    }

    @Override
    public void setupTextures(int passIndex, Mesh mesh) {
        // Same aspect test as getSourceDimensions; the two must stay identical.
        float w1 = _sources[0].getWidth();
        float h1 = _sources[0].getHeight();
        float w2 = _sources[1].getWidth();
        float h2 = _sources[1].getHeight();
        boolean firstIsSmaller = true;
        if (w1 / h1 > w2 / h2) {
            firstIsSmaller = false;
        }
        if (passIndex == 0) {
            _target = _targets[0];
            _target.bindAsTarget();

            clearCurrentTarget();
            // The source with the smaller aspect ratio always lands in _targets[0], and the other
            // in _targets[1].
            mesh.addTexture(firstIsSmaller ? _sources[0] : _sources[1]);
        } else if (passIndex == 1) {
            _target = _targets[1];
            _target.bindAsTarget();

            clearCurrentTarget();
            mesh.addTexture(!firstIsSmaller ? _sources[0] : _sources[1]);
        } else {
            // If source 0 is narrower, it sits in _targets[0] and source1 picks _targets[0];
            // otherwise it sits in _targets[1] and source1 picks that. So source1 is always the
            // copy of _sources[0], and source2 the copy of _sources[1].
            ITexture source1 = firstIsSmaller ? _targets[0] : _targets[1];
            ITexture source2 = firstIsSmaller ? _targets[1] : _targets[0];
            if (passIndex == 2) {
                // Sepia
                _target = _targets[2];
                _target.bindAsTarget();

                clearCurrentTarget();
                mesh.addTexture(source1);
            } else if (passIndex == 3) {
                // BoxX
                _target = _targets[3];
                _target.bindAsTarget();

                clearCurrentTarget();
                // The blur starts from the second source's copy, downsampled into the reduced-size
                // target.
                mesh.addTexture(source2);
            } else if (passIndex == 4) {
                // BoxY
                _target = _targets[4];
                _target.bindAsTarget();

                clearCurrentTarget();
                mesh.addTexture(_targets[3]);
            } else if (passIndex == 5) {
                // Alpha_1
                _target = _targets[5];
                _target.bindAsTarget();

                clearCurrentTarget();
                // A sharp copy of the second source, drawn with alpha value 1, forms the base
                // layer of _targets[5].
                mesh.addTexture(source2);
            } else if (passIndex == 6) {
                // Alpha_2
                _target = _targets[5];
                // _targets[5] is bound again without clearing, so the blurred image from
                // _targets[4] is drawn over the base from pass 5 with the alpha value set for pass
                // 6.
                _target.bindAsTarget();

                mesh.addTexture(_targets[4]);
            } else if (passIndex == 7) {
                // Move
                _target = _targets[6];
                _target.bindAsTarget();

                clearCurrentTarget();
                // Textures are added as the first source's copy, then its sepia version, then the
                // layered second source.
                mesh.addTexture(source1);
                mesh.addTexture(_targets[2]);
                mesh.addTexture(_targets[5]);
            }
        }
    }
}
