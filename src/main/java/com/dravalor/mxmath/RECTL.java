/*
 * Wraps a native rectangle of four int edges behind a handle, accessed through MxMathJNI. Unlike
 * RECT it has no toString, so printing falls back to Object's form. delete calls delete_RECTL only
 * for owning wrappers and then zeroes the handle.
 */
package com.dravalor.mxmath;

public class RECTL {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public RECTL(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(RECTL obj) {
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
        // Ownership is cleared first so that this native call happens at most once.
        MxMathJNI.delete_RECTL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLeft(int value) {
    MxMathJNI.RECTL_left_set(swigCPtr, this, value);
  }

  public int getLeft() {
    return MxMathJNI.RECTL_left_get(swigCPtr, this);
  }

  public void setTop(int value) {
    MxMathJNI.RECTL_top_set(swigCPtr, this, value);
  }

  public int getTop() {
    return MxMathJNI.RECTL_top_get(swigCPtr, this);
  }

  public void setRight(int value) {
    MxMathJNI.RECTL_right_set(swigCPtr, this, value);
  }

  public int getRight() {
    return MxMathJNI.RECTL_right_get(swigCPtr, this);
  }

  public void setBottom(int value) {
    MxMathJNI.RECTL_bottom_set(swigCPtr, this, value);
  }

  public int getBottom() {
    return MxMathJNI.RECTL_bottom_get(swigCPtr, this);
  }

  public RECTL() {
    this(MxMathJNI.new_RECTL(), true);
  }

}
