/*
 * Wraps a native rectangle of four int edges behind a handle. Every getter and setter goes through
 * MxMathJNI with the handle and this, and toString is also produced natively. An owning wrapper
 * calls delete_RECT once. Any wrapper's handle is zeroed by delete, after which accessors pass 0.
 */
package com.dravalor.mxmath;

public class RECT {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public RECT(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(RECT obj) {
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
        MxMathJNI.delete_RECT(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLeft(int value) {
    MxMathJNI.RECT_left_set(swigCPtr, this, value);
  }

  public int getLeft() {
    return MxMathJNI.RECT_left_get(swigCPtr, this);
  }

  public void setTop(int value) {
    MxMathJNI.RECT_top_set(swigCPtr, this, value);
  }

  public int getTop() {
    return MxMathJNI.RECT_top_get(swigCPtr, this);
  }

  public void setRight(int value) {
    MxMathJNI.RECT_right_set(swigCPtr, this, value);
  }

  public int getRight() {
    return MxMathJNI.RECT_right_get(swigCPtr, this);
  }

  public void setBottom(int value) {
    MxMathJNI.RECT_bottom_set(swigCPtr, this, value);
  }

  public int getBottom() {
    return MxMathJNI.RECT_bottom_get(swigCPtr, this);
  }

  /**
   * Text comes from RECT_toString on the native side, not from Java fields.
   */
  public String toString() {
    return MxMathJNI.RECT_toString(swigCPtr, this);
  }

  public RECT() {
    // Allocates through new_RECT and owns the result.
    this(MxMathJNI.new_RECT(), true);
  }

}
