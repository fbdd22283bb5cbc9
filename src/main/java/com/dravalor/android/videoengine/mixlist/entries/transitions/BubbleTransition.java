/*
 * Scales one source over the other without blending. Both passes draw into _targets[0]: pass 0
 * draws the full-size background and pass 1 draws the scaled foreground. In IN mode source 1 is
 * the foreground and grows with the indicated value. In OUT mode the passes swap sources, so
 * source 0 is drawn last and shrinks as the value grows. getSourceDimensions and setupTextures
 * apply the same swap, so the reported sizes match the bound textures.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;
import android.opengl.Matrix;

import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;
import com.dravalor.android.videoengine.tools.Dimensions;

public class BubbleTransition extends AbstractVideoTransition {

    public static enum BubbleType {
        IN, OUT
    }

    /**
     * Set at construction; it must be non-null because every per-pass method calls _type.equals on
     * it.
     */
    private BubbleType _type = null;

    /***********************************************************************************************************
     *
     * Default constructor passing a linear indicator
     *
     * @param context The context to use for shader creation
     *
     ***********************************************************************************************************/
    public BubbleTransition(Context context) {
        // The default constructor uses the OUT direction.
        this(context, Indicator.LINEAR.get(), BubbleType.OUT);
    }

    /***********************************************************************************************************
     *
     * Constructor passing a specific indicator
     *
     * @param context The context to use for shader creation
     * @param indicator The indicator to use for affecting the animated value
     *
     ***********************************************************************************************************/
    public BubbleTransition(Context context, IIndicator indicator, BubbleType type) {
        super(context, indicator);

        _type = type;
    }

    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public VideoTransition getID() {
        return VideoTransition.BUBBLE;
    }

    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public void create() {
    }

    /***********************************************************************************************************
     *
     * Overridden method
     *
     ***********************************************************************************************************/
    @Override
    public void begin() {
        // Don't blend
    }

    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public Dimensions getSourceDimensions(int pass) {
        Dimensions dims = null;
        int actualPass = pass;

        if (_type.equals(BubbleType.OUT)) {
            // For OUT, pass 0 reads source 1 and pass 1 reads source 0.
            actualPass = (pass == 0 ? 1 : 0);
        }

        dims = new Dimensions(_sources[actualPass].getWidth(),
                _sources[actualPass].getHeight());

        return dims;
    }

    /***********************************************************************************************************
     *
     * Overridden method
     *
     ***********************************************************************************************************/
    @Override
    public void translate(int pass, float[] p_model_data, int p_model_offset,
            float[] m_view_matrix, int p_view_matrix_offset,
            float[] p_projection_data, int p_projection_offset,
            float[] m_size_matrix) {
        float val = 0.0f;
        if (_indicator == null) {
            val = _value.getValue();
        } else {
            val = _indicator.indicate(_value.getValue());
        }

        // IN example: an indicated value of 0.3 scales pass 1 (source 1) to 30 percent in x and y
        // over the full-size source 0. At 0 or below it is translated by 1000 on z instead of
        // being scaled.
        if (_type.equals(BubbleType.IN)) {
            if (pass > 0) {
                if (val > 0.0f) {
                    Matrix.scaleM(p_model_data, p_model_offset, val, val, 0f);
                } else {
                    Matrix.translateM(p_model_data, p_model_offset, 0f, 0f,
                            1000f);
                }
            }
        } else {
            // OUT example: a value of 0.3 scales pass 1 (source 0) to 70 percent over source 1; at
            // 0 or below it stays full size.
            if (pass == 1) {
                if (val > 0.0f) {
                    Matrix.scaleM(p_model_data, p_model_offset, (1f - val),
                            (1f - val), 0f);
                }
            } else {
                // Only at exactly 0 is the background, source 1, translated by 1000 on z, while
                // source 0 is drawn at full size.
                if (val == 0.0f) {
                    Matrix.translateM(p_model_data, p_model_offset, 0f, 0f,
                            1000f);
                }
            }
        }
    }

    /***********************************************************************************************************
     *
     * Overridden method
     *
     ***********************************************************************************************************/
    @Override
    public void setupTextures(int pass, Mesh mesh) {
        // For OUT, pass 0 binds source 1 and pass 1 binds source 0. IN keeps the pass numbers.
        int actualPass = _type.equals(BubbleType.OUT) ? (pass == 0 ? 1 : 0) : pass;

        // Both passes share one target, and pass 0 clears it. Because begin is overridden, this
        // class enables no blending itself, so pass 1 simply draws over pass 0.
        _target = _targets[0];
        _target.bindAsTarget();

        if (pass == 0) {
            clearCurrentTarget();

            mesh.addTexture(_sources[actualPass]);
        } else if (pass == 1) {
            mesh.addTexture(_sources[actualPass]);
        }
    }

    /***********************************************************************************************************
     *
     * Overridden method
     *
     ***********************************************************************************************************/
    @Override
    public void end() {
    }
}
