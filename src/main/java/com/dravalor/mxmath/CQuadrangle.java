/*
 * Wraps a native quadrangle kept behind the swigCPtr handle, forwarding each operation to a
 * MxMathJNI call with that handle plus the handles and wrappers of its arguments. The public
 * constructors create and own a new native object, while the (long, boolean) one adopts an
 * existing handle with whatever ownership the caller states.
 */
package com.dravalor.mxmath;

public class CQuadrangle extends QUADRANGLE {
  private long swigCPtr;

  public CQuadrangle(long cPtr, boolean cMemoryOwn)
  {
    // The base gets the pointer returned by CQuadrangle_SWIGUpcast, while swigCPtr keeps cPtr for
    // this class's own calls.
    super(MxMathJNI.CQuadrangle_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CQuadrangle obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  public synchronized void delete()
  {
    // Clearing swigCMemOwn before freeing and zeroing swigCPtr afterwards mean a second call, such
    // as finalize after an explicit delete, frees nothing; synchronized keeps the finalizer thread
    // and callers from passing these checks together.
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        MxMathJNI.delete_CQuadrangle(swigCPtr);
      }

      swigCPtr = 0;
    }

    // Runs even when this handle was already 0, and by then the inherited swigCMemOwn is already
    // false.
    super.delete();
  }

  public CQuadrangle()
  {
    this(MxMathJNI.new_CQuadrangle__SWIG_0(), true);
  }

  public CQuadrangle(RECT Rect)
  {
    this(MxMathJNI.new_CQuadrangle__SWIG_1(RECT.getCPtr(Rect), Rect), true);
  }

  public CQuadrangle(QUADRANGLE Quad)
  {
    this(MxMathJNI.new_CQuadrangle__SWIG_2(QUADRANGLE.getCPtr(Quad), Quad), true);
  }

  public CQuadrangle(POINT TopLeft, POINT TopRight, POINT BottomRight, POINT BottomLeft)
  {
    this(MxMathJNI.new_CQuadrangle__SWIG_3(POINT.getCPtr(TopLeft), TopLeft, POINT.getCPtr(TopRight), TopRight, POINT.getCPtr(BottomRight), BottomRight, POINT.getCPtr(BottomLeft), BottomLeft), true);
  }

  public void Set(RECT Rect)
  {
    // A null Rect reaches native code as handle 0, and every call made after delete passes handle
    // 0 for this object.
    MxMathJNI.CQuadrangle_Set__SWIG_0(swigCPtr, this, RECT.getCPtr(Rect), Rect);
  }

  public void Set(QUADRANGLE Quad)
  {
    MxMathJNI.CQuadrangle_Set__SWIG_1(swigCPtr, this, QUADRANGLE.getCPtr(Quad), Quad);
  }

  public void Set(POINT TopLeft, POINT TopRight, POINT BottomRight, POINT BottomLeft)
  {
    MxMathJNI.CQuadrangle_Set__SWIG_2(swigCPtr, this, POINT.getCPtr(TopLeft), TopLeft, POINT.getCPtr(TopRight), TopRight, POINT.getCPtr(BottomRight), BottomRight, POINT.getCPtr(BottomLeft), BottomLeft);
  }

  public void GetBoundsRect(RECT BoundsRect)
  {
    MxMathJNI.CQuadrangle_GetBoundsRect(swigCPtr, this, RECT.getCPtr(BoundsRect), BoundsRect);
  }

  public void Inflate(POINT HorzDelta, POINT VertDelta, POINT DiagDelta, POINT DiagDeltaInv)
  {
    MxMathJNI.CQuadrangle_Inflate(swigCPtr, this, POINT.getCPtr(HorzDelta), HorzDelta, POINT.getCPtr(VertDelta), VertDelta, POINT.getCPtr(DiagDelta), DiagDelta, POINT.getCPtr(DiagDeltaInv), DiagDeltaInv);
  }

  public void Deflate(POINT HorzDelta, POINT VertDelta, POINT DiagDelta, POINT DiagDeltaInv)
  {
    MxMathJNI.CQuadrangle_Deflate(swigCPtr, this, POINT.getCPtr(HorzDelta), HorzDelta, POINT.getCPtr(VertDelta), VertDelta, POINT.getCPtr(DiagDelta), DiagDelta, POINT.getCPtr(DiagDeltaInv), DiagDeltaInv);
  }

  public void Offset(POINT Offset)
  {
    MxMathJNI.CQuadrangle_Offset(swigCPtr, this, POINT.getCPtr(Offset), Offset);
  }

  public boolean IsRect()
  {
    return MxMathJNI.CQuadrangle_IsRect(swigCPtr, this);
  }

  public void GetPoints(POINT Points, long PointsCount)
  {
    MxMathJNI.CQuadrangle_GetPoints(swigCPtr, this, POINT.getCPtr(Points), Points, PointsCount);
  }

  /**
   * This is an overload, so a call through an Object-typed reference resolves to equals(Object)
   * instead.
   */
  public boolean equals(QUADRANGLE other)
  {
    return MxMathJNI.CQuadrangle_equals(swigCPtr, this, QUADRANGLE.getCPtr(other), other);
  }

  public void trace()
  {
    MxMathJNI.CQuadrangle_trace(swigCPtr, this);
  }

}
