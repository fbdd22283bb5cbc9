/*
 * Wraps a native size behind the swigCPtr handle, forwarding comparisons, SetSize and arithmetic
 * to MxMathJNI calls. Arithmetic with a SIZE, POINT or RECT operand returns a new owned CSize,
 * CPoint or CRect in turn. delete frees an owned native object once before the SIZE base releases
 * its part.
 */
package com.dravalor.mxmath;

public class CSize extends SIZE {
  private long swigCPtr;

  public CSize(long cPtr, boolean cMemoryOwn)
  {
    super(MxMathJNI.CSize_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CSize obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  /**
   * Clearing swigCMemOwn before the native delete and zeroing the handle afterwards mean later
   * calls, finalize included, free nothing.
   */
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        MxMathJNI.delete_CSize(swigCPtr);
      }

      swigCPtr = 0;
    }

    super.delete();
  }

  public CSize()
  {
    this(MxMathJNI.new_CSize__SWIG_0(), true);
  }

  public CSize(int initCX, int initCY)
  {
    this(MxMathJNI.new_CSize__SWIG_1(initCX, initCY), true);
  }

  public CSize(SIZE initSize)
  {
    this(MxMathJNI.new_CSize__SWIG_2(SIZE.getCPtr(initSize), initSize), true);
  }

  public CSize(POINT initPt)
  {
    this(MxMathJNI.new_CSize__SWIG_3(POINT.getCPtr(initPt), initPt), true);
  }

  public CSize(long dwSize)
  {
    this(MxMathJNI.new_CSize__SWIG_4(dwSize), true);
  }

  public boolean equals(SIZE rhs)
  {
    // Overload on SIZE, not an override of equals(Object).
    return MxMathJNI.CSize_equals(swigCPtr, this, SIZE.getCPtr(rhs), rhs);
  }

  public void SetSize(int CX, int CY)
  {
    MxMathJNI.CSize_SetSize(swigCPtr, this, CX, CY);
  }

  public CSize add(SIZE size)
  {
    return new CSize(MxMathJNI.CSize_add__SWIG_0(swigCPtr, this, SIZE.getCPtr(size), size), true);
  }

  public CSize substract(SIZE size)
  {
    return new CSize(MxMathJNI.CSize_substract__SWIG_0(swigCPtr, this, SIZE.getCPtr(size), size), true);
  }

  /**
   * Has no operand: passes only this size's handle and wraps the native result as a new owned
   * CSize.
   */
  public CSize substract()
  {
    return new CSize(MxMathJNI.CSize_substract__SWIG_1(swigCPtr, this), true);
  }

  public CPoint add(POINT point)
  {
    // The result type follows the operand, so a POINT operand yields an owned CPoint rather than a
    // CSize.
    return new CPoint(MxMathJNI.CSize_add__SWIG_1(swigCPtr, this, POINT.getCPtr(point), point), true);
  }

  public CPoint substract(POINT point)
  {
    return new CPoint(MxMathJNI.CSize_substract__SWIG_2(swigCPtr, this, POINT.getCPtr(point), point), true);
  }

  public CRect add(RECT lpRect)
  {
    return new CRect(MxMathJNI.CSize_add__SWIG_2(swigCPtr, this, RECT.getCPtr(lpRect), lpRect), true);
  }

  public CRect substract(RECT lpRect)
  {
    return new CRect(MxMathJNI.CSize_substract__SWIG_3(swigCPtr, this, RECT.getCPtr(lpRect), lpRect), true);
  }

}
