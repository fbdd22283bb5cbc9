/*
 * Wraps an IEffect so it carries a native resource id. The constructor builds an EffectDescAdapter
 * from the original description, passing nativeIdResource as the description's native id and
 * nativeRessource as its effect address, while getID() delegates to the wrapped effect. close()
 * zeroes the stored id and finalize() calls it; bypass() always reports false.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;
import com.dravalor.android.renderengine.effects.AbstractIEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;

import java.io.Closeable;
import java.io.IOException;

/**
 * adapter class for IEffect, which wraps the original effect together with its native resource id
 *
 */
public class EffectAdapter extends AbstractIEffect implements INativeRessource, Closeable {
	private final static String TAG = EffectAdapter.class.getSimpleName();
	private IEffect _originalEffect;
	private int _nativeResource;
	
	public EffectAdapter(IEffect originalEffect, int nativeRessource, int nativeIdResource){
		super(new EffectDescAdapter(originalEffect.getEffectDescription(), nativeIdResource, nativeRessource));
		_originalEffect = originalEffect;
		_nativeResource = nativeRessource;
		Debug.d(TAG, "EffectAdapter ctor with native id " + nativeRessource);
		
	}
	
	@Override
	public IEffectType getID() {
		// Returns null instead of failing when no original effect is held.
		return _originalEffect != null ? _originalEffect.getID() : null;
	}
	@Override 
	public void setNativeRessource(int id) {
		_nativeResource = id;

	}
	
	@Override
	public int getNativeRessource(){
		return _nativeResource;
	}

	@Override
	protected void finalize() throws Throwable {
		Debug.d(TAG, "finalizing "+TAG );
		close();
		super.finalize();
	}

	@Override
	public void close() throws IOException {
		// Zero marks a closed adapter, so repeated close calls leave it at zero.
		if(_nativeResource != 0){
			_nativeResource = 0;
		}
	}

	@Override
	public boolean bypass() {
		return false;
	}

}
