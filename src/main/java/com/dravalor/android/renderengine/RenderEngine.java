/*
 * Renders a tree of mixlist entries into one OpenGL ES texture. render calls renderMixlist, which
 * recurses depth first: a leaf supplies its own sample (or a black texture), while a branch pushes
 * each child's rendered entry onto _textureStack and hands them to createTransition and
 * renderTransition to be merged. The entry's enabled video effects are then drawn as shader passes
 * by renderEffectList and renderEffect. Textures are shared through RefCountHelper, and each
 * method releases its own references in finally blocks. GL work runs under a shared lock, and
 * every draw goes through the shared mesh, whose mvpMatrix is rebuilt before the draw and reset
 * after it.
 */
package com.dravalor.android.renderengine;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.effects.IEffectEngine;
import com.dravalor.android.renderengine.effects.IEffectFactory;
import com.dravalor.android.renderengine.effects.ITransformationEffectEngine;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.ICopyTexture;
import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.renderengine.interfaces.IRenderEngineLock;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.IFramebufferTexture;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.renderengine.ogles.textures.ColorTexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition;
import com.dravalor.android.videoengine.tools.Dimensions;
import com.dravalor.android.videoengine.tools.Stack;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.DBLRECT;
import com.dravalor.mxmath.MxMath;
import com.dravalor.mxmath.Ratio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the mixlist renderer and the texture copy, and copy is also used internally by
 * renderFrame. The matrix arrays, the mesh and the stack are shared scratch state, so calls into
 * one instance must not overlap.
 */
public class RenderEngine implements IRenderEngine, ICopyTexture {          
    private final static String TAG = RenderEngine.class.getSimpleName();
    /**
     * Scratch 4x4 matrices in android.opengl.Matrix column-major layout. They are rewritten by
     * prepareMatrices and renderTransition before each draw, so no value is carried between draws.
     */
    private float[] _projectionMatrix = new float[16];
    private float[] _modelMatrix = new float[16];
    private float[] _viewMatrix = new float[16];
    /**
     * Default copy shader. It starts null and is created or refreshed lazily through
     * GLESHelper.shaderCheck in copy and renderEffect.
     */
    private ShaderProgram _shader;
    private Mesh _mesh;
    /**
     * Holds the rendered child entries of the branch currently being merged. Children are pushed
     * in mixlist order, so the last child is on top when createTransition pops.
     */
    private Stack<IMixListEntry> _textureStack;
    private Context _context;
    private int _targetWidth;
    private int _targetHeight;
    private Ratio _targetRatio;
    private FramebufferManager _framebufferManager;
    private IEffectFactory _effectFactory;
    /**
     * The lock is taken from the GLLock singleton, so every RenderEngine instance serializes its
     * GL work on the same lock.
     */
    private final IRenderEngineLock _lock = GLLock.getInstance();

    /**
     * Runs when the default GL thread's context is destroyed, because the shader and mesh hold GL
     * objects that are only valid in that context.
     */
    private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener() {
    	@Override
    	public void onDestroyGL() {
    		// _shader is only created on the first copy or effect pass, so it may still be null
    		// here.
    		if (_shader != null)
    			_shader.dispose();
    		
    		_mesh.dispose();
    	}
    };

    /**
     * Stores the target size and its ratio, which later set the black texture size, the last
     * effect's render rect and the transition viewport.
     */
    public RenderEngine(Context context, int width, int height, FramebufferManager manager, IEffectFactory effectFactory) {
        _context   = context;        
        _mesh = Mesh.getInstance();
        _textureStack = new Stack<IMixListEntry>();
        _targetWidth = width;
        _targetHeight = height;
        _targetRatio = new Ratio(_targetWidth, _targetHeight);
        _framebufferManager         = manager;
        _effectFactory              = effectFactory;                
        
        // Registration ties GL cleanup to the EGL manager; dispose removes this same listener
        // instance.
        MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
    }
    
    /**
     * Only future frames are affected: framebuffers, color textures and projections built later
     * use the new size, and ratio-based scales use the new Ratio.
     */
    public void reconfigureTargetResolution(int width, int height) {
		_targetWidth = width;
		_targetHeight = height;
        _targetRatio = new Ratio(_targetWidth, _targetHeight);
	}

    @Override
    public void create() {
        // Forwards to the shared mesh, which renderEffect, copy and renderTransition all draw
        // with.
        _mesh.create();              
    }
    
