/*
 * Wraps a native four-corner shape whose corners are POINT values. Setters pass a corner's handle
 * to MxMathJNI. Getters wrap the returned handle in a new POINT that does not own it. Each getter
 * call therefore yields a distinct Java object, and deleting one never calls delete_POINT.
 */
package com.dravalor.mxmath;

public class QUADRANGLE {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public QUADRANGLE(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(QUADRANGLE obj) {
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
        // Called only when this wrapper owns the memory. Corner POINTs taken from the getters are
        // never freed here.
        MxMathJNI.delete_QUADRANGLE(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setQu_topLeft(POINT value) {
    // POINT.getCPtr turns a null corner into handle 0, and the POINT object travels with its
    // handle in the same call.
    MxMathJNI.QUADRANGLE_qu_topLeft_set(swigCPtr, this, POINT.getCPtr(value), value);
  }

  public POINT getQu_topLeft() {
    long cPtr = MxMathJNI.QUADRANGLE_qu_topLeft_get(swigCPtr, this);
    // A native handle of 0 becomes null. Otherwise ownership is false, so the caller must not
    // expect delete to release anything.
    return (cPtr == 0) ? null : new POINT(cPtr, false);
  }

  public void setQu_topRight(POINT value) {
    MxMathJNI.QUADRANGLE_qu_topRight_set(swigCPtr, this, POINT.getCPtr(value), value);
  }

  public POINT getQu_topRight() {
    long cPtr = MxMathJNI.QUADRANGLE_qu_topRight_get(swigCPtr, this);
    return (cPtr == 0) ? null : new POINT(cPtr, false);
  }

  public void setQu_bottomRight(POINT value) {
    MxMathJNI.QUADRANGLE_qu_bottomRight_set(swigCPtr, this, POINT.getCPtr(value), value);
  }

  public POINT getQu_bottomRight() {
    long cPtr = MxMathJNI.QUADRANGLE_qu_bottomRight_get(swigCPtr, this);
    return (cPtr == 0) ? null : new POINT(cPtr, false);
  }

  public void setQu_bottomLeft(POINT value) {
    MxMathJNI.QUADRANGLE_qu_bottomLeft_set(swigCPtr, this, POINT.getCPtr(value), value);
  }

  public POINT getQu_bottomLeft() {
    long cPtr = MxMathJNI.QUADRANGLE_qu_bottomLeft_get(swigCPtr, this);
    return (cPtr == 0) ? null : new POINT(cPtr, false);
  }

  public QUADRANGLE() {
    this(MxMathJNI.new_QUADRANGLE(), true);
  }

}
