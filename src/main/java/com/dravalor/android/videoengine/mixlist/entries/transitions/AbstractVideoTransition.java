/*
 * Renders GPU video transitions: two or more source frames are drawn through a series of passes
 * into framebuffer textures taken from a pool. The caller first passes the output size and a
 * FramebufferManager to create(Dimensions, FramebufferManager). It then calls frameInit to get the
 * targets and addSource for each source slot. The per-pass hooks getSourceDimensions,
 * getShaderProgram, translate and setupTextures follow, for pass numbers below getPassCount.
 * getResult hands out the last bound target with an extra reference, and frameDispose then
 * releases sources and targets. setPosition and setLength feed timing into _value, and subclasses
 * map _value.getValue(), optionally through _indicator, into per-pass shader values.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.IFramebufferTexture;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition;
import com.dravalor.android.videoengine.tools.Dimensions;

public abstract class AbstractVideoTransition implements IVideoTransition {

    /**
     * Tag for the debug line setPosition writes each time the position changes.
     */
    private static final String TAG                = AbstractVideoTransition.class.getSimpleName();

    /************************************* Members *****************************************/
    protected Context           _context           = null;
    /**
     * Maps the raw value from _value before subclasses give it to a shader; every subclass falls
     * back to the raw value when this is null.
     */
    protected IIndicator        _indicator         = null;
    /**
     * Shared timing state: setPosition and setLength write its fields, and subclasses read the
     * animated value through getValue on every pass.
     */
    protected PositionValue     _value             = new PositionValue();

    /************************************* Plumbing ****************************************/
    protected ITexture[]        _sources           = null;
    /**
     * The target bound by the most recent setupTextures call; after the final pass it holds the
     * transition's output, which getResult returns.
     */
    protected IFramebufferTexture          _target            = null;
    /**
     * Render targets whose count is fixed by the constructor's textureCount; frameInit fills them
     * each frame and frameDispose releases them.
     */
    protected IFramebufferTexture[]        _targets           = null;
    /**
     * Output size set by create; the default frameInit sizes every target from it.
     */
    protected Dimensions        _dimensions        = null;
    protected FramebufferManager  _framebufferManager = null;

        /***************************************************************************************
         *
         * Public constructor
         *
         * @param context The context to use
         *
         ***************************************************************************************/
    public AbstractVideoTransition(Context context, IIndicator indicator) {
        // Defaults to one target and two sources, which fits the base two passes that both draw
        // into _targets[0].
        this(context, indicator, 1, 2);
    }

    /***************************************************************************************
     *
     * Public constructor
     *
     * @param context The context to use
     * @param textureCount The needed count of target textures
     *
     ***************************************************************************************/
    public AbstractVideoTransition(Context context, IIndicator indicator, int textureCount) {
        // Keeps two sources but lets a subclass choose the number of targets, as the three-target
        // single-pass base does.
        this( context, indicator, textureCount, 2 );
    }

    /**
     * Field initializers run before the constructor body, so this 2 is always replaced by the
     * sourceCount argument.
     */
    private int _neededSourceCount = 2;
    /***************************************************************************************
     *
     * Public constructor to make sure to end up with stuff set up
     *
     * @param context The context to use
     * @param textureCount The count of texture targets needed by this transition
     * @param sourceCount The count of source textures needed by this transition
     *
     ***************************************************************************************/
    public AbstractVideoTransition(Context context, IIndicator indicator, int textureCount, int sourceCount)
    {
        _context = context;
        _indicator = indicator;

        _neededSourceCount = sourceCount;

        // The array sizes are fixed here; addSource and frameInit index into these arrays, so an
        // index at or beyond sourceCount or textureCount throws ArrayIndexOutOfBoundsException.
        _sources = new ITexture[_neededSourceCount];
        _targets = new IFramebufferTexture[textureCount];
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#getNeededSourceCount()
     *
     ***************************************************************************************/
    public final int getNeededSourceCount()
    {
        return _neededSourceCount;
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#addSource(int,
     * com.dravalor.android.videoengine.mixlist.interfaces.IMXSample)
     *
     ***************************************************************************************/
    public final void addSource(int idx, IMXSample sample) {
        // The sample is stored as a texture, so every sample passed here must also implement
        // ITexture. addRef takes the reference that frameDispose later releases.
        _sources[idx] = (ITexture) sample;
        ((ITexture) sample).addRef();
    }

    /***************************************************************************************
     *
     * Overridden method
     *
     ***************************************************************************************/
    public final void create(Dimensions dim, FramebufferManager factory) {
        // Only stores the two references. A subclass create() that reads _dimensions, such as the
        // blur sizing, needs this call to have run first.
        _dimensions = dim;
        _framebufferManager = factory;
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#frameInit()
     *
     ***************************************************************************************/
    public void frameInit() {
        // Gets one full-output-size target per slot on each frame; frameDispose gives them back,
        // so each frameInit pairs with one frameDispose.
        for( int i=0; i<_targets.length; i++ ) {
            _targets[i] = _framebufferManager.getFramebufferTexture(_dimensions.getWidth(), _dimensions.getHeight());
        }
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#begin()
     *
     ***************************************************************************************/
    public void begin() {
        // Enable capability to blend
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, result = src*a + dst*(1-a). A later pass drawn into the same
        // target mixes with what is already there by the shader's output alpha, and this is how
        // the two passes into _targets[0] combine.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Disable the depth test
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#getPassCount()
     *
     ***************************************************************************************/
    public int getPassCount() {
        // Pass 0 draws source 0 and pass 1 draws source 1; see setupTextures.
        return 2;
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#getUsedSource(int)
     *
     ***************************************************************************************/
    public final ITexture getUsedSource(int pass) {
        return null;
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#getSourceDimensions(int)
     *
     ***************************************************************************************/
    public Dimensions getSourceDimensions(int pass) {
        // The pass number is used directly as the source index, so pass 0 reports source 0's size
        // and pass 1 reports source 1's size.
        return new Dimensions( _sources[pass].getWidth(), _sources[pass].getHeight() );
    }

    /***************************************************************************************
     *
     * Overridden method
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#translate(int,
     * float[], int, float[], int, float[], int, float[])
     *
     ***************************************************************************************/
    public void translate(int pass,
            float[] p_model_data,
            int p_model_offset,
            float[] m_view_matrix,
            int p_view_matrix_offset,
            float[] p_projection_data,
            int p_projection_offset,
            float[] m_size_matrix) {
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#getShaderProgram(int)
     *
     ***************************************************************************************/
    public ShaderProgram getShaderProgram(int pass) {
        // The base class gives no program; each concrete transition overrides this to set its
        // shader value for the pass.
        return null;
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#setupTextures(int, Mesh)
     *
     ***************************************************************************************/
    public void setupTextures(int pass, Mesh mesh) {
        // Both passes render into the same target and only pass 0 clears it. Pass 1 therefore
        // draws over pass 0's image, and the blending set in begin mixes the two.
        _target = _targets[0];
        _target.bindAsTarget();

        if( pass == 0) {
            clearCurrentTarget();
            mesh.addTexture(_sources[0]);
        } else if (pass == 1) {
            mesh.addTexture(_sources[1]);
        }
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#end()
     *
     ***************************************************************************************/
    public void end() {
        // Only turns off the blending that begin enabled; depth testing stays disabled.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#frameDispose()
     *
     ***************************************************************************************/
    public void frameDispose() {
        int i;
        for( i=0; i<_sources.length; i++ ) {
            // Releases the reference addSource took, so every slot must have been filled since the
            // last dispose; otherwise release is called on null.
            _sources[i].release();
            _sources[i] = null;
        }

        // Targets go back with release. _target is not cleared here, so any getResult call for
        // this frame has to come before this method.
        if( _targets != null ) {
            for( i=0; i<_targets.length; i++ ) {
                _targets[i].release();
                _targets[i] = null;
            }
        }
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#getResult()
     *
     ***************************************************************************************/
    public final ITexture getResult() {
        // Adds a reference on behalf of the caller, who then owns one release. Before any
        // setupTextures call this returns null.
        if( _target != null ) {
            _target.addRef();
        }

        return _target;
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#setPosition(com.dravalor.android.videoengine.data.Time)
     *
     ***************************************************************************************/
    public void setPosition(Time position) {
        // Only the raw position is stored; the value the subclasses use comes from
        // _value.getValue().
        _value._position = position.getPosition();
        Debug.d( TAG, "Position set to " + _value._position );
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#setLength(com.dravalor.android.videoengine.data.Time)
     *
     ***************************************************************************************/
    public void setLength(Time length) {
        // Stores the raw length next to the position in _value.
        _value._length = length.getPosition();
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#getLength()
     *
     ***************************************************************************************/
    public Time getLength() {
        // Builds a new Time from the stored length on each call.
        return new Time( _value._length );
    }

    /***************************************************************************************
     *
     * @see com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition#getPosition()
     *
     ***************************************************************************************/
    public Time getPosition() {
        // Builds a new Time from the stored position on each call.
        return new Time( _value._position );
    }

    /***************************************************************************************
     *
     * Clear the current target
     *
     ***************************************************************************************/
    protected void clearCurrentTarget() {
        // Clears to opaque black, so any area a pass leaves uncovered stays black at full alpha;
        // the depth buffer is cleared as well.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
}
