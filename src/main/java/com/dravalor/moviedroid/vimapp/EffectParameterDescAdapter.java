/*
 * Describes one numeric effect parameter. Its range, default, neutral value, name and step count
 * live in Java fields, while its current value lives in native effect memory at the stored
 * address. getCurrentValue and setCurrentValue call native code on every use, keyed by the
 * parameter id, and pick the native getter or setter from the parameter's boxed class; Byte and
 * Short go through the int variants. The constructor registers use of the native effect and
 * finalize ends it, so the address is used for as long as the object lives.
 */
package com.dravalor.moviedroid.vimapp;

import android.annotation.SuppressLint;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterID;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.ParameterType;

/**
 * Serves as its own ParameterType, which is what getParameterType returns.
 */
public class EffectParameterDescAdapter<T extends Number> extends ParameterType<T> implements IEffectParameterDescription<T> {

  private T                      _rangeMin;
  private T                      _rangeMax;
  private T                      _defaultValue;
  private T                      _neutralValue;
  private String                 _name;
  private IEffectType            _number;
  private int                    _stepCount;
  private int                    _paramId;

  private long                   _nativeEffectAdress;

  private native void nativeUsingEffect(long nativeEffectAdress);

  private native void nativeEndUsingEffect(long nativeEffectAdress);

  /**
   * nativeUsingEffect runs before any field is set and is paired with nativeEndUsingEffect in
   * finalize. setCurrentValue must come last because it reads _nativeEffectAdress and the
   * superclass id, so constructing also writes defaultValue into the native effect. A null
   * defaultValue throws NullPointerException for the supported types.
   */
  public EffectParameterDescAdapter(long nativeEffectAdress, IEffectType number, Class<T> objectClass, IEffectParameterID ID, String name,
      T rangeMin, T rangeMax, int stepCount, T defaultValue, T neutralValue) {
    super(ID, objectClass);
    nativeUsingEffect(nativeEffectAdress);
    _rangeMin = rangeMin;
    _rangeMax = rangeMax;
    _defaultValue = defaultValue;
    _neutralValue = neutralValue;
    _name = name;
    _stepCount = stepCount;
    _number = number;
    _nativeEffectAdress = nativeEffectAdress;
    setCurrentValue(defaultValue);
  }

  @Override
  public T getRangeMin() {
    return _rangeMin;
  }

  @Override
  public T getRangeMax() {
    return _rangeMax;
  }

  @Override
  public T getDefaultValue() {
    return _defaultValue;
  }

  @Override
  public T getNeutralValue() {
    return _neutralValue;
  }

  @Override
  public String getName() {
    return _name;
  }

  private native double nativeGetCurrentValueDouble(long nativeEffectAdress, int paramID);

  private native float nativeGetCurrentValueFloat(long nativeEffectAdress, int paramID);

  private native int nativeGetCurrentValueInt(long nativeEffectAdress, int paramID);

  private native long nativeGetCurrentValueLong(long nativeEffectAdress, int paramID);

  @SuppressLint("UseValueOf")
  @Override
  public T getCurrentValue() {
    // Nothing is cached: each call reads native memory. Byte and Short are read through the int
    // getter and narrowed by a cast, so a native 300 comes back as a Byte of 44; any other class
    // throws.
    Number result = null;
    Class<?> type = getType();
    if (type == Double.class) {
      result = new Double(nativeGetCurrentValueDouble(_nativeEffectAdress, this.getID().getID()));
    } else if (type == Float.class) {
      result = new Float(nativeGetCurrentValueFloat(_nativeEffectAdress, this.getID().getID()));
    } else if (type == Integer.class) {
      result = new Integer(nativeGetCurrentValueInt(_nativeEffectAdress, this.getID().getID()));
    } else if (type == Long.class) {
      result = new Long(nativeGetCurrentValueLong(_nativeEffectAdress, this.getID().getID()));
    } else if (type == Byte.class) {
      result = new Byte((byte) nativeGetCurrentValueInt(_nativeEffectAdress, this.getID().getID()));
    } else if (type == Short.class) {
      result = new Short((short) nativeGetCurrentValueInt(_nativeEffectAdress, this.getID().getID()));
    } else
      throw new RuntimeException("type not supported");

    return (T)result;
  }

  private native void nativeSetCurrentValueInt(long nativeEffectAdress, int paramID, int value);

  private native void nativeSetCurrentValueFloat(long nativeEffectAdress, int paramID, float value);

  private native void nativeSetCurrentValueDouble(long nativeEffectAdress, int paramID, double value);

  private native void nativeSetCurrentValueLong(long nativeEffectAdress, int paramID, long value);

  /**
   * Byte and Short are widened into the int setter; an unsupported class throws before anything
   * reaches native code.
   */
  @Override
  public void setCurrentValue(T value) {
    Class<?> type = getType();
    if (type == Double.class) {
      nativeSetCurrentValueDouble(_nativeEffectAdress, this.getID().getID(), value.doubleValue());
    } else if (type == Float.class) {
      nativeSetCurrentValueFloat(_nativeEffectAdress, this.getID().getID(), value.floatValue()); 
    } else if (type == Integer.class) {
      nativeSetCurrentValueInt(_nativeEffectAdress, this.getID().getID(), value.intValue());
    } else if (type == Byte.class) {
      nativeSetCurrentValueInt(_nativeEffectAdress, this.getID().getID(), value.byteValue());
    }
    else if (type == Short.class) {
      nativeSetCurrentValueInt(_nativeEffectAdress, this.getID().getID(), value.shortValue());
    }
     else if (type == Long.class) {
      nativeSetCurrentValueLong(_nativeEffectAdress, this.getID().getID(), value.longValue());
    } else
      throw new RuntimeException("type not supported");
  }

  @Override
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
   * Releases the use taken in the constructor; it runs only when the garbage collector finalizes
   * the object, so the release time is not predictable.
   */
  @Override
  protected void finalize() throws Throwable {
    nativeEndUsingEffect(_nativeEffectAdress);
    super.finalize();
  }

}
