/*
 * Wraps a native value with double fields x, y and z behind a handle, and each getter or setter
 * reads or writes one field through its own MxMathJNI call.
 */
package com.dravalor.mxmath;

public class DBL3DPOINT {
  /**
   * True while this wrapper must free the native value; delete clears it before freeing, so the
   * value is freed at most once.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public DBL3DPOINT(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DBL3DPOINT obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        MxMathJNI.delete_DBL3DPOINT(swigCPtr);
      }

      // Zeroed even when not owned, so later accessor calls pass handle 0.
      swigCPtr = 0;
    }
  }

  public void setX(double value)
  {
    MxMathJNI.DBL3DPOINT_x_set(swigCPtr, this, value);
  }

  public double getX()
  {
    return MxMathJNI.DBL3DPOINT_x_get(swigCPtr, this);
  }

  public void setY(double value)
  {
    MxMathJNI.DBL3DPOINT_y_set(swigCPtr, this, value);
  }

  public double getY()
  {
    return MxMathJNI.DBL3DPOINT_y_get(swigCPtr, this);
  }

  public void setZ(double value)
  {
    MxMathJNI.DBL3DPOINT_z_set(swigCPtr, this, value);
  }

  public double getZ()
  {
    return MxMathJNI.DBL3DPOINT_z_get(swigCPtr, this);
  }

  public DBL3DPOINT()
  {
    this(MxMathJNI.new_DBL3DPOINT(), true);
  }

}
