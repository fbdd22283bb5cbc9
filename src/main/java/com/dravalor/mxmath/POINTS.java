/*
 * Wraps a native pair of short x and y values behind a handle, read and written through MxMathJNI.
 * An owning wrapper calls delete_POINTS once, and every delete zeroes the handle.
 */
package com.dravalor.mxmath;

public class POINTS {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public POINTS(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(POINTS obj) {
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
        MxMathJNI.delete_POINTS(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Takes a short, so callers holding an int must cast; 40000 cast to short becomes -25536.
   */
  public void setY(short value) {
    MxMathJNI.POINTS_y_set(swigCPtr, this, value);
  }

  public short getY() {
    return MxMathJNI.POINTS_y_get(swigCPtr, this);
  }

  public void setX(short value) {
    MxMathJNI.POINTS_x_set(swigCPtr, this, value);
  }

  public short getX() {
    return MxMathJNI.POINTS_x_get(swigCPtr, this);
  }

  public POINTS() {
    this(MxMathJNI.new_POINTS(), true);
  }

}
