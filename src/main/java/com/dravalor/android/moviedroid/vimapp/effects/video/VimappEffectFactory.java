/*
 * Builds the engine for an effect type: the two types of this package get their own engines, and
 * every other type is delegated to the shared EffectFactory instance.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import android.content.Context;

import com.dravalor.android.renderengine.effects.EffectFactory;
import com.dravalor.android.renderengine.effects.IEffectEngine;
import com.dravalor.android.renderengine.effects.IEffectFactory;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;

public class VimappEffectFactory implements IEffectFactory {

	@Override
	public IEffectEngine getEffect(Context context, IEffectType number, boolean sourceIsExternal,String key) {
    IEffectEngine result = null;
    if (VideoEffectType.VIMAPP_AUTOMATIC_PICTURE_MOVEMENT.equals(number)) {
      result =  new AutomaticPictureMovement(null);
    } else if (VideoEffectType.VIMAPP_SIZE_POS.equals(number)) {
      result =  new SizePos(context, sourceIsExternal);
    }
    // Delegation also covers a null number, since equals on the enum constants returns false for
    // it.
    if (result == null) {
      result =  EffectFactory.getInstance().getEffect(context, number, sourceIsExternal, key);
    }
    return result;
	}

}