    /**
     * Returns the texture stored on the top-level entry after recursive rendering, or null for a
     * null mixlist or a failed render. The stack is emptied in finally, so an exception does not
     * leave stale entries for the next call.
     */
    @Override
    public ITexture render(IMixListEntry mixlist) {
        ITexture image = null;
        if (mixlist != null) {                                              
            IMixListEntry returnVal;
            try {
                returnVal = renderMixlist(mixlist);
            } finally {
                // clear it. Should not happen but it is safer than not
                clearTextureStack();
            }
            // Both branches clear the stack again; any entries still present are popped and logged
            // as warnings by clearTextureStack.
            if (returnVal == null) {
                clearTextureStack();
            } else { // returnVal != null
                // in case something went wrong and the stack is not empty we get the results
                clearTextureStack();
                // The result sample is read from the returned entry, because renderEffects stores
                // the final texture on the entry rather than returning it.
                image = (ITexture) returnVal.getResultSample();
            }
        }                               
        return image;
    }

    /**
     * Pops until pop yields null, which this loop treats as empty, logging one warning for each
     * leftover entry.
     */
    private void clearTextureStack() {
        IMixListEntry t;
        do {
            t = _textureStack.pop();
            if (t != null) {
                Debug.w(TAG, "texture stack is not empty!");
            }
        } while (t != null);
    }

    /**
     * Renders one entry and returns it with its result sample set, or returns null when a child
     * fails to render. Children are rendered first, then merged by a transition, and finally this
     * entry's own effects are applied to the merged or leaf texture.
     */
    public IMixListEntry renderMixlist(IMixListEntry mixlist) {
        final int size = mixlist.getMixListSize();
        ITexture imageSample = null;
        // The effect list is built before recursing, so it reflects this entry only, not its
        // children.
        final ArrayList<IEffect> effectList = buildEffectList(mixlist);
        IMixListEntry renderedEntry;
        try {                         
            if (size > 0) {
                int error = -1;
                
                // Each child result is pushed in order. For a branch with children A and B, the
                // stack holds A then B, with B on top for createTransition.
                for (int i = 0; i < size; ++i) {                    
                    IMixListEntry result = renderMixlist(mixlist.getMixListEntry(i));
                    if (result == null) {
                        error = i;
                        Debug.e(TAG, "MixListEntry is null");
                        break;
                    } else {                        
                       _textureStack.push(result);
                    }
                }
                
                // if something went wrong we remove all textures on the mixlist stack!
                for (int i = 0; i < error; ++i) {
                    // When child index error failed, children 0 to error-1 were pushed, so exactly
                    // error pops remove them. For example, a failure at index 2 pops two entries.
                    // The default of -1 skips this loop.
                    _textureStack.pop();
                }
                
                // only create the transition if no error occurred
                if (error == -1) {
                	// create transitions
                    imageSample = createTransition(mixlist);
                }                
            } else { // size <= 0                
                // we have no mixlist but only one videoclip or picture
                imageSample = (ITexture) mixlist.getResultSample();
                // A leaf path: the entry's own sample is created in GL and may be replaced by a
                // framebuffer copy in renderFrame.
                try {                    
                    if (imageSample != null) {
                    	imageSample.create();
                        // cachable feature, if we already rendered this image we do NOT copy it, if it is
                        // not in the effectlist
                        renderFrame(imageSample, mixlist, effectList);                                                                
                    } else {
                        // no sample available: use a black texture with the default target size
                        imageSample = getColorTexture();
                        // The black fallback is stored on the entry so that the reread below and
                        // renderEffects see it like any other sample.
                        mixlist.setResultSample(imageSample);
                    }
                } catch (Throwable e) {
                    if (imageSample != null) {
                        imageSample.release();
                        imageSample = null;
                    }
                    throw e;
                }
                // Drops the reference to the original sample, because renderFrame may have
                // replaced the entry's result with a copy.
                if (imageSample != null) {
                    imageSample.release();
                }
                // Rereads the entry's result, which is either the copy made by renderFrame, the
                // black texture, or the original cachable or to-be-effected sample.
                imageSample = (ITexture) mixlist.getResultSample();
            }
            // A null sample here means a transition was skipped because a child failed, so null
            // propagates up to the caller.
            renderedEntry = imageSample == null ? null : renderEffects(imageSample, mixlist, effectList);
        } finally {
            if (imageSample != null) {
                imageSample.release();
            }
        }
        
        return renderedEntry;
    }
    
