package com.dravalor.android.videoengine.target.interfaces;

import com.dravalor.android.renderengine.egl.manager.IEGLManager;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.mxmath.Ratio;

import java.lang.ref.WeakReference;

/**
 * getEGLManager returns only a WeakReference, so callers must handle get() returning null and
 * should not keep a strong reference to the manager.
 */
public interface IRenderTarget {

	/**
	 * Resizes the render target.
	 * 
	 * @param width
	 *            New width.
	 * @param height
	 *            New height.
	 * @param asr
	 *            Aspect ratio.
	 */
	void resize(int width, int height, Ratio asr);

	/**
	 * Gets the IEGLManager.
	 * 
	 * @return IEGLManager.
	 */
	WeakReference<IEGLManager> getEGLManager();

	/**
	 * Binds the rendertarget.
	 */
	void bind();
	
	/**
	 * Initialize the rendertarget.
	 */
	void initialize();
	
	/**
	 * Returns true, when this RenderTarget is initialized.
	 * @return Initialized or not.
	 */
	boolean isInitialized();

	/**
	 * Renders the given source texture to this renderTarget.
	 * @param texture Texture to render.
	 */
	void renderTexture(ITexture texture);

	
}
