/*
 * Holds a native pointer with no accessors and no delete. It only carries a handle between
 * MxMathJNI calls, and the no-argument form holds 0.
 */
package com.dravalor.mxmath;

public class SWIGTYPE_p_a_3__double {
  private transient long swigCPtr;

  public SWIGTYPE_p_a_3__double() {
    swigCPtr = 0;
  }

  public SWIGTYPE_p_a_3__double(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(SWIGTYPE_p_a_3__double obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