    /**
     * Builds a black texture at the current target size. The lock is taken only if present, so
     * this can also run while createTransition already holds it.
     */
    private ColorTexture getColorTexture() {    			
		if (_lock != null) {
			_lock.lock();
		}
		try {
			// The texture is obtained from a shared color factory by color; its size is set on
			// every call, because the target size can change through reconfigureTargetResolution.
			final ColorTexture colorTexture = ColorImageFactory.getInstance().getColorTexture(Color.BLACK);
			colorTexture.setSize(_targetWidth, _targetHeight);
	        colorTexture.create();
	        return colorTexture;
    	} finally {
    		if (_lock != null) {
    			_lock.unlock();
    		}
    	}
    }

    
    // -----------------------------------
    //              Rendering
    // -----------------------------------
    private ITexture renderEffect(ITexture sampleTex, IEffectEngine effectEngine, IEffectType type, CDblRect renderRect, String uniqueID, float[] sizePosMatrix) {
        // Runs every shader pass of one effect engine in order, feeding each pass the previous
        // pass's output and rendering into a framebuffer sized by calcTargetRect. It returns the
        // last output, or the input itself when the engine has no shaders. The reference taken
        // here is handed back to the caller.
        ITexture result = RefCountHelper.assign(null, sampleTex);
        
        final  List<ShaderProgram> shaderList = effectEngine.getShader();
        for (int i = 0; i < shaderList.size(); ++i) {
            ITexture lastTex = null;            
            // Takes a separate reference to this pass's source, because result is reassigned to
            // the new output below while the pass still reads from srcTexture.
            ITexture srcTexture = RefCountHelper.assign(null, result);            
            try {
                long t1 = System.currentTimeMillis();
                
                ShaderProgram shader = shaderList.get(i);
                    
                // The source rect always starts at the origin and matches the incoming texture
                // size, so calcTargetRect sees the true dimensions of the previous pass's output.
                CDblRect srcRect = new CDblRect(0, 0, srcTexture.getWidth(), srcTexture.getHeight());
                CDblRect targetRect = effectEngine.calcTargetRect(i, srcRect, renderRect);          
                // The framebuffer size comes from the rounded target rect. For example, 1279.6 x
                // 719.5 gives 1280 x 720.
                lastTex = getFrameBufferTexture(targetRect);                    	
            	// Binding is only done for framebuffer textures; the manager's result is checked
            	// rather than assumed.
            	if (lastTex instanceof IFramebufferTexture) {
            		((IFramebufferTexture)lastTex).bindAsTarget();
            	}
            	
                // Sets the mesh's mvpMatrix to projection times view times a model scale for this
                // target size; the size and position matrix is multiplied onto it below.
                prepareMatrices(srcRect, targetRect);
                effectEngine.setSource(i, srcTexture);
                effectEngine.setTarget(i, lastTex);
                effectEngine.setupMesh(i, _mesh);
                
                // The engine returns the viewport as x, y, width and height, in that order, for
                // glViewport.
                int[] viewport = effectEngine.getViewport(i, srcRect, targetRect);

                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
                shader = GLESHelper.shaderCheck(_context, shader, _mesh);
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                // Only the final pass gets the combined transformation matrix; earlier passes use
                // identity, so the transform is applied once, not once for each pass.
                float[] adaptedSizePosMatrix = GLESHelper.IDENTITY_MATRIX;
                if (i == shaderList.size() - 1 && sizePosMatrix != null) {
                    adaptedSizePosMatrix = sizePosMatrix;
                }
                
                // multiplyMM must not write into an array it also reads, so the current mvp is
                // cloned and used as the left operand. The result is the old mvp times the size
                // and position matrix.
                final float[] previousMatrix = _mesh.mvpMatrix.clone();
                Matrix.multiplyMM(_mesh.mvpMatrix, 0, previousMatrix, 0, adaptedSizePosMatrix, 0);

                _shader = GLESHelper.shaderCheck(_context, _shader, _mesh);

                shader.useProgram();
                shader.renderSynchronized(_mesh);                
                // Moves result to this pass's output. The finally block then drops this
                // iteration's local references, leaving result as the only one kept.
                result = RefCountHelper.assign(result, lastTex);
                
                effectEngine.releaseTextures(i);
                
                long t = System.currentTimeMillis() - t1;
                Debug.v(TAG, "render effect " + type + "#" + i + "(" + shader.getClass().getSimpleName() + ") @ " + t + " ms\n\tsource: " + srcRect + "\n\ttarget: " + targetRect + "\n\tviewport: " + viewport[0] + ", " + viewport[1] + ", " + viewport[2] + ", " + viewport[3] + "\n\tmatrix:\n" + GLESHelper.matrixAsString(adaptedSizePosMatrix));
            } finally {
                // Resetting the mesh after every pass, even a failed one, keeps textures and
                // settings bound by setupMesh from leaking into the next draw.
                _mesh.reset();                
                RefCountHelper.safeRelease(lastTex);
                RefCountHelper.safeRelease(srcTexture);
            }
        }
        return result;
    }

