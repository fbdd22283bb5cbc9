/*
 * Wraps a native rectangle of doubles behind a handle, exposing left, top, right and bottom
 * through separate getters and setters that each make one MxMathJNI call. The no-argument
 * constructor allocates and owns a new value, and the (long, boolean) one adopts an existing
 * handle with the stated ownership.
 */
package com.dravalor.mxmath;

public class DBLRECT {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public DBLRECT(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DBLRECT obj)
  {
    // A null wrapper maps to handle 0.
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
        MxMathJNI.delete_DBLRECT(swigCPtr);
      }

      swigCPtr = 0;
    }
  }

  public void setLeft(double value)
  {
    MxMathJNI.DBLRECT_left_set(swigCPtr, this, value);
  }

  public double getLeft()
  {
    return MxMathJNI.DBLRECT_left_get(swigCPtr, this);
  }

  public void setTop(double value)
  {
    MxMathJNI.DBLRECT_top_set(swigCPtr, this, value);
  }

  public double getTop()
  {
    return MxMathJNI.DBLRECT_top_get(swigCPtr, this);
  }

  public void setRight(double value)
  {
    MxMathJNI.DBLRECT_right_set(swigCPtr, this, value);
  }

  public double getRight()
  {
    return MxMathJNI.DBLRECT_right_get(swigCPtr, this);
  }

  public void setBottom(double value)
  {
    MxMathJNI.DBLRECT_bottom_set(swigCPtr, this, value);
  }

  public double getBottom()
  {
    return MxMathJNI.DBLRECT_bottom_get(swigCPtr, this);
  }

  public String toString()
  {
    // The string comes from the native side on each call, so nothing is cached in Java.
    return MxMathJNI.DBLRECT_toString(swigCPtr, this);
  }

  public DBLRECT()
  {
    this(MxMathJNI.new_DBLRECT(), true);
  }

}
