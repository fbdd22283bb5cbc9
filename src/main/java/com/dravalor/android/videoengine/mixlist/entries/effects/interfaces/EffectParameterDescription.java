/*
 * Describes one numeric effect parameter: its ID and value class (inherited from ParameterType),
 * the owning effect type, a display name, range, step count, and default, neutral and current
 * values. The current value starts at the default and changes only through setCurrentValue, which
 * keeps the stored value's boxed class by converting incoming numbers. Because an instance is its
 * own ParameterType, it can serve as the map key that identifies it.
 */
package com.dravalor.android.videoengine.mixlist.entries.effects.interfaces;

public final class EffectParameterDescription<T extends Number> extends ParameterType<T> implements IEffectParameterDescription<T> {
    private T _rangeMin;
    private T _rangeMax;
    private T _currentValue;
    private T _defaultValue;
    private T _neutralValue;
    private String _name;
    private int _stepCount;
    private IEffectType _number;

    public EffectParameterDescription(IEffectType number, Class<T> type, IEffectParameterID id, String name, T rangeMin, T rangeMax, int stepCount, T defaultValue, T neutralValue) {
        super(id, type);
        _rangeMin = rangeMin;
        _rangeMax = rangeMax;
        _currentValue = defaultValue;
        _defaultValue = defaultValue;
        _neutralValue = neutralValue;
        _name = name;
        _stepCount = stepCount;
        _number = number;
    }

    /**
     * The display name comes from id.getName(). A null stepCount throws NullPointerException when
     * it is unboxed to int.
     */
    public EffectParameterDescription(IEffectType number, Class<T> type, IEffectParameterID id, T rangeMin, T rangeMax, Integer stepCount, T defaultValue, T neutralValue) {
        this(number, type, id, id.getName(), rangeMin, rangeMax, stepCount, defaultValue, neutralValue);
    }

    public T getRangeMin() {
        return _rangeMin;
    }

    public T getRangeMax() {
        return _rangeMax;
    }

    public T getDefaultValue() {
        return _defaultValue;
    }

    public T getNeutralValue() {
        return _neutralValue;
    }

    public String getName() {
        return _name;
    }

    public T getCurrentValue() {
        return _currentValue;
    }

    public int getStepCount() {
        return _stepCount;
    }

    @Override
    public IEffectType getEffectID() {
        return _number;
    }

    @Override
    public ParameterType<T> getParameterType() {
        return this;
    }

    /**
     * The raw Class parameter leaves the type argument unchecked; T is inferred from the number
     * arguments.
     */
    public static <T extends Number> EffectParameterDescription<T> createParameterDescription(IEffectType number, Class type, IEffectParameterID id, T rangeMin, T rangeMax, Integer stepCount, T defaultValue, T neutralValue) {
        return new EffectParameterDescription<T>(number, type, id, rangeMin, rangeMax, stepCount, defaultValue, neutralValue);
    }

    /**
     * The target class comes from the current value at runtime, not from T. Example: current
     * Integer 3 and value Double 2.7 take the Integer branch and store Integer 2, since intValue
     * truncates. Narrowing can wrap, so 300 stored into a Byte becomes 44. A null current value or
     * null argument throws NullPointerException, and a Number class outside these six throws
     * ClassCastException.
     */
    public void setCurrentValue(T value) throws ClassCastException {
        // When the classes match, the value is stored as passed, without conversion.
        if (_currentValue.getClass().equals(value.getClass())) {
            _currentValue = value;
        } else if (_currentValue.getClass().equals(Integer.class)) {
            _currentValue = (T) Integer.valueOf(value.intValue());
        } else if (_currentValue.getClass().equals(Double.class)) {
            _currentValue = (T) Double.valueOf(value.doubleValue());
        } else if (_currentValue.getClass().equals(Float.class)) {
            _currentValue = (T) Float.valueOf(value.floatValue());
        } else if (_currentValue.getClass().equals(Short.class)) {
            _currentValue = (T) Short.valueOf(value.shortValue());
        } else if (_currentValue.getClass().equals(Byte.class)) {
            _currentValue = (T) Byte.valueOf(value.byteValue());
        } else if (_currentValue.getClass().equals(Long.class)) {
            _currentValue = (T) Long.valueOf(value.longValue());
        } else {
            throw new ClassCastException("cannot cast " + value.getClass() + " to " + _currentValue.getClass());
        }
    }
}