    /**
     * Rounds the rect's double width and height to whole pixels before requesting a framebuffer
     * texture from the manager.
     */
    private ITexture getFrameBufferTexture(DBLRECT targetRect) {
        return _framebufferManager.getFramebufferTexture((int)Math.round(MxMath.RectWidth(targetRect)), (int)Math.round(MxMath.RectHeight(targetRect)));
    }

    /**
     * Applies the effect list to a sample, stores the final texture on the entry and returns that
     * entry. With an empty list, the input sample itself becomes the result.
     */
    private IMixListEntry renderEffects(ITexture sampleTex, IMixListEntry mixlistEntry, ArrayList<IEffect> effectList) {                
        final int effectListSize = effectList.size();
        // Takes a local reference so that the input can be swapped for the effected texture
        // without touching the caller's reference.
        ITexture sampleTexture = RefCountHelper.assign(null, sampleTex);
		if (effectListSize > 0) {            
		    ITexture localSampleTexture = null;
		    try {
		        localSampleTexture = renderEffectList(sampleTex, mixlistEntry, effectList);
		        sampleTexture = RefCountHelper.assign(sampleTexture, localSampleTexture);
		    } finally {
		        RefCountHelper.safeRelease(localSampleTexture);
		    }            
		}        
		// The entry now owns the stored sample, so the local reference is released right after.
		mixlistEntry.setResultSample(sampleTexture);                  
		RefCountHelper.safeRelease(sampleTexture);        
		return mixlistEntry;
	}

	/**
	 * Runs the effects in list order under the lock, chaining each effect's output into the next.
	 * Effects with no engine, an engine that fails init, or no need to render are skipped. The
	 * returned texture carries a reference for the caller.
	 */
	private ITexture renderEffectList(ITexture sampleTex, IMixListEntry mixlistEntry, ArrayList<IEffect> effectList) {		
	    ITexture sampleTexture = RefCountHelper.assign(null, sampleTex);
	    // sync each effect on this thread
	    _lock.lock();
	    try {
	        float[] sizePosMatrix = null;
	        // The render rect is the full target size; only the last effect renders into it, so
	        // the final image matches the output resolution.
	        CDblRect renderRect = new CDblRect(0, 0, _targetWidth, _targetHeight);
	        int effectListSize = effectList.size();
	        for (int j = 0; j < effectListSize; ++j) {
	            IEffect effect = effectList.get(j);
	            String uniqueID = mixlistEntry.getUniqueID();
	            // The engine is looked up by effect type, by whether the input uses the OES
	            // texture extension, and by the entry's unique ID. The extension flag is read from
	            // the original input sample, not from the current intermediate texture.
	            IEffectEngine effectEngine = _effectFactory.getEffect(_context, effect.getID(), sampleTex.usingOGLESExtention(), uniqueID);
	            if (effectEngine != null ) {
                    // render effect
                    boolean lastInList = (j == (effectListSize-1));
                    CDblRect srcRect = new CDblRect(0, 0, sampleTexture.getWidth(), sampleTexture.getHeight());
                    // Intermediate effects keep the current texture size. For example, a 640x360
                    // source with a 1280x720 target stays at 640x360 until the last effect, which
                    // renders at 1280x720.
                    CDblRect dstRect = lastInList?renderRect:srcRect;
                    ITexture tmp = null;
                    try {
                        // An init failure with IOException skips only this effect; the remaining
                        // effects still run on the unchanged texture.
                        effectEngine.init(uniqueID);
                    } catch (IOException e) {
                        Debug.w(TAG, "effect " + effectEngine.toString() + " cannot be initialized ... skip it");
                        continue;
                    }
                    effectEngine.updateEffectParameter(effect.getEffectDescription());                        
                    // The matrix is collected even when this effect does not render, so a
                    // transform-only effect still affects the last effect's output.
                    float[] transMatrix = getTransformMatrix(effectEngine, srcRect, renderRect);
                    sizePosMatrix = assignTransformMatrix(sizePosMatrix, transMatrix);
                    // An engine may report that no draw is needed, and the texture then passes
                    // through unchanged. Its transformation matrix, already collected above, is
                    // only applied if the last effect renders.
                    boolean doRender = effectEngine.needRendering();                        
                    try {
                        if (doRender) {
                            // The accumulated size and position matrix is passed only for the last
                            // effect in the list; earlier effects receive null and draw without
                            // it.
                            tmp = renderEffect(sampleTexture, effectEngine, effect.getID(), dstRect, uniqueID, lastInList?sizePosMatrix:null);
                            sampleTexture = RefCountHelper.assign(sampleTexture, tmp);
                        }
                    } finally {
                        RefCountHelper.safeRelease(tmp);
                    }                                    
                }
	        }            
	    } finally {
	        _lock.unlock();
	    }
	    return sampleTexture;
    }

