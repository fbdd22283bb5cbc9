/*
 * Wraps a native pair of doubles, cx and cy, behind a handle, reading and writing each through its
 * own MxMathJNI call; toString is also produced on the native side.
 */
package com.dravalor.mxmath;

public class DBLSIZE {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  /**
   * Adopts an existing handle, and with cMemoryOwn false, delete and finalize never free the
   * native value.
   */
  public DBLSIZE(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DBLSIZE obj)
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
        MxMathJNI.delete_DBLSIZE(swigCPtr);
      }

      // Zeroing the handle makes later delete calls, including one from finalize, do nothing.
      swigCPtr = 0;
    }
  }

  public void setCx(double value)
  {
    MxMathJNI.DBLSIZE_cx_set(swigCPtr, this, value);
  }

  public double getCx()
  {
    return MxMathJNI.DBLSIZE_cx_get(swigCPtr, this);
  }

  public void setCy(double value)
  {
    MxMathJNI.DBLSIZE_cy_set(swigCPtr, this, value);
  }

  public double getCy()
  {
    return MxMathJNI.DBLSIZE_cy_get(swigCPtr, this);
  }

  public String toString()
  {
    return MxMathJNI.DBLSIZE_toString(swigCPtr, this);
  }

  public DBLSIZE()
  {
    this(MxMathJNI.new_DBLSIZE(), true);
  }

}
