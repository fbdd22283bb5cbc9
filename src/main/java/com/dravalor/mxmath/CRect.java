/*
 * Wraps a native rectangle behind the swigCPtr handle and forwards every query and change to a
 * MxMathJNI call. Methods returning void or boolean work on the native object behind this wrapper,
 * while add, substract, MulDiv, Size and CenterPoint wrap a new result that the caller owns.
 * TopLeft and BottomRight return wrappers created without ownership. delete frees an owned native
 * object once and then lets the RECT base release its part.
 */
package com.dravalor.mxmath;

public class CRect extends RECT {
  /**
   * Handle for this class's own native calls, 0 after delete; the RECT base keeps the handle
   * returned by CRect_SWIGUpcast.
   */
  private long swigCPtr;

  public CRect(long cPtr, boolean cMemoryOwn)
  {
    super(MxMathJNI.CRect_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CRect obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  public synchronized void delete()
  {
    // Frees only when owned, clearing the flag first and zeroing the handle afterwards, so a
    // repeat call or a later finalize frees nothing.
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        MxMathJNI.delete_CRect(swigCPtr);
      }

      swigCPtr = 0;
    }

    // Called on every delete, and by then the inherited swigCMemOwn is already false.
    super.delete();
  }

  public CRect()
  {
    // Each public constructor creates a native rect and marks it owned, so delete or finalization
    // frees it.
    this(MxMathJNI.new_CRect__SWIG_0(), true);
  }

  public CRect(int l, int t, int r, int b)
  {
    this(MxMathJNI.new_CRect__SWIG_1(l, t, r, b), true);
  }

  public CRect(RECT srcRect)
  {
    this(MxMathJNI.new_CRect__SWIG_2(RECT.getCPtr(srcRect), srcRect), true);
  }

  public CRect(POINT point, SIZE size)
  {
    this(MxMathJNI.new_CRect__SWIG_3(POINT.getCPtr(point), point, SIZE.getCPtr(size), size), true);
  }

  public CRect(POINT topLeft, POINT bottomRight)
  {
    this(MxMathJNI.new_CRect__SWIG_4(POINT.getCPtr(topLeft), topLeft, POINT.getCPtr(bottomRight), bottomRight), true);
  }

  public int Width()
  {
    return MxMathJNI.CRect_Width(swigCPtr, this);
  }

  public int Height()
  {
    return MxMathJNI.CRect_Height(swigCPtr, this);
  }

  public CSize Size()
  {
    // Wrapped with ownership true, so the returned CSize frees its own native value when deleted
    // or finalized, apart from this rect.
    return new CSize(MxMathJNI.CRect_Size(swigCPtr, this), true);
  }

  public CPoint TopLeft()
  {
    // Wrapped with ownership false, unlike Size and CenterPoint, so the returned CPoint is not
    // marked to free its native memory.
    return new CPoint(MxMathJNI.CRect_TopLeft(swigCPtr, this), false);
  }

  public CPoint BottomRight()
  {
    // Same ownership as TopLeft.
    return new CPoint(MxMathJNI.CRect_BottomRight(swigCPtr, this), false);
  }

  public CPoint CenterPoint()
  {
    return new CPoint(MxMathJNI.CRect_CenterPoint(swigCPtr, this), true);
  }

  public void SwapLeftRight()
  {
    MxMathJNI.CRect_SwapLeftRight__SWIG_0(swigCPtr, this);
  }

  /**
   * Static: works on the RECT passed in, not on this object, and a null lpRect reaches native code
   * as handle 0.
   */
  public static  void SwapLeftRight(RECT lpRect)
  {
    MxMathJNI.CRect_SwapLeftRight__SWIG_1(RECT.getCPtr(lpRect), lpRect);
  }

  public boolean IsRectEmpty()
  {
    return MxMathJNI.CRect_IsRectEmpty(swigCPtr, this);
  }

  public boolean IsRectNull()
  {
    return MxMathJNI.CRect_IsRectNull(swigCPtr, this);
  }

  /**
   * A null point reaches native code as handle 0.
   */
  public boolean PtInRect(POINT point)
  {
    return MxMathJNI.CRect_PtInRect(swigCPtr, this, POINT.getCPtr(point), point);
  }

  public void SetRect(int x1, int y1, int x2, int y2)
  {
    MxMathJNI.CRect_SetRect__SWIG_0(swigCPtr, this, x1, y1, x2, y2);
  }

  public void SetRect(POINT topLeft, POINT bottomRight)
  {
    MxMathJNI.CRect_SetRect__SWIG_1(swigCPtr, this, POINT.getCPtr(topLeft), topLeft, POINT.getCPtr(bottomRight), bottomRight);
  }

  public void SetRectEmpty()
  {
    MxMathJNI.CRect_SetRectEmpty(swigCPtr, this);
  }

  public void CopyRect(RECT lpSrcRect)
  {
    MxMathJNI.CRect_CopyRect(swigCPtr, this, RECT.getCPtr(lpSrcRect), lpSrcRect);
  }

  public boolean EqualRect(RECT lpRect)
  {
    return MxMathJNI.CRect_EqualRect(swigCPtr, this, RECT.getCPtr(lpRect), lpRect);
  }

  public void InflateRect(int x, int y)
  {
    MxMathJNI.CRect_InflateRect__SWIG_0(swigCPtr, this, x, y);
  }

