/*
 * Wraps a native pair of int x and y values behind a handle. It has no toString of its own, so
 * printing shows Object's default form. The delete rules match the other wrappers: only an owning
 * wrapper calls delete_POINTL, and the handle is then zeroed.
 */
package com.dravalor.mxmath;

public class POINTL {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public POINTL(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(POINTL obj) {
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
        MxMathJNI.delete_POINTL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setX(int value) {
    MxMathJNI.POINTL_x_set(swigCPtr, this, value);
  }

  public int getX() {
    return MxMathJNI.POINTL_x_get(swigCPtr, this);
  }

  public void setY(int value) {
    MxMathJNI.POINTL_y_set(swigCPtr, this, value);
  }

  public int getY() {
    return MxMathJNI.POINTL_y_get(swigCPtr, this);
  }

  public POINTL() {
    // Owning construction: delete_POINTL will be called once, on delete or finalization.
    this(MxMathJNI.new_POINTL(), true);
  }

}
