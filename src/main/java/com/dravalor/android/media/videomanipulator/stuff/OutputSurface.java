/*
 * Gives a decoder a Surface to render into and draws each decoded frame with OpenGL ES 2.
 * setupSurface creates an EGL display, context and pbuffer and makes them current on the calling
 * thread, so drawing and awaitNewImage must run on that thread afterwards. onFrameAvailable, which
 * may come on another thread, only raises a flag under _frameSyncObject. awaitNewImage waits for
 * that flag and latches the frame, then drawImage renders it. release tears down in reverse order.
 */
package com.dravalor.android.media.videomanipulator.stuff;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.textures.VideoTexture;
import com.dravalor.moviedroid.application.MovieDroidApplication;

/**
 * Surface a decoder renders into: an EGL context with a pbuffer of the given size and a
 * SurfaceTexture on an external texture. awaitNewImage latches the next frame and drawImage draws
 * it over the viewport of the current EGL surface.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = OutputSurface.class.getSimpleName();
	/** Wait for a frame when awaitNewImage is given no timeout */
	private static final int FRAME_TIMEOUT_MS = 1000;

	private final int _width;
	private final int _height;
	private EGLDisplay _eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext _eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface _eglSurface = EGL14.EGL_NO_SURFACE;
	private VideoTexture _texture;
	private SurfaceTexture _surfaceTexture;
	private Surface _surface;
	private ShaderProgram _shader;
	/**
	 * Identity until the first latched frame; awaitNewImage refills this same array with the
	 * SurfaceTexture's transform.
	 */
	private final float[] _textureMatrix = new float[16];
	private final Object _frameSyncObject = new Object();
	/**
	 * Set by onFrameAvailable and cleared by awaitNewImage, both under _frameSyncObject.
	 */
	private boolean _frameAvailable;

	public OutputSurface(int width, int height) {
		_width = width;
		_height = height;
	}

	/**
	 * Creates the EGL objects, makes them current on the calling thread and creates the surface.
	 */
	public void setupSurface() {
		_eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// eglInitialize writes the major version into version[0] and the minor into version[1].
		if (_eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(_eglDisplay, version, 0, version, 1)) {
			throw new RuntimeException("unable to initialize EGL14");
		}
		int[] attribList = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Asks for 8 bits per RGBA channel, ES 2 rendering and pbuffer support, and takes only the
		// first match.
		EGL14.eglChooseConfig(_eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0);
		_eglContext = EGL14.eglCreateContext(_eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		if (_eglContext == EGL14.EGL_NO_CONTEXT) {
			throw new RuntimeException("eglCreateContext");
		}
		_eglSurface = EGL14.eglCreatePbufferSurface(_eglDisplay, configs[0], new int[] { EGL14.EGL_WIDTH, _width, EGL14.EGL_HEIGHT, _height, EGL14.EGL_NONE }, 0);
		if (_eglSurface == EGL14.EGL_NO_SURFACE) {
			throw new RuntimeException("eglCreatePbufferSurface");
		}
		// Made current before the texture is created, because the GL calls in VideoTexture need a
		// current context.
		if (!EGL14.eglMakeCurrent(_eglDisplay, _eglSurface, _eglSurface, _eglContext)) {
			throw new RuntimeException("eglMakeCurrent");
		}

		_texture = new VideoTexture();
		_texture.create();
		_texture.setSize(_width, _height);
		Matrix.setIdentityM(_textureMatrix, 0);
		_texture.setTextureTranslationMatrix(_textureMatrix);
		_surfaceTexture = new SurfaceTexture(_texture.getTextureID());
		_surfaceTexture.setOnFrameAvailableListener(this);
		_surface = new Surface(_surfaceTexture);
	}

	public Surface getSurface() {
		return _surface;
	}

	public EGLContext getContext() {
		return _eglContext;
	}

	/**
	 * Waits up to timeout ms (0: FRAME_TIMEOUT_MS) for the next frame and latches it into the
	 * texture. Without a frame the last one stays.
	 */
	public void awaitNewImage(int timeout) {
		synchronized (_frameSyncObject) {
			// A timeout of 0 or below falls back to FRAME_TIMEOUT_MS, so awaitNewImage(0) waits up
			// to 1000 ms.
			long end = System.currentTimeMillis() + (timeout > 0 ? timeout : FRAME_TIMEOUT_MS);
			while (!_frameAvailable) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					Debug.w(TAG, "no new frame within " + (timeout > 0 ? timeout : FRAME_TIMEOUT_MS) + " ms");
					return;
				}
				try {
					// Waits only for the time left, so early wakeups do not stretch the total
					// wait.
					_frameSyncObject.wait(left);
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller and keeps the previous frame.
					Thread.currentThread().interrupt();
					return;
				}
			}
			_frameAvailable = false;
		}
		// Called outside the lock so onFrameAvailable is not blocked while the frame is latched;
		// it needs the context made current by setupSurface.
		_surfaceTexture.updateTexImage();
		_surfaceTexture.getTransformMatrix(_textureMatrix);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (_frameSyncObject) {
			_frameAvailable = true;
			_frameSyncObject.notifyAll();
		}
	}

	/**
	 * Draws the latched frame over the whole viewport of the current EGL surface.
	 */
	public void drawImage() {
		Mesh mesh = Mesh.getInstance();
		try {
			GLES20.glViewport(0, 0, _width, _height);
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			// the mesh's quad spans -0.5..0.5; doubled it covers the viewport
			Matrix.scaleM(mesh.mvpMatrix, 0, 2f, 2f, 1f);
			mesh.addTexture(_texture);
			// Reuses the cached shader when shaderCheck allows it and keeps the result for the
			// next frame.
			_shader = GLESHelper.shaderCheck(MovieDroidApplication.getContext(), _shader, mesh);
			_shader.useProgram();
			_shader.renderSynchronized(mesh);
		} finally {
			mesh.reset();
		}
	}

	public void release() {
		if (_surface != null) {
			_surface.release();
			_surface = null;
		}
		if (_surfaceTexture != null) {
			_surfaceTexture.release();
			_surfaceTexture = null;
		}
		if (_eglDisplay != EGL14.EGL_NO_DISPLAY) {
			// The texture can only be deleted with its context current, so the context is bound
			// again before teardown.
			EGL14.eglMakeCurrent(_eglDisplay, _eglSurface, _eglSurface, _eglContext);
			if (_texture != null) {
				GLES20.glDeleteTextures(1, new int[] { _texture.getTextureID() }, 0);
				_texture = null;
			}
			EGL14.eglMakeCurrent(_eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(_eglDisplay, _eglSurface);
			EGL14.eglDestroyContext(_eglDisplay, _eglContext);
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(_eglDisplay);
		}
		// Reset even when nothing was set up, so a second release skips all EGL calls.
		_eglDisplay = EGL14.EGL_NO_DISPLAY;
		_eglContext = EGL14.EGL_NO_CONTEXT;
		_eglSurface = EGL14.EGL_NO_SURFACE;
		_shader = null;
	}
}
