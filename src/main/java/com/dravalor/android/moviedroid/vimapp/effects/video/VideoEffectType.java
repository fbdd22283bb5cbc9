/*
 * Lists the effect types this package adds, each tied to a model class that createEffectModel
 * instantiates reflectively; IDs are ordinals and every type reports the type name "video".
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;

public enum VideoEffectType implements IEffectType {

	VIMAPP_AUTOMATIC_PICTURE_MOVEMENT(AutomaticPictureMovementEffect.class),
  VIMAPP_SIZE_POS(SizePosEffect.class);

  public static final String VIMAPP_PREFIX = "vimapp_";

	private Class<? extends IEffect> _clazz;
	VideoEffectType(Class<? extends IEffect> effectClass) {
		_clazz = effectClass;
	}

	@Override
	public IEffect createEffectModel() throws InstantiationException, IllegalAccessException {
		if(_clazz != null)
			return _clazz.newInstance();
		else
			return null;
	}

	@Override
	public int getID() {
		return ordinal();
	}

	@Override
	public String getTypeName() {
		return "video";
	}

	@Override
	public String getName() {
		return name();
	}
}