    /**
     * Keeps, in their original order, only the effects whose type name is "video" and which are
     * not bypassed. Effects of other types are dropped without logging; bypassed video effects are
     * logged at debug level.
     */
    private ArrayList<IEffect> buildEffectList(IMixListEntry mixlistEntry) {
        ArrayList<IEffect> effectlist = new ArrayList<IEffect>(mixlistEntry.getEffectListSize());

        for (int i = 0; i < mixlistEntry.getEffectListSize(); i++) {
            IEffect effect = mixlistEntry.getEffect(i);
            if (effect.getID().getTypeName().equals("video")) {
                if (effect.bypass()) {
                    Debug.d(TAG, "bypass " + effect.getID().getName());
                } else {
                    effectlist.add(effect);
                }
            }
        }
        return effectlist;
    }

    /**
     * Composes transforms so that the newest one applies last. If A arrives first and then B, the
     * result is the product B times A, so a vertex is transformed by A and then by B. A null
     * transMatrix leaves the current value unchanged, and the first non-null one is cloned so the
     * engine's array is never modified.
     */
    private float[] assignTransformMatrix(float[] sizePosMatrix, float[] transMatrix) {
        if (transMatrix != null) {
            if (sizePosMatrix == null) {
                sizePosMatrix = transMatrix.clone();
            } else {
                float[] tmp = GLESHelper.IDENTITY_MATRIX.clone();
                Matrix.multiplyMM(tmp, 0, transMatrix, 0, sizePosMatrix, 0);
                sizePosMatrix = tmp;
            }
        }
        return sizePosMatrix;
    }

    /**
     * Returns null for engines that do not implement the transformation interface. Otherwise it
     * passes the rects together with integer ratios built from their truncated widths and heights.
     */
    private float[] getTransformMatrix(IEffectEngine effectEngine, CDblRect srcRect, CDblRect targetRect) {
        float[] result = null;

        if (effectEngine instanceof ITransformationEffectEngine) {
            result = ((ITransformationEffectEngine)effectEngine).getTransformationMatrix(srcRect,
                        new Ratio((int)MxMath.RectWidth(srcRect), (int)MxMath.RectHeight(srcRect)),
                        targetRect,
                        new Ratio((int)MxMath.RectWidth(targetRect), (int)MxMath.RectHeight(targetRect)));
        }

        return result;
    }

