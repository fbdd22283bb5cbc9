/*
 * Copies an effect description into adapter form. The constructor sizes the base class for the
 * original's parameter count, stores the native id, and rebuilds each parameter description as an
 * EffectParameterDescAdapter bound to the native effect address. The native id can later be
 * replaced through setNativeRessource.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterID;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.ParameterType;

/**
 * Adapts an effect description and its parameter descriptions to their native counterparts
 *
 */
public class EffectDescAdapter extends AbstractEffectDescription implements INativeRessource {
	private static final String TAG = EffectDescAdapter.class.getSimpleName();
	
	private int _nativeID;

	
	public EffectDescAdapter(IEffectDescription orignalDesc, int nativeID, int nativeEffectId){
		// The super call must come first, so the parameter count sizes the base before initParams
		// fills it.
		super(orignalDesc.getParameters().size());
		_nativeID = nativeID;
		initParams(orignalDesc, nativeEffectId);
		Debug.v(TAG, "creating description with original: " + orignalDesc + ", native: " + nativeID);
	}

	/**
	 * cls is cast to Class<T> without a check, while T itself is inferred from the min, max,
	 * default and neutral values passed alongside.
	 */
	private static <T extends Number> EffectParameterDescAdapter<T> createDesc(long nativeEffectAdress, IEffectType number,
																	Class<?> cls, IEffectParameterID id, String name, T min, T max,
																			   int steps, T defValue, T neutralValue) {

		return new EffectParameterDescAdapter<T>(nativeEffectAdress, number, (Class<T>) cls, id, name, min, max, steps, defValue, neutralValue);
	}


	/**
	 * nativeEffectAdress receives the int nativeEffectId widened to long; each parameter's name,
	 * range, step count, default and neutral values are copied into a new descriptor registered
	 * under the same ParameterType key.
	 */
	private void initParams(IEffectDescription orignalDesc, long nativeEffectAdress){
		for(ParameterType<?> param : orignalDesc.getParameters()){
			// The cast narrows the parameter to a Number type so the lookup yields a numeric
			// description.
			IEffectParameterDescription<? extends Number> origParamDesc = orignalDesc.getEffectParameter((ParameterType<? extends Number>) param);

			IEffectParameterDescription<?> desc = createDesc(nativeEffectAdress, origParamDesc.getEffectID(), param.getType(), param.getID(),
											origParamDesc.getName(), origParamDesc.getRangeMin(),
											origParamDesc.getRangeMax(), origParamDesc.getStepCount(),
											origParamDesc.getDefaultValue(), origParamDesc.getNeutralValue());

			addEffectParameterDescription(param, desc);

		}
		
	}

	@Override
	public void setNativeRessource(int id) {
        _nativeID = id;
	}

	@Override
	public int getNativeRessource() {
		return _nativeID;
	}
	
	@Override
	protected void finalize() throws Throwable {
		Debug.v(TAG, "finalize");
		super.finalize();
	}

}
