/*
 * Holds int x and y coordinates in native memory behind a handle; even toString is answered by
 * MxMathJNI. Wrappers built by the no-argument constructor own their memory. Those made with
 * ownership false, such as QUADRANGLE's corners, only refer to it.
 */
package com.dravalor.mxmath;

public class POINT {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public POINT(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(POINT obj) {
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
        // Runs only for owning wrappers, and the zeroed handle keeps it from running again.
        MxMathJNI.delete_POINT(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setX(int value) {
    MxMathJNI.POINT_x_set(swigCPtr, this, value);
  }

  public int getX() {
    return MxMathJNI.POINT_x_get(swigCPtr, this);
  }

  public void setY(int value) {
    MxMathJNI.POINT_y_set(swigCPtr, this, value);
  }

  public int getY() {
    return MxMathJNI.POINT_y_get(swigCPtr, this);
  }

  public String toString() {
    return MxMathJNI.POINT_toString(swigCPtr, this);
  }

  public POINT() {
    // Allocates through new_POINT and takes ownership, so delete or finalize will call
    // delete_POINT.
    this(MxMathJNI.new_POINT(), true);
  }

}