    /**
     * Builds the mvp used for effect passes and copies: a perspective projection matching the
     * target rect's aspect ratio, a camera on the z axis looking at the origin, and a model scale
     * from GLESHelper.getScale.
     */
    private void prepareMatrices(DBLRECT srcRect, DBLRECT targetRect) {
        final int texWidth   = (int)Math.round(MxMath.RectWidth(targetRect));
        final int texHeight  = (int)Math.round(MxMath.RectHeight(targetRect));
        // Uses the unrounded sizes, so a 1279.6 x 720 rect gives an aspect of about 1.777, not
        // 1280/720.
        final double texRatio = MxMath.RectWidth(targetRect) / MxMath.RectHeight(targetRect);


        Matrix.setIdentityM(_projectionMatrix, 0);
        // A 67 degree vertical field of view with near and far planes of 0.1 and 100000; the
        // camera at z=20 below has to stay between those planes.
        Matrix.perspectiveM(_projectionMatrix, 0, 67, (float)texRatio, 0.1f, 100000.0f);
        Matrix.setLookAtM(_viewMatrix, 0, 0f, 0f, 20f, 0f, 0f, 0f, 0f, 1f, 0f);
        Matrix.setIdentityM(_modelMatrix, 0);
        // Passes the target size as both the source and destination size, together with the
        // engine's target ratio, to obtain the x and y scale factors. The z scale is zero, which
        // flattens the mesh onto the z=0 plane.
        final float[] scale = GLESHelper.getScale(texWidth, texHeight, texWidth, texHeight, _targetRatio);        
        Matrix.scaleM(_modelMatrix, 0, scale[0], scale[1], 0f);
        // The mvp equals projection times view times model. The second call reads and writes the
        // same array, which android.opengl.Matrix permits when the result overlaps the right
        // operand.
        Matrix.multiplyMM(_mesh.mvpMatrix, 0, _viewMatrix, 0, _modelMatrix, 0);
        Matrix.multiplyMM(_mesh.mvpMatrix, 0, _projectionMatrix, 0, _mesh.mvpMatrix, 0);
    }

    // -----------------------------------
    //              Transition
    // -----------------------------------
    private ITexture createTransition(IMixListEntry mixlistEntry) {
        // Pops this branch's child entries off _textureStack and merges them into one texture
        // through a video transition. A single child with no transition is passed through without
        // drawing.
        ITransition transition = mixlistEntry.getTransition();
        IVideoTransition videoTransition = null;
        final int textureCount = mixlistEntry.getMixListSize();


        
        // With one child and no transition, the child's texture is returned directly and no
        // transition draw happens.
        if (transition == null) {
        	if (textureCount == 1)
                return (ITexture) _textureStack.pop().getResultSample();
        	
    		// Several children without an explicit transition are merged with the default video
    		// transition.
    		videoTransition = (IVideoTransition)VideoTransition.DEFAULT.get(_context);
        } else {
            if (transition instanceof IVideoTransition) {
                videoTransition = (IVideoTransition) transition;
            } else {
                // this should never happen
                // but to be on the safe side we assign an video transition here
            	videoTransition = (IVideoTransition)VideoTransition.DEFAULT.get(_context);
            }
        }

        // Held across the whole merge; getColorTexture and renderTransition also take this lock
        // while it is held here.
        _lock.lock();
        try {

	        // The array is sized by the transition's needed source count, not by the child count.
	        // Every index written below must fall within that count.
	        final ITexture[] textures = new ITexture[videoTransition.getNeededSourceCount()];
	        
	        // Exactly three children take a separate path: the top two entries are discarded, and
	        // the third entry's result is bound as the render target and returned as it is.
	        if (textureCount != 3) {
	        	 // With fewer children than the transition needs, the missing sources are filled
	        	 // with black textures. For example, one child and two needed sources give one
	        	 // iteration, which pops the child and pairs it with black.
	        	 if (videoTransition.getNeededSourceCount() - textureCount > 0) {
	                 // we use transitions with two textures
	        		 
	                 int addTexCount = videoTransition.getNeededSourceCount() - textureCount;	                 
	                 for (int i = 0; i < addTexCount; ++i) {
	                	 IMixListEntry tmp = null;
	                	 if (i <= textureCount) {
	                		 tmp = _textureStack.pop();
	                	 }
	                	 
	                	 IMixListEntry.TransitionDirection transDirection = mixlistEntry.getTransitionDirection();
	                	 // The first popped child is combined with a black texture, and the
	                	 // entry's transition direction decides which side the black texture goes
	                	 // on. This writes slots i and i+1, so it needs at least two source slots.
	                	 if (tmp != null && i == 0) {
		                	 if (transDirection != null) {
		                		 switch (transDirection) {
		                		 
			                		 // A fade in: slot 0 is black and slot 1 is the clip, so the
			                		 // transition runs from black to the footage.
			                		 case IN:
			                			 //footage is faded in, starting with a black clip
			                			 textures[i] = getColorTexture();
			                			 textures[i + 1] = (ITexture) tmp.getResultSample();
			                			 break;
			                			 
			                		// A fade out: the clip is in slot 0 and black in slot 1, so
			                		// the transition ends on black.
			                		case OUT:
			                			 //footage is faded out, starting with clip and ending with black
			                			 textures[i] = (ITexture) tmp.getResultSample();
			                			 textures[i + 1] = getColorTexture();
			                			 break;
			                			
			                		// Any other direction value falls back to the fade-out layout
			                		// and logs a warning.
			                		default:
			                			textures[i] = (ITexture) tmp.getResultSample();
			                			textures[i + 1] = getColorTexture();
			                			 Debug.w(TAG, "Unknown direction set! Use OUT-transition!");
			                			 break;
			                			 
		                		 }
		                	 }
		                	 else {
		                		 // A null direction is treated like OUT, with the clip first and
		                		 // black second.
		                		 textures[i] = (ITexture) tmp.getResultSample();
	                			 textures[i + 1] = getColorTexture();
	                			 Debug.w(TAG, "No direction set! Use OUT-transition!");
		                	 }
	                	 }
	                	 else if (tmp != null) {
	                		 // A later popped child goes into the next slot along; a later
	                		 // iteration with nothing popped puts black there instead.
	                		 textures[i + 1] = (ITexture) tmp.getResultSample();
	                	 }
	                	 else {
	                		 textures[i + 1] = getColorTexture();
	                	 }
	                 }
	        	 }
	             else {
	                 // Pops in reverse, so each child returns to its mixlist index. With two
	                 // children, the first pop (child 1) goes to slot 1 and the second pop (child
	                 // 0) to slot 0. This fills every slot only when the child count equals the
	                 // needed source count.
	                 for (int i = 0; i < textureCount; ++i) {
	                     textures[textureCount - 1 - i] = (ITexture) _textureStack.pop().getResultSample();
	                 }
	             }
	        	 
	        	 return renderTransition(textures, videoTransition);
	        } else {
	        	  // The two entries on top of the stack are popped and their results are not used.
	        	  _textureStack.pop();
	        	  _textureStack.pop();
	              ITexture texture = (ITexture)_textureStack.pop().getResultSample();
	              ((IFramebufferTexture)texture).bindAsTarget();
	              return texture;
	        }	         
        } finally {
            _lock.unlock();
        }                      
    }

