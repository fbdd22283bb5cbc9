/*
 * Declares the set of parameter types an effect has, and the lookup of each one's description.
 */
package com.dravalor.android.videoengine.mixlist.entries.effects.interfaces;

import java.util.Set;

public interface IEffectDescription {
    Set<ParameterType<?>> getParameters();

    <T> IEffectParameterDescription<T> getEffectParameter(final ParameterType<T> parameter);
}
