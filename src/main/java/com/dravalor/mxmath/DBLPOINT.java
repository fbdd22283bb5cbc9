/*
 * Wraps a native value with double fields x and y behind a handle. The accessors and toString each
 * make one MxMathJNI call with that handle, and delete frees the value only if this wrapper owns
 * it.
 */
package com.dravalor.mxmath;

public class DBLPOINT {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public DBLPOINT(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DBLPOINT obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  /**
   * synchronized so that the finalizer thread and an explicit caller cannot both pass the
   * ownership check and free twice.
   */
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        MxMathJNI.delete_DBLPOINT(swigCPtr);
      }

      swigCPtr = 0;
    }
  }

  public void setX(double value)
  {
    MxMathJNI.DBLPOINT_x_set(swigCPtr, this, value);
  }

  public double getX()
  {
    return MxMathJNI.DBLPOINT_x_get(swigCPtr, this);
  }

  public void setY(double value)
  {
    MxMathJNI.DBLPOINT_y_set(swigCPtr, this, value);
  }

  public double getY()
  {
    return MxMathJNI.DBLPOINT_y_get(swigCPtr, this);
  }

  public String toString()
  {
    return MxMathJNI.DBLPOINT_toString(swigCPtr, this);
  }

  public DBLPOINT()
  {
    this(MxMathJNI.new_DBLPOINT(), true);
  }

}
