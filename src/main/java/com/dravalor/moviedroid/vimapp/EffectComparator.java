/*
 * Orders effects by a fixed render priority: size and position first, then flip, rotate and
 * optimizations, with every other effect at 1000.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.moviedroid.vimapp.effects.video.VideoEffectType;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;

import java.util.Comparator;

public class EffectComparator implements Comparator<IEffect> {


	@Override
	public int compare(IEffect ef1, IEffect ef2) {
		// Priorities stay between 0 and 1000, so the subtraction cannot overflow; e.g. FLIP
		// against ROTATE gives 1 - 2 = -1. Two unlisted effects compare equal.
		return getEffectRenderPriority(ef1) - getEffectRenderPriority(ef2);
	}
	
	
	public int getEffectRenderPriority(IEffect ef1){

		if(ef1.getID().equals(VideoEffectType.VIMAPP_SIZE_POS)) {
            return 0;
        }
		if(ef1.getID().equals(EffectNumber.FLIP)) {
            return 1;
        }
		if(ef1.getID().equals(EffectNumber.ROTATE)) {
            return 2;
        }
		if(ef1.getID().equals(EffectNumber.OPTIMIZATIONS)) {
            return 3;
        }
		return 1000;

	}

}
