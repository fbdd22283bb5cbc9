/*
 * Wraps a native integer point that mirrors the native POINT type, using the same upcast and
 * two-address scheme as the other wrappers that extend a base struct. Offset and SetPoint return
 * nothing, so they act on the native point. add and substract build new owned results whose type
 * follows the operand. Adding a size or a point gives a CPoint, subtracting a point gives a CSize,
 * and combining with a rectangle gives a CRect.
 */
package com.dravalor.mxmath;

public class CPoint extends POINT {
  /**
   * Derived address used for CPoint's own JNI calls, separate from the base address passed to
   * POINT.
   */
  private long swigCPtr;

  public CPoint(long cPtr, boolean cMemoryOwn) {
    super(MxMathJNI.CPoint_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CPoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears the shared ownership flag before super.delete(), so the base wrapper sees no ownership
   * left once delete_CPoint has run.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MxMathJNI.delete_CPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CPoint() {
    this(MxMathJNI.new_CPoint__SWIG_0(), true);
  }

  public CPoint(int initX, int initY) {
    this(MxMathJNI.new_CPoint__SWIG_1(initX, initY), true);
  }

  public CPoint(POINT initPt) {
    this(MxMathJNI.new_CPoint__SWIG_2(POINT.getCPtr(initPt), initPt), true);
  }

  public CPoint(SIZE initSize) {
    this(MxMathJNI.new_CPoint__SWIG_3(SIZE.getCPtr(initSize), initSize), true);
  }

  /**
   * A single long goes straight to native code, which builds the point from it; no splitting
   * happens on the Java side.
   */
  public CPoint(long dwPoint) {
    this(MxMathJNI.new_CPoint__SWIG_4(dwPoint), true);
  }

  public void Offset(int xOffset, int yOffset) {
    MxMathJNI.CPoint_Offset__SWIG_0(swigCPtr, this, xOffset, yOffset);
  }

  public void Offset(POINT point) {
    MxMathJNI.CPoint_Offset__SWIG_1(swigCPtr, this, POINT.getCPtr(point), point);
  }

  public void Offset(SIZE size) {
    MxMathJNI.CPoint_Offset__SWIG_2(swigCPtr, this, SIZE.getCPtr(size), size);
  }

  public void SetPoint(int X, int Y) {
    MxMathJNI.CPoint_SetPoint(swigCPtr, this, X, Y);
  }

  /**
   * Overloads equals for POINT only, so Object.equals behaviour for collections is unaffected.
   */
  public boolean equals(POINT point) {
    return MxMathJNI.CPoint_equals(swigCPtr, this, POINT.getCPtr(point), point);
  }

  public CPoint add(SIZE size) {
    return new CPoint(MxMathJNI.CPoint_add__SWIG_0(swigCPtr, this, SIZE.getCPtr(size), size), true);
  }

  public CPoint substract(SIZE size) {
    return new CPoint(MxMathJNI.CPoint_substract__SWIG_0(swigCPtr, this, SIZE.getCPtr(size), size), true);
  }

  /**
   * This no-argument overload derives its result from this point alone and returns it as a new
   * owned CPoint.
   */
  public CPoint substract() {
    return new CPoint(MxMathJNI.CPoint_substract__SWIG_1(swigCPtr, this), true);
  }

  public CPoint add(POINT point) {
    return new CPoint(MxMathJNI.CPoint_add__SWIG_1(swigCPtr, this, POINT.getCPtr(point), point), true);
  }

  /**
   * Unlike the other point overloads, subtracting a point yields a CSize wrapper rather than a
   * CPoint.
   */
  public CSize substract(POINT point) {
    return new CSize(MxMathJNI.CPoint_substract__SWIG_2(swigCPtr, this, POINT.getCPtr(point), point), true);
  }

  public CRect add(RECT lpRect) {
    return new CRect(MxMathJNI.CPoint_add__SWIG_2(swigCPtr, this, RECT.getCPtr(lpRect), lpRect), true);
  }

  public CRect substract(RECT lpRect) {
    return new CRect(MxMathJNI.CPoint_substract__SWIG_3(swigCPtr, this, RECT.getCPtr(lpRect), lpRect), true);
  }

}
