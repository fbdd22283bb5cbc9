/*
 * Wraps a native numerator/denominator pair behind a long handle. Each accessor passes the handle
 * and this to MxMathJNI, so values live on the native side, not in Java fields. The ownership flag
 * decides whether delete hands the handle to delete_MxRatio. The handle is zeroed in either case,
 * so later delete calls do nothing.
 */
package com.dravalor.mxmath;

public class MxRatio {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  /**
   * Passing false makes a non-owning wrapper whose delete never calls the native delete.
   */
  public MxRatio(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(MxRatio obj) {
    // A null wrapper maps to handle 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native call so that the native delete runs at most once for this
        // wrapper.
        swigCMemOwn = false;
        MxMathJNI.delete_MxRatio(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setNumerator(int value) {
    MxMathJNI.MxRatio_numerator_set(swigCPtr, this, value);
  }

  public int getNumerator() {
    return MxMathJNI.MxRatio_numerator_get(swigCPtr, this);
  }

  public void setDenominator(int value) {
    MxMathJNI.MxRatio_denominator_set(swigCPtr, this, value);
  }

  public int getDenominator() {
    return MxMathJNI.MxRatio_denominator_get(swigCPtr, this);
  }

  public String toString() {
    return MxMathJNI.MxRatio_toString(swigCPtr, this);
  }

  public MxRatio() {
    this(MxMathJNI.new_MxRatio(), true);
  }

}
