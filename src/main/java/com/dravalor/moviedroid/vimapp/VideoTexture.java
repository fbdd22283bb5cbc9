/*
 * Wraps one OpenGL external OES texture together with its size, translation matrix, playback
 * position and sample flags for the render engine. The texture is created lazily on the first
 * bind. It is reference counted, and once the count drops to zero its deletion is queued as GL
 * work on the default GL thread through MainEGLManager. A handle of -1 means no texture exists.
 */
package com.dravalor.moviedroid.vimapp;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.target.interfaces.ITextureTranslationer;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoTexture implements ITexture, ITextureTranslationer{
	
	protected static final String TAG = VideoTexture.class.getSimpleName();
	private int _width;
	private int _height;
	private float[] _translationMtx;
	private EnumSet<IMXSample.Flag> _flags;
	/**
	 * One-element array because glGenTextures and glDeleteTextures take an int array plus offset.
	 */
	private final int[] _textureHandle = new int[1];
	private Dimensions _realDimensions = new Dimensions();
	/**
	 * Starts at 1 for the creator's reference.
	 */
	private AtomicInteger _refCount = new AtomicInteger(1);
	private Time _time;
	/**
	 * Runs on a GL thread through MainEGLManager, because GL calls need the context. Resetting to
	 * -1 stops a second delete and lets bind create a new texture.
	 */
	private MainEGLManager.GLWork _glDisposable = new MainEGLManager.GLWork() {
		
		@Override
		public void doGLWork() {
			if (_textureHandle[0] > -1) {
				GLES20.glDeleteTextures(1, _textureHandle,0);
				_textureHandle[0]=-1;
			}
		}
	};
	public VideoTexture() {
		_textureHandle[0] = -1;
	}

	public void setSize(int width,int height) {
		_width = width;
		_height = height;
		_realDimensions = new Dimensions(_width, _height); 
	}
	
	@Override
	public void setPosition(Time t) {
		_time = t;
	}
	@Override
	public Time getPosition() {
		return _time;
	}

	public void setTranslationMatrix(float[] mtx) {
		_translationMtx = mtx;		
	}
	
	@Override
	public void create() {
		if (_textureHandle[0] < 0) {
			GLES20.glGenTextures(1, _textureHandle,0);
			GLESHelper.checkGlError("glGenTextures");
			// A handle still below zero after generation means creation failed.
			if (_textureHandle[0] < 0) {
				throw new RuntimeException("Error loading texture: " + GLES20.glGetError() + ", " + GLES20.glGetString(GLES20.glGetError()));
			} 
		}
	}
	
	@Override
	public void bind(int  shaderHandle) {
		//create texture
		if (_textureHandle[0] < 0) {
			create();
		}

        //Activate texture unit
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0+shaderHandle);
		// Unbinds the unit before binding this texture's handle.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textureHandle[0]);
	}

	@Override
	public int getWidth() {
		return _width;
	}

	@Override
	public int getHeight() {
		return _height;
	}

	@Override
	public int getTextureID() {
		return _textureHandle[0];
	}

	@Override
	public boolean usingOGLESExtention() {
		// Always true, since bind uses the GL_TEXTURE_EXTERNAL_OES target.
		return true;
	}

	@Override
	public float[] getTextureTranslationMatrix() {
		return _translationMtx;
	}

	@Override
	public EnumSet<IMXSample.Flag> getFlags() {
		return _flags;
	}

	@Override
	public void setFlags(EnumSet<IMXSample.Flag> flags) {
		_flags = flags;
	}

	@Override
	public int addRef() {
		return _refCount.incrementAndGet();
	}

	@Override
	public int release() {
		int ret = _refCount.decrementAndGet();
        // With the initial 1 and one addRef (2), the second release reaches 0 and queues the
        // deletion.
        if (ret <= 0) {
        	MainEGLManager.getInstance().addGLDisposable(_glDisposable, MainEGLManager.GLThreadType.Default);
        }
        return ret;
	}

	@Override
	public Dimensions getRealDimensions() {
		return _realDimensions;
	}
}
