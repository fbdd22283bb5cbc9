package com.dravalor.android.videoengine.mixlist.entries.effects.interfaces;

/**
 * Pairs a parameter identifier with its value class. Equality and hash code use only the
 * identifier, so two instances with the same ID but different classes count as the same map key.
 */
public class ParameterType<T> {
    private final Class<T> _type;
    private final IEffectParameterID _number;

    public ParameterType(final IEffectParameterID number, final Class<T> type) {
        _type = type;
        _number = number;
    }

    public Class<T> getType() {
        return _type;
    }

    public IEffectParameterID getID() {
        return _number;
    }

    @Override
    public boolean equals(Object o) {
        // A null identifier throws NullPointerException here and in hashCode.
        return o instanceof ParameterType && ((ParameterType) o)._number.equals(_number);
    }

    @Override
    public int hashCode() {
        return _number.hashCode();
    }
}
