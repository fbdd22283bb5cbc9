/*
 * Lets an object supply the transition to use for a given ProjectAdapter major type and a
 * transition direction.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

public interface IMixEffectUser
{
	ITransition getMixEffect(ProjectAdapter.MajorType majorType, IMixListEntry.TransitionDirection direction);
}