  public void InflateRect(SIZE size)
  {
    MxMathJNI.CRect_InflateRect__SWIG_1(swigCPtr, this, SIZE.getCPtr(size), size);
  }

  public void InflateRect(RECT lpRect)
  {
    MxMathJNI.CRect_InflateRect__SWIG_2(swigCPtr, this, RECT.getCPtr(lpRect), lpRect);
  }

  public void InflateRect(int l, int t, int r, int b)
  {
    MxMathJNI.CRect_InflateRect__SWIG_3(swigCPtr, this, l, t, r, b);
  }

  public void DeflateRect(int x, int y)
  {
    MxMathJNI.CRect_DeflateRect__SWIG_0(swigCPtr, this, x, y);
  }

  public void DeflateRect(SIZE size)
  {
    MxMathJNI.CRect_DeflateRect__SWIG_1(swigCPtr, this, SIZE.getCPtr(size), size);
  }

  public void DeflateRect(RECT lpRect)
  {
    MxMathJNI.CRect_DeflateRect__SWIG_2(swigCPtr, this, RECT.getCPtr(lpRect), lpRect);
  }

  public void DeflateRect(int l, int t, int r, int b)
  {
    MxMathJNI.CRect_DeflateRect__SWIG_3(swigCPtr, this, l, t, r, b);
  }

  public void OffsetRect(int x, int y)
  {
    MxMathJNI.CRect_OffsetRect__SWIG_0(swigCPtr, this, x, y);
  }

  public void OffsetRect(SIZE size)
  {
    MxMathJNI.CRect_OffsetRect__SWIG_1(swigCPtr, this, SIZE.getCPtr(size), size);
  }

  public void OffsetRect(POINT point)
  {
    MxMathJNI.CRect_OffsetRect__SWIG_2(swigCPtr, this, POINT.getCPtr(point), point);
  }

  public void NormalizeRect()
  {
    MxMathJNI.CRect_NormalizeRect(swigCPtr, this);
  }

  public void MoveToY(int y)
  {
    MxMathJNI.CRect_MoveToY(swigCPtr, this, y);
  }

  public void MoveToX(int x)
  {
    MxMathJNI.CRect_MoveToX(swigCPtr, this, x);
  }

  public void MoveToXY(int x, int y)
  {
    MxMathJNI.CRect_MoveToXY__SWIG_0(swigCPtr, this, x, y);
  }

  public void MoveToXY(POINT point)
  {
    MxMathJNI.CRect_MoveToXY__SWIG_1(swigCPtr, this, POINT.getCPtr(point), point);
  }

  /**
   * Takes both source rects by handle, and the returned boolean comes straight from native code
   * with no check in Java.
   */
  public boolean IntersectRect(RECT lpRect1, RECT lpRect2)
  {
    return MxMathJNI.CRect_IntersectRect(swigCPtr, this, RECT.getCPtr(lpRect1), lpRect1, RECT.getCPtr(lpRect2), lpRect2);
  }

  public boolean UnionRect(RECT lpRect1, RECT lpRect2)
  {
    return MxMathJNI.CRect_UnionRect(swigCPtr, this, RECT.getCPtr(lpRect1), lpRect1, RECT.getCPtr(lpRect2), lpRect2);
  }

  public boolean SubtractRect(RECT lpRectSrc1, RECT lpRectSrc2)
  {
    return MxMathJNI.CRect_SubtractRect(swigCPtr, this, RECT.getCPtr(lpRectSrc1), lpRectSrc1, RECT.getCPtr(lpRectSrc2), lpRectSrc2);
  }

  /**
   * Overload on RECT, so a call through an Object-typed reference resolves to equals(Object)
   * instead.
   */
  public boolean equals(RECT rhs)
  {
    return MxMathJNI.CRect_equals(swigCPtr, this, RECT.getCPtr(rhs), rhs);
  }

  public CRect add(POINT pt)
  {
    // Each call wraps a new owned native CRect, which lives until that wrapper is deleted or
    // finalized, so repeated calls allocate repeatedly.
    return new CRect(MxMathJNI.CRect_add__SWIG_0(swigCPtr, this, POINT.getCPtr(pt), pt), true);
  }

  public CRect substract(POINT pt)
  {
    return new CRect(MxMathJNI.CRect_substract__SWIG_0(swigCPtr, this, POINT.getCPtr(pt), pt), true);
  }

  public CRect add(RECT lpRect)
  {
    return new CRect(MxMathJNI.CRect_add__SWIG_1(swigCPtr, this, RECT.getCPtr(lpRect), lpRect), true);
  }

  public CRect add(SIZE size)
  {
    return new CRect(MxMathJNI.CRect_add__SWIG_2(swigCPtr, this, SIZE.getCPtr(size), size), true);
  }

  public CRect substract(SIZE size)
  {
    return new CRect(MxMathJNI.CRect_substract__SWIG_1(swigCPtr, this, SIZE.getCPtr(size), size), true);
  }

  public CRect substract(RECT lpRect)
  {
    return new CRect(MxMathJNI.CRect_substract__SWIG_2(swigCPtr, this, RECT.getCPtr(lpRect), lpRect), true);
  }

  public CRect MulDiv(int nMultiplier, int nDivisor)
  {
    // nMultiplier and nDivisor pass to native code unchecked here, zero included, and the result
    // is a new owned CRect.
    return new CRect(MxMathJNI.CRect_MulDiv(swigCPtr, this, nMultiplier, nDivisor), true);
  }

}
