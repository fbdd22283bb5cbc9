/*
 * Wraps a stream whose frames come from native code and serves them as textures. init creates the
 * native stream from the file name and init data, and stores the frame size, rates and duration.
 * getSample asks native code for a GL texture id at a position, passing the GL lock, and wraps
 * that id in a BaseTexture. It then returns the texture inside a WrapperTexture flagged cachable.
 * At most one such texture is held here at a time: it is released before the next fetch and on
 * flush, and flush also runs when the EGL manager reports that GL is destroyed.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IVideoStream;
import com.dravalor.android.renderengine.GLLock;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IRenderEngineLock;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.renderengine.ogles.textures.BaseTexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.Ratio;

import java.util.EnumSet;

public class NativeVideoStream implements IVideoStream {

	/**
	 * Handle returned by nativeCreateStream; every native call takes it to address this stream.
	 */
	private long _nativeId;
	
	private String _filename;
	private Ratio _asr;
	private Ratio _framerate;
	private int _width;
	private int _height;
	private long _duration;
	/**
	 * Texture from the most recent getSample. This object owns one reference to it and gives that
	 * reference up before the next fetch or on flush.
	 */
	private BaseTexture _texture;
	
	private static final String TAG = NativeVideoStream.class.getSimpleName();
	
	public NativeVideoStream() 
	{
		// The listener registered here calls flush when GL is destroyed; dispose is the only place
		// that removes it.
		MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
	}

	public boolean init(String filenameUrl, int width, int heigth,
			int frNum, int frDen, int asrNum, int asrDen, long duration, long nativeInitInfos) 
	{
		_nativeId = nativeCreateStream(filenameUrl, nativeInitInfos);
		_filename = filenameUrl;
		_width = width;
		_height = heigth;
		_framerate = new Ratio(frNum, frDen);
		_asr = new Ratio(asrNum, asrDen);
		_duration = duration;
		return true;
	}

	@Override
	public IMXSample getSample(long position) 
	{
		synchronized(this){
			// The previous frame's texture is released before the native call, so no more than one
			// texture is held here between calls.
			RefCountHelper.safeRelease(_texture);
			
			int textureId = nativeGetSample(_nativeId, position, GLLock.getInstance());

			_texture = new BaseTexture(textureId, _width, _height, false);
			_texture.setPosition(new Time(position));
			// The wrapper takes its own reference on _texture, so the returned sample keeps the
			// texture alive after this stream releases its reference on the next call.
			ITexture texture = new WrapperTexture(_texture);
			texture.setFlags(EnumSet.of(IMXSample.Flag.CACHABLE));
			return texture;
		}
	}

	@Override
	public void flush() 
	{
		synchronized(this) {
			// The native reader is flushed only when a texture is held, so a second flush in a row
			// does nothing.
			if(_texture != null) {
				_texture.release();
				_texture = null;
				nativeFlush(_nativeId);
				Debug.d(TAG, "flushing reader for file " + _filename);
			}
		}
	}
	
	@Override
	public long getDuration(){
		// TODO Find duration for a specific native stream
		return 0;
	}

	@Override
	public CSize getFrameRes(CSize renderRes){
		return new CSize(_width, _height);
	}

	@Override
	public Ratio getFramerate() {
		return _framerate;
	}


	@Override
	public Ratio getAspectRatio() {
		return _asr;
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		// Native resources for the handle are freed only when the object is finalized, not in
		// flush or dispose.
		nativeDeleteStream(_nativeId);
		super.finalize();
	}

	@Override
	public IMXSample getSample(long preferredPosotion, IVideoMixer.VideoData videoData) {
		// The mixer's video data is ignored; the texture keeps the size given to init.
		return getSample(preferredPosotion);
	}
	
	@Override
	public String getUniqueID() 
	{
		// The file name is the ID, so two streams on the same file report the same ID.
		return _filename;
	}
	
	@Override
	public void dispose() {
		MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
	}
	
	private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener() {
		
		@Override
		public void onDestroyGL() {
			flush();
		}
	};
	
	private native long nativeCreateStream(String filename, long nativeInitInfos);
	private native void nativeDeleteStream(long nativeId);
	private native int nativeGetSample(long nativeId, long position, IRenderEngineLock lock);
	private native void nativeFlush(long nativeId);
}
