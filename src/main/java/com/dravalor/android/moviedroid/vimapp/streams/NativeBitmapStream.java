/*
 * Loads a still image through native code into a GL texture once and serves wrappers around that
 * texture for any position. init creates the native stream. The first getSample has the native
 * side upload the image under the GL lock and then reads its size, and later calls wrap the same
 * texture again. flush releases the texture and the native cache so the next getSample reloads. A
 * destroy-GL listener registered in the constructor triggers that flush, and dispose only
 * unregisters it.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IVideoStream;
import com.dravalor.android.renderengine.GLLock;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IRenderEngineLock;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.renderengine.ogles.textures.BaseTexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.Ratio;

import java.util.EnumSet;

public class NativeBitmapStream implements IVideoStream {
	/**
	 * Handle of the native stream; it is deleted only in finalize.
	 */
	private long _nativeId;
	private static final String TAG = NativeBitmapStream.class.getSimpleName();

	private String _filename;
	private int _width;
	/**
	 * Both stay 0 until the first getSample, so getFrameRes reports 0x0 before then.
	 */
	private int _height;

	private static final boolean COPY_SAMPLE = false;
	private BaseTexture _texture;

	// native methods
	private native long nativeCreateStream(String filename, long pConfig);

	private native int nativeGetSample(long nativeId, IRenderEngineLock lock);

	private native int nativeGetImageHeight(long nativeId);

	private native int nativeGetImageWidth(long nativeId);

	private native void nativeFlush(long nativeId);

	private native void nativeDeleteStream(long nativeId);

	// end native methods

	public NativeBitmapStream() {
		MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
	}

	private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener() {
		@Override
		public void onDestroyGL() {
			flush();
		}
	};

	public boolean init(String file, int width, int height, long pConfig) {
		boolean ret = true;
		// Returns true whether or not the native stream was created.
		this._nativeId = this.nativeCreateStream(file, pConfig);
		this._filename = file;
		return ret;
	}

	@Override
	public IMXSample getSample(long position) {
		synchronized (this) {
			if (_texture == null) {
				// The GL lock is handed to native code for the upload, and the returned id names
				// the texture.
				int id = this.nativeGetSample(_nativeId, GLLock.getInstance());

				_height = this.nativeGetImageHeight(_nativeId);
				_width = this.nativeGetImageWidth(_nativeId);
				Debug.d(TAG, "loaded bitmap " + _filename + " " + _width + "x" + _height);
				_texture = new BaseTexture(id, _width, _height, true);
				// The position of the first request is stamped on the texture and kept for later
				// calls.
				_texture.setPosition(new Time(position));
			}
			// Each call gets a new wrapper marked CACHABLE over the one shared texture, which only
			// flush releases.
			ITexture texture = new WrapperTexture(_texture);
			texture.setFlags(EnumSet.of(IMXSample.Flag.CACHABLE));
			return texture;
		}
	}

	@Override
	public void flush() {
		synchronized (this) {
			if (_texture != null) {
				_texture.release();
				_texture = null;
				this.nativeFlush(_nativeId);
				Debug.d(TAG, "flushing reader for file " + _filename);
			}
		}
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public CSize getFrameRes(CSize renderRes) {
		return new CSize(_width, _height);
	}

	@Override
	public Ratio getFramerate() {
		return null;
	}

	@Override
	public Ratio getAspectRatio() {
		return new Ratio(1, 1);
	}

	protected void finalize() throws Throwable {
		// Runs on collection regardless of dispose, which does not delete the native stream.
		this.nativeDeleteStream(_nativeId);
		super.finalize();
	}

	@Override
	public IMXSample getSample(long position, IVideoMixer.VideoData videoData) {
		// videoData is not used, and no lock is taken here; getSample passes the lock to native
		// code instead.
		return getSample(position);
	}

	@Override
	public String getUniqueID() {
		return _filename;
	}

	@Override
	public void dispose() {
		MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
	}

}
