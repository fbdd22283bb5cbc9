/*
 * Declares a typed effect parameter with range, step count, default, neutral and current values,
 * plus its owning effect type and identifiers.
 */
package com.dravalor.android.videoengine.mixlist.entries.effects.interfaces;

public interface IEffectParameterDescription<T> {
    T getRangeMin();

    T getRangeMax();

    T getDefaultValue();

    T getNeutralValue();

    String getName();

    T getCurrentValue();

    int getStepCount();

    IEffectType getEffectID();

    void setCurrentValue(T value) throws ClassCastException;

    ParameterType<T> getParameterType();

    IEffectParameterID getID();
}
