/*
 * Crossfades the sources in a middle band of the animated value and lays a blurred copy of the mix
 * over the result. Passes 0 and 1 alpha-draw the two sources into the full-size _targets[0].
 * Passes 2 and 3 box-blur that image horizontally, then vertically, through two smaller targets
 * whose long side is BLUR_SIZE. Pass 4 draws the blurred image back over _targets[0] using a value
 * from a curve indicator. create() needs create(Dimensions, FramebufferManager) to have run, since
 * it sizes the blur targets from _dimensions, and frameInit needs create() for those sizes.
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

public class BlurBlending extends AbstractVideoTransition {
    
    /************************************** Members ********************************************/
    private static final int    BLUR_SIZE       = 256;

    /**
     * Second mapping, used only for pass 4's overlay value; the constructor sets it to the curve
     * indicator.
     */
    private IIndicator          _extraIndicator = null;
    /**
     * Blur target size, computed in create() and read by frameInit and, through the targets, by
     * getSourceDimensions.
     */
    private Dimensions          _newBlurDimensions = null;

    /************************************** Plumbing ***************************************************/
    private AlphaBlendingShader     _alphaShader    = new AlphaBlendingShader( _context, 0 );

    /**
     * Horizontal and vertical box-blur shaders, with box sizes taken from the HDR effect defaults.
     */
    private BoxBlurShaderPass1      _boxXShader     = new BoxBlurShaderPass1( _context, new boolean[] { false },
            HDREffect.HDR_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue().floatValue() );
    private BoxBlurShaderPass2      _boxYShader     = new BoxBlurShaderPass2( _context, new boolean[] { false },
            HDREffect.HDR_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue().floatValue() );

    /***********************************************************************************************************
     *
     * Default constructor passing a linear indicator
     *
     * @param context The context to use for shader creation
     *
     ***********************************************************************************************************/
    public BlurBlending(Context context) {
        this( context, Indicator.LINEAR.get() );
    }

    /***********************************************************************************************************
     *
     * Constructor passing a specific indicator
     *
     * @param context The context to use for shader creation
     * @param indicator The indicator to use for affecting the animated value
     *
     ***********************************************************************************************************/
    public BlurBlending(Context context, IIndicator indicator) {
        // Three targets and two sources. The null initializer of _extraIndicator runs before this
        // body, so the curve assignment below is the value that stays.
        super( context, indicator, 3, 2 );

        _extraIndicator = Indicator.CURVE.get();
    }

    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public VideoTransition getID() {
        return VideoTransition.BLUR;
    }

    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public void create() {
        if( _alphaShader != null ) {
            _alphaShader.create();
        }

        if( _boxXShader != null ) {
            _boxXShader.create();
        }

        if( _boxYShader != null ) {
            _boxYShader.create();
        }

        // Example: 1920x1080 gives a factor of about 1.78 and a blur size of 256x144; 1080x1920
        // takes the else branch and gives 144x256; a square output also falls to the else branch
        // with factor 1, giving 256x256.
        if( _dimensions.getWidth() > _dimensions.getHeight()) {
            float factor = (float)_dimensions.getWidth() / (float)_dimensions.getHeight();

            _newBlurDimensions = new Dimensions( BLUR_SIZE, (int)(BLUR_SIZE/factor) );
        } else {
                float factor = (float)_dimensions.getHeight() / (float)_dimensions.getWidth();

                _newBlurDimensions = new Dimensions( (int)(BLUR_SIZE/factor), BLUR_SIZE );
        }

        // Each blur shader gets the full length along its axis and the scale down to the blur
        // target; for 1920x1080 both scales are 7.5 (1920/256 and 1080/144).
        _boxXShader.setDimension( _dimensions.getWidth(), (float)_dimensions.getWidth()/(float)_newBlurDimensions.getWidth() );
        _boxYShader.setDimension( _dimensions.getHeight(), (float)_dimensions.getHeight()/(float)_newBlurDimensions.getHeight() );
    }

    /***********************************************************************************************************
     *
     * Overridden method
     *
     ***********************************************************************************************************/
    public void frameInit() {
        // Replaces the base loop: only the first target is full size, and the other two use the
        // blur size from create().
        _targets[0] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
        _targets[1] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
        _targets[2] = _framebufferManager.getFramebufferTexture(_newBlurDimensions.getWidth(), _newBlurDimensions.getHeight());
    }

    /***********************************************************************************************************
     *
     * Overridden method
     *
     ***********************************************************************************************************/
    @Override
    public int getPassCount() {
        // Two source draws, two blur axes and one overlay.
        return 5;
    }

    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public Dimensions getSourceDimensions(int pass) {
        Dimensions dims = null;

        // Passes 0 and 1 read the sources; passes 2, 3 and 4 read targets 0, 1 and 2, each holding
        // the output of the step before.
        if( pass == 0 || pass == 1 ) {
            dims = new Dimensions( _sources[pass].getWidth(), _sources[pass].getHeight() );
        } else {
            dims = new Dimensions( _targets[pass-2].getWidth(), _targets[pass-2].getHeight() );
        }

        return dims;
    }

    /***********************************************************************************************************
     *
     * @see IVideoTransition#getShaderProgram(int)
     *
     ***********************************************************************************************************/
    public ShaderProgram getShaderProgram(int pass) {
        float val = 0f;
        float xVal = 0f;

        if (_indicator == null) {
            val = _value.getValue();
        } else {
            val = _indicator.indicate( _value.getValue() );
        }

        if( _extraIndicator == null ) {
            xVal = _value.getValue();
        } else {
            xVal = _extraIndicator.indicate( _value.getValue() );
        }

        if (pass == 0) {
            // The crossfade runs over indicated values from 0.33 to about 0.67, clamped to [0,1].
            // Example: val 0.5 gives (0.5-0.33)*3 = 0.51, so pass 0 uses 0.49 and pass 1 uses
            // 0.51; val 0.2 gives 1 and 0; val 0.7 gives 0 and 1.
            _alphaShader.setValue( Math.max(Math.min(1f, 1f-((val-0.33f)*3f)),0f) );
            return _alphaShader;
        } else if( pass == 1) {
            _alphaShader.setValue( Math.max(Math.min(1f, (val-0.33f)*3f),0f) );
            return _alphaShader;
        } else if( pass == 2) {
            // The blur passes keep the settings from create() and do not use the animated value.
            return _boxXShader;
        } else if( pass == 3) {
            return _boxYShader;
        } else {
            // Pass 4 lays the blurred image over the mix with the curve-mapped value.
            _alphaShader.setValue( xVal );
            return _alphaShader;
        }
    }

    /***********************************************************************************************************
     *
     * @see IVideoTransition#setupTextures(int, Mesh)
     *
     ***********************************************************************************************************/
    public void setupTextures(int pass, Mesh mesh) {
        // Pass 0 clears _targets[0] and pass 1 draws without clearing, so the two alpha-weighted
        // sources blend into one image.
        if( pass == 0) {
            _target = _targets[0];
            _target.bindAsTarget();

			clearCurrentTarget();

            mesh.addTexture(_sources[0]);
        } else if (pass == 1) {
            _target = _targets[0];
            _target.bindAsTarget();

            mesh.addTexture(_sources[1]);
        } else if (pass == 2) {
            // Each blur pass clears its own smaller target before sampling the previous one.
            _target = _targets[1];
            _target.bindAsTarget();

		    clearCurrentTarget();

            mesh.addTexture(_targets[0]);
        } else if( pass == 3 ) {
            _target = _targets[2];
            _target.bindAsTarget();

			clearCurrentTarget();

            mesh.addTexture(_targets[1]);

        } else if( pass == 4 ) {
            // No clear here: the blurred image blends over the sharp mix, and _targets[0] stays
            // the result that getResult returns.
            _target = _targets[0];
            _target.bindAsTarget();

            mesh.addTexture(_targets[2]);
        }
    }
}