    /**
     * Draws the transition at the target size from the given sources and returns its result. The
     * source textures are released afterwards, so the caller passes ownership of the references in
     * textures.
     */
    private ITexture renderTransition(ITexture[] textures, IVideoTransition videoTransition) {
    	
        // Sources are registered by array index before the lock is taken; index order is the order
        // that createTransition set up.
        for (int i = 0; i < textures.length; ++i) {
            videoTransition.addSource(i, textures[i]);
        }
        ITexture result;
        _lock.lock();
        try {
	        // A transition always draws at the full target size, unlike effect passes, which use
	        // the viewport supplied by the engine.
	        GLES20.glViewport(0, 0, _targetWidth, _targetHeight);
	        Matrix.setIdentityM(_projectionMatrix, 0);
	        Matrix.perspectiveM(_projectionMatrix, 0, 67, (float)_targetRatio.getNumerator() / _targetRatio.getDenominator(), 0.1f, 100000.0f);
	        Matrix.setLookAtM(_viewMatrix, 0, 0f, 0f, 20f, 0f, 0f, 0f, 0f, 1f, 0f);
	        // Calls the transition's setup with the target dimensions and the framebuffer manager,
	        // then its argument-free create, then frameInit and begin. end and frameDispose close
	        // the frame after the passes.
	        videoTransition.create(new Dimensions(_targetWidth,_targetHeight), _framebufferManager);
	        videoTransition.create();
	        videoTransition.frameInit();
	        videoTransition.begin();
	        // Each pass rebuilds the model matrix from identity, so transforms from one pass do
	        // not carry into the next.
	        for (int i = 0; i < videoTransition.getPassCount(); i++) {
	            Dimensions size = videoTransition.getSourceDimensions(i);
	            Matrix.setIdentityM(_modelMatrix, 0);
	            // Scale for the full-size target, given to translate so that the transition can
	            // position this pass's model matrix at the target resolution.
	            final float[] setOrigScale = GLESHelper.getScale(_targetWidth, _targetHeight, _targetWidth, _targetHeight, _targetRatio);
	            videoTransition.translate(i, _modelMatrix, 0, _viewMatrix, 0, _projectionMatrix, 0, setOrigScale);
	            // After translate, the model is scaled by this pass's source size against the
	            // target. For example, a source of the same size as the target uses the same
	            // factors as setOrigScale.
	            final float[] scale = GLESHelper.getScale(size.getWidth(), size.getHeight(), _targetWidth, _targetHeight, _targetRatio);
	            Matrix.scaleM(_modelMatrix, 0, scale[0], scale[1], 0f);
	            // Forms projection times view times model into the mesh's mvp before the pass
	            // shader draws, the same order as in prepareMatrices.
	            Matrix.multiplyMM(_mesh.mvpMatrix, 0, _viewMatrix, 0, _modelMatrix, 0);
	            Matrix.multiplyMM(_mesh.mvpMatrix, 0, _projectionMatrix, 0, _mesh.mvpMatrix, 0);
	            try {
	                ShaderProgram shader = videoTransition.getShaderProgram(i);
	                videoTransition.setupTextures(i, _mesh);
	                shader = GLESHelper.shaderCheck(_context, shader, _mesh);
	                shader.useProgram();
	                shader.renderSynchronized(_mesh);
	            } finally {
	                _mesh.reset();
	            }
	        }
	        // The result is read before end and frameDispose, which close out the transition's
	        // per-frame state.
	        result = videoTransition.getResult();
	        videoTransition.end();
	        videoTransition.frameDispose();
        } finally {
            _lock.unlock();
        }
        // Releases the references to the sources, including black textures from getColorTexture,
        // outside the lock, after the transition has drawn with them.
        for (int i = 0; i < textures.length; ++i) {
            RefCountHelper.safeRelease(textures[i]);
        }
        return result;
    }
    
