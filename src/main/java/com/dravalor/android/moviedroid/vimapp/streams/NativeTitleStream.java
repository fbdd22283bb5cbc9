/*
 * Renders a configurable text title through native code into a GL texture and serves it as a
 * cached video sample. init creates the native renderer with the fonts path. setConfiguration
 * passes title, font, size, colour and view size and, when accepted, resets the cached size.
 * getFrameRes asks native code to calculate the text size for the render resolution when needed,
 * and the two-argument getSample renders the texture once at the mixer's frame size. flush
 * releases the texture so the next getSample renders again; a destroy-GL listener registered in
 * the constructor calls it, and dispose unregisters it.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.ITitleStreamConfiguration;
import com.dravalor.android.moviedroid.vimapp.interfaces.IVideoStream;
import com.dravalor.android.renderengine.GLLock;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.renderengine.ogles.textures.BaseTexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.Ratio;

import java.util.EnumSet;

public class NativeTitleStream implements IVideoStream, ITitleStreamConfiguration {
	// The system property points a host without the device's font folder (Robolectric) at one.
	private static final String FONTS_PATH = System.getProperty("moviedroid.fonts", "/system/fonts");
	private BaseTexture _texture;
	private long _nativeId = 0;
	private static final String TAG = NativeTitleStream.class.getSimpleName();
	/**
	 * -1 in either dimension means the text size must be calculated again before use.
	 */
	private int _width = -1;
	private int _height = -1;

	public NativeTitleStream() {
		MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
	}
	
	private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener() {
		@Override
		public void onDestroyGL() {
			flush();
		}
	};

	// native functions
	private native long nativeCreateStream(String filename);

	private native int nativeGetSample(long nativeId, int width, int height, Object lock);
	
	private native int nativeGetTextureHeight(long nativeId);

	private native void nativeFlush(long nativeId);

	private native void nativeDeleteStream(long nativeId);
	// end native functions

	/**
	 * Creates the native title stream with the system fonts directory as font path.
	 */
	public boolean init() {
		boolean ret = true;

		
		// A handle of 0 makes setConfiguration refuse every call and keeps getSample from building
		// a texture.
		this._nativeId = this.nativeCreateStream(FONTS_PATH);
		
		
		return ret;
	}

	public static String getFontsPath() {
		return FONTS_PATH;
	}

	@Override
	public void flush() {
		synchronized (this) {
			// Does work only after a texture exists, and also drops the native side's cached
			// output.
			if (_texture != null) {
				_texture.release();
				_texture = null;
				this.nativeFlush(_nativeId);
			}
		}
	}

	@Override
	public long getDuration() {
		return 0;
	}

	private void checkSize(CSize renderRes) {
		// The size is calculated only when the cached one is unset, but the native bitmap size is
		// read back on every call. After setConfiguration, the next getFrameRes with a 1920x1080
		// render resolution calculates the text size for 1920x1080.
		if (-1 == _width || -1 == _height) {
			nativeCalcTextSize(_nativeId, renderRes.getCx(), renderRes.getCy());
		}
		_width = nativeGetBitmapWidth(_nativeId);
		_height = nativeGetBitmapHeight(_nativeId);
	}

	@Override
	public CSize getFrameRes(CSize renderRes) {
		checkSize(renderRes);
		return new CSize(_width, _height);
	}

	@Override
    public Ratio getFramerate() {
		return null;
	}

	@Override
    public Ratio getAspectRatio() {
		return null;
	}

	protected void finalize() throws Throwable {
		// Deletes the native renderer on collection; dispose does not.
		this.nativeDeleteStream(_nativeId);
		super.finalize();
	}

	@Override
	public IMXSample getSample(long position, IVideoMixer.VideoData videodata) {
		synchronized (this) {
			// Renders only when no texture is cached and the native renderer exists, at
			// videodata's width and height, with the GL lock handed to native code.
			if (_texture == null && _nativeId != 0) {
				int id = this.nativeGetSample(_nativeId, videodata.getWidth(), videodata.getHeight(), GLLock.getInstance());
				// The rendered size replaces the cached one, so later getFrameRes calls skip the
				// size calculation until setConfiguration resets it.
				_width = nativeGetBitmapWidth(_nativeId);
				_height = nativeGetBitmapHeight(_nativeId);
				_texture = new BaseTexture(id, _width, _height, true);
				Debug.d(TAG, "loaded title " + _width + "x" + _height);
				_texture.setPosition(new Time(position));
			}
			// Each call returns a new CACHABLE wrapper over the shared texture.
			ITexture texture = new WrapperTexture(_texture);
			texture.setFlags(EnumSet.of(IMXSample.Flag.CACHABLE));
			return texture;
		}
	}

	@Override
	public IMXSample getSample(long position) {
		// Only the two-argument form has the frame size a title is rendered at; this one logs an
		// error and returns null.
		Debug.e(TAG, "this call is not supported");
		return null;
	}

	@Override
	public String getUniqueID() {
		return null;
	}

	@Override
	public void dispose() {
		MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
	}

	// native functions
	private native boolean nativeCalcTextSize(long nativeID, int width, int height);

	private native int nativeGetBitmapWidth(long nativeId);

	private native int nativeGetBitmapHeight(long nativeId);

	private native String nativeGetTitle(long nativeID);

	private native int nativeGetTextureWidth(long nativeId);

	// end native functions

	@Override
	public boolean setConfiguration(String title, String fontname, int fontSize, int color, int viewwidth, int viewheight) {
		boolean success = false;
		// Refuses without touching the cached size when there is no native renderer, either string
		// is null or fontSize is not positive; for example, a fontSize of 0 returns false.
		if (0 != _nativeId && title != null && fontname != null && fontSize > 0) {
			
			// reset width and height and we need a new calculation of the text size
			_height = -1;
			_width = -1;
			// An existing texture is not released here, so the new title is rendered only after
			// flush.
			success = nativeSetConfiguration(_nativeId, title, fontname, fontSize, color, viewwidth, viewheight);
		}
		return success;
	}

	private native boolean nativeSetConfiguration(long nativeId, String title, String fontname, int fontSize, int color, int viewwidth, int viewheight);

	/* GETTER SECTION */
	@Override
	public String getTitle() {
		// The getters read values back from the native renderer; no Java copies are kept.
		return nativeGetTitle(_nativeId);
	}

	@Override
	public String getFontName() {
		return this.nativeGetFontName(_nativeId);
	}

	@Override
	public int getFontSize() {
		return this.nativeGetFontSize(_nativeId);
	}

	@Override
	public int getColor() {
		return this.nativeGetColor(_nativeId);
	}

	private native String nativeGetFontName(long nativeId);

	private native int nativeGetFontSize(long nativeID);

	private native int nativeGetColor(long nativeID);
}
