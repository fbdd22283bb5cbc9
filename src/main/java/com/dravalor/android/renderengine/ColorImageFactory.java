package com.dravalor.android.renderengine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.textures.ColorTexture;

/**
 * factory to provide ColorTextures 
 *
 */
public class ColorImageFactory {
	
	/**
	 * Created eagerly when the class loads, which registers the GL destroy listener once.
	 */
	private static ColorImageFactory	_me	= new ColorImageFactory();
	
	/**
	 * gets the image factory
	 * @return image factory
	 */
	public static ColorImageFactory getInstance() {
		return _me;
	}
	
	private SparseArray<ColorTexture>	_colorTextures;
	/**
	 * The cache maps an ARGB int to its texture. It is emptied when the default GL context is
	 * destroyed.
	 */
	private ColorImageFactory() {
		_colorTextures = new SparseArray<ColorTexture>();
		MainEGLManager.getInstance().addDestroyGLListener( new MainEGLManager.DestroyGLListener() {
			@Override
			public void onDestroyGL() {
				dispose();
			}
		}, MainEGLManager.GLThreadType.Default );
	}
	
	/**
	 * creates a color texture
	 * @param xCount texture width
	 * @param yCount texture height
	 * @param colorBit color value (ARGB)
	 * @return ref counted color texture with 'colorBit' Color
	 */
	private ColorTexture createColorTexture( int xCount, int yCount, int colorBit ) {
		// Fills every pixel with the same ARGB value. A 2x2 texture uses 4 entries.
		int[] colors = new int[xCount * yCount];
		for( int i = 0; i < xCount * yCount; i++ ) {
			colors[i] = colorBit;
		}
		return new ColorTexture( Bitmap.createBitmap( colors, xCount, yCount, Bitmap.Config.ARGB_8888 ) );
	}
	
	/**
	 * gets a color texture
	 * @param red r value 
	 * @param green g value 
	 * @param blue b value
	 * @param alpha alpha value
	 * @return ref counted color texture
	 */
	public ColorTexture getColorTexture( int red, int green, int blue, int alpha ) {
		// Components are expected in the range 0 to 255 and are packed as ARGB.
		int color = Color.argb( alpha, red, green, blue );
		return getColorTexture( color );
	}
	
	/**
	 * gets a color texture
	 * @param color color value
	 * @return ref counted color texture
	 */
	public ColorTexture getColorTexture( int color ) {
		// One texture per distinct color value. Later calls reuse the cached instance.
		ColorTexture ref = _colorTextures.get( color );
		if( ref == null ) {
			ref = createColorTexture( 2,2,color );
			_colorTextures.append( color, ref );
		}
		// Every call adds a reference, including the first, so each caller must release its own.
		ref.addRef();
		return ref;
	}
	
	/**
	 * Releases each cached texture once and clears the map, so the next request creates a new
	 * texture.
	 */
	private void dispose() {
		ColorTexture tex;
		for( int i = 0; i < _colorTextures.size(); i++ ) {
			tex = _colorTextures.valueAt( i );
			if( tex != null )
				tex.release();
		}
		_colorTextures.clear();
	}
}