    /**
     * Copies the sample into a framebuffer only when the entry has no effects and the sample is
     * not flagged CACHABLE, and stores the copy as the entry's result. Otherwise the entry keeps
     * its original sample, either for the effect passes or for reuse as it is.
     */
    private IMixListEntry renderFrame(ITexture sampleTex, IMixListEntry entry, ArrayList<IEffect> effectList) {
        // render the texture to a frame buffer. But only when it is not cachable
        if (effectList.size() <= 0 && 
                (sampleTex == null || sampleTex.getFlags() == null || !sampleTex.getFlags().contains(IMXSample.Flag.CACHABLE))) {
            ITexture localSampleTexture = null;
            try {
                // The copy becomes the entry's result; the local reference is released in finally
                // even if setResultSample throws.
                localSampleTexture = copy(sampleTex);
                entry.setResultSample(localSampleTexture);
            } finally {
                RefCountHelper.safeRelease(localSampleTexture);
            }
        }
        return entry;
    }

    /**
     * Draws the input into a new framebuffer texture of the same size using the default shader,
     * and returns that texture with one reference for the caller. The input's position is carried
     * over to the copy.
     */
    @Override
    public ITexture copy(ITexture input) {
        ITexture sampleTexture = null;
        ITexture tmp           = null;

        _lock.lock();
        try {
            // Source and target are the same rect, so the copy is 1:1 in size and prepareMatrices
            // builds a projection with the input's aspect ratio.
            CDblRect srcRect      = new CDblRect(0, 0, input.getWidth(), input.getHeight());                        
            CDblRect targetRect = srcRect;
            prepareMatrices(srcRect, targetRect);

            // The cast assumes the framebuffer manager returns a framebuffer texture here, since
            // it is bound as the draw target without a type check.
            tmp = getFrameBufferTexture(targetRect);
            ((IFramebufferTexture)tmp).bindAsTarget();
            // The viewport uses the rect size truncated to int; the framebuffer size was rounded,
            // and both agree because the input's size is a whole number.
            GLES20.glViewport(0, 0, (int)targetRect.Width(), (int)targetRect.Height());
            _mesh.addTexture(input);

            _shader = GLESHelper.shaderCheck(_context, _shader, _mesh);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            _shader.useProgram();
            _shader.renderSynchronized(_mesh);
            sampleTexture = RefCountHelper.assign(sampleTexture, tmp);
            
            // Copies the input position as a new Time built from its value, so the copy does not
            // share the input's Time object.
            if (input.getPosition() != null) {
            	tmp.setPosition(new Time(input.getPosition().getPosition()));
            }            	
        } finally {
            // The lock is released first; the local reference and the mesh state are cleaned up
            // even if drawing failed.
            _lock.unlock();
            RefCountHelper.safeRelease(tmp);
            _mesh.reset();
        }

        return sampleTexture;
    }

    /**
     * Only unregisters the GL destroy listener. The shader and mesh are disposed by that listener
     * when the GL context is destroyed, not here.
     */
    @Override
    public void dispose() {
    	MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
    }    
}
