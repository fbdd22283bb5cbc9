/*
 * Extends MxRatio with constructors and asDouble. It keeps its own handle beside the parent's
 * upcast one.
 */
package com.dravalor.mxmath;

public class Ratio extends MxRatio {
  private transient long swigCPtr;

  public Ratio(long cPtr, boolean cMemoryOwn) {
    // The parent receives the handle converted by Ratio_SWIGUpcast, while this class keeps the
    // original for its own calls.
    super(MxMathJNI.Ratio_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Ratio obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MxMathJNI.delete_Ratio(swigCPtr);
      }
      swigCPtr = 0;
    }
    // By now swigCMemOwn is false, so the parent only zeroes its handle and does not call
    // delete_MxRatio as well.
    super.delete();
  }

  public Ratio() {
    this(MxMathJNI.new_Ratio__SWIG_0(), true);
  }

  public Ratio(int anumerator, int adenominator) {
    this(MxMathJNI.new_Ratio__SWIG_1(anumerator, adenominator), true);
  }

  public double asDouble() {
    return MxMathJNI.Ratio_asDouble(swigCPtr, this);
  }

}
