/*
 * Extends BufferEncoder so that video frames enter the codec through a Surface instead of queued
 * buffers. prepare splits the parent setup into configure, then obtaining the input surface, then
 * prestart, because MediaCodec allows createInputSurface only after configure and before start.
 * Subclasses supply the EGL display, context and surface used to stamp presentation times. For
 * audio, end of stream still goes through the parent's buffer path.
 */
package com.dravalor.android.codec.encoder;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.helper.CodecState;
import com.dravalor.android.logging.Debug;

public abstract class AbstractSurfaceEncoder extends BufferEncoder {
	/** Settings */
	protected static final int EGL_RECORDABLE_ANDROID = 0x3142;
	
	private static final String TAG = "SurfaceEncoder";
	
	/**
	 * Static counter shared by all instances, so each encoder gets its own log tag, for example
	 * "SurfaceEncoder 0" for the first one.
	 */
	private static int _instanceID = 0;
	
	
	/** Variables */
	protected String TAG_ID = null;
	private Surface _surface;
	private int _id;
	
	
	public AbstractSurfaceEncoder() {
		_id = _instanceID++;
		TAG_ID = TAG + " " + _id;
	}
	
	@Override
	public boolean prepare() {
		if(!super.prepare_configure())
			return false;
		
		// MediaCodec.createInputSurface exists only from API 18, so on API 17 and below a Surface
		// over a SurfaceTexture is used instead.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
			setSurface(new Surface(new SurfaceTexture(5000)));
		else
			setSurface(getCodecState(CodecDataType.VIDEO).getMediaCodec().createInputSurface());
		
		return super.prepare_prestart();
	}
	
	/**
	 * must be called after prepare() is called.
	 * @return a input surface the caller can write to
	 */
	public Surface getSurface() {
		return _surface;
	}
	
	private void setSurface(Surface surface) {
		_surface = surface;
	}
	
	public void setPresentationTime(long nsecs) {
		/** Set the presentation time stamp of the current EGL surface frame. */
		if(getSurface() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			EGLExt.eglPresentationTimeANDROID(getEGLDisplay(), getEGLSurface(), nsecs);
			checkEglError("eglPresentationTimeANDROID");
		}
	}
	
	protected void checkEglError(String msg) {
		int error;
		// EGL errors are only logged, never thrown, so the caller carries on.
		if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
			Debug.e(TAG_ID, msg + ": EGL error: 0x" + Integer.toHexString(error));
		}
	}
	
	public abstract EGLDisplay getEGLDisplay();
	public abstract EGLContext getEGLContext();
	public abstract EGLSurface getEGLSurface();
	
	@Override
	public void signalEndOfInputStream(CodecState state) {
		/** Video */
		if(!state.isAudio()) {
			Debug.d(TAG_ID, "SignalEndOfStream called!");
			state.setEosSet(true, System.currentTimeMillis());
			state.getMediaCodec().signalEndOfInputStream();	
		}
		
		/** Audio */
		else {
			super.signalEndOfInputStream(state);
		}
	}
	
	public void destroySurface() {
		if(_surface != null) {
			_surface.release();
			_surface = null;
		}
	}
}
