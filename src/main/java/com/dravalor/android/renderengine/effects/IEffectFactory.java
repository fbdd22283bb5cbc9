package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;

/**
 * Interface for getting an engine implementing the
 * {@link IEffectEngine} interface
 */
public interface IEffectFactory
{
    /**
     * Get an engine implementing the {@link IEffectEngine} interface
     *
     * @param context The context involve this effect filter
     * @param effectId Identifier of the engine to create
     * @return Engine described by the {@link IEffectType} identifier
     */
    IEffectEngine getEffect( Context context, IEffectType effectId, boolean ignoreAspectRatio, String srcPath );
}
