/*
 * Wraps a native pair of int extents, cx and cy, behind a handle, with toString answered natively.
 * An owning wrapper calls delete_SIZE once. Delete zeroes the handle in every case.
 */
package com.dravalor.mxmath;

public class SIZE {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public SIZE(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(SIZE obj) {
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
        MxMathJNI.delete_SIZE(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCx(int value) {
    MxMathJNI.SIZE_cx_set(swigCPtr, this, value);
  }

  public int getCx() {
    return MxMathJNI.SIZE_cx_get(swigCPtr, this);
  }

  public void setCy(int value) {
    MxMathJNI.SIZE_cy_set(swigCPtr, this, value);
  }

  public int getCy() {
    return MxMathJNI.SIZE_cy_get(swigCPtr, this);
  }

  public String toString() {
    return MxMathJNI.SIZE_toString(swigCPtr, this);
  }

  public SIZE() {
    // Owning construction through new_SIZE.
    this(MxMathJNI.new_SIZE(), true);
  }

}
