/*
 * Decodes one still image file into a GL texture on demand and serves it as the same sample for
 * any position. init fixes a downscale factor and the reported size. getSample decodes the bitmap
 * and builds the texture on first use, then hands out an extra reference on each call. flush drops
 * both the texture and the bitmap so the next getSample rebuilds them. A destroy-GL listener
 * registered in the constructor calls flush when the GL context goes away, and dispose unregisters
 * it.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IVideoStream;
import com.dravalor.android.renderengine.GLLock;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IRenderEngineLock;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.renderengine.ogles.textures.ResourceTexture;
import com.dravalor.android.utilities.BitmapUtilities;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.Ratio;

import java.io.File;

public class BitmapStream implements IVideoStream {
	/**
	 * Guarded by this object's monitor; null means the texture must be rebuilt on the next
	 * getSample.
	 */
	IMXSample _sample; // the sample this bitmap stream returns

	private String _filename;
	private static final String TAG = BitmapStream.class.getSimpleName();
	private final BitmapFactory.Options _options = new BitmapFactory.Options();
	private Bitmap _bitmap;
	private int _scale = 0;
	private int _width;
	private int _height;

	public BitmapStream() {
		_options.inScaled = false;
		// The listener stays registered until dispose is called.
		MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
	}

	private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener() {
		@Override
		public void onDestroyGL() {
			flush();
		}
	};

	@Override
	public CSize getFrameRes(CSize renderRes) {
		return new CSize(_width, _height);
	}

	public boolean init(String file, int width, int height, long pConfig) {
		boolean ret = true;
		// The helper gets 2500 as the max edge. If it returns 2, a 5000x3000 image is reported as
		// 2500x1500 by getFrameRes and decoded at that factor.
		_scale = BitmapUtilities.getScaleForResolutionWithMaxEdge(width, height, 2500);
		_width = width / _scale;
		_height = height / _scale;
		_filename = file;
		return ret;
	}

	@Override
	public void flush() {
		synchronized (this) {
			// The bitmap is recycled only inside this branch, that is, when a sample existed.
			// release drops the reference the stream kept; references handed out by getSample stay
			// with their callers.
			if (_sample != null) {
				_sample.release();
				_sample = null;
				if (_bitmap != null) {
					_bitmap.recycle();
					_bitmap = null;
					Debug.d(TAG, "flushing reader for file " + _filename + " hash: " + hashCode());
				}
			}
		}
	}

	@Override
	public long getDuration() {
		return -1;
	}

	@Override
	public IMXSample getSample(long position) {
		synchronized (this) {
			// should be created, if not we need to recreate it
			if (_sample == null) {
				// we need to create our texture resource
				Debug.d(TAG, "get sample needs recreating resources for file " + _filename);

				if (_bitmap == null) {
					// Decoded as RGB_565 at the _scale from init. A failed decode leaves _bitmap
					// null, so no sample is created and null is returned.
					_bitmap = BitmapUtilities.decodeFile(new File(_filename), 0, _scale, Bitmap.Config.RGB_565, false);
				}
				if (_bitmap != null) {
					_sample = new ResourceTexture(_bitmap);

					if (_sample instanceof ITexture) {
						((ITexture) _sample).create();
					}
				}
			}
			// position is divided by 1,000,000 for the log, so 2,000,000,000 is shown as 2000 ms.
			Debug.d(TAG, "get sample on position " + (position / (1000 * 1000)) + " ms for file: " + _filename);
			if (_sample != null) {
				// Each caller gets its own reference on top of the one the stream keeps, and must
				// release it.
				_sample.addRef();
			}
			return _sample;
		}
	}

	@Override
	public Ratio getAspectRatio() {
		return new Ratio(1, 1);
	}

	@Override
	public Ratio getFramerate() {
		return null;
	}

	@Override
	public IMXSample getSample(long position, IVideoMixer.VideoData videoData) {
		// The GL lock is taken when one exists, so texture creation inside getSample runs under
		// it; videoData is not used.
		IRenderEngineLock lock = GLLock.getInstance();
		if (lock != null) {
			lock.lock();
		}
		try {
			return getSample(position);
		} finally {
			if (lock != null) {
				lock.unlock();
			}
		}
	}

	@Override
	public String getUniqueID() {
		return _filename;
	}

	@Override
	public void dispose() {
		// Only unregisters the listener; it does not flush the texture.
		MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
	}
}
