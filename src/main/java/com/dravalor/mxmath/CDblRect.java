/*
 * Wraps a native double-precision rectangle and extends the Java DBLRECT wrapper to mirror the
 * native base type. The constructor converts its own native address to the base address through
 * CDblRect_SWIGUpcast and hands that to the superclass. It keeps the derived address in its own
 * field for its own JNI calls. Mutators such as SetRect, InflateRect and OffsetRect return
 * nothing, so their effect lands on the native rectangle, while add and substract return new owned
 * rectangles. Deletion frees through the derived delete first, then delegates to the base wrapper.
 */
package com.dravalor.mxmath;

public class CDblRect extends DBLRECT {
  /**
   * Derived-class address, kept apart from the base address held by DBLRECT because a native
   * upcast can yield a different pointer value.
   */
  private long swigCPtr;

  /**
   * cMemoryOwn goes only to the superclass constructor; this class reads it back later through the
   * inherited swigCMemOwn flag.
   */
  public CDblRect(long cPtr, boolean cMemoryOwn) {
    super(MxMathJNI.CDblRect_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CDblRect obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees through delete_CDblRect and clears the shared swigCMemOwn flag before calling
   * super.delete(), so the base wrapper no longer sees itself as the owner. The derived address is
   * zeroed even when this wrapper never owned the object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MxMathJNI.delete_CDblRect(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CDblRect() {
    this(MxMathJNI.new_CDblRect__SWIG_0(), true);
  }

  public CDblRect(double l, double t, double r, double b) {
    this(MxMathJNI.new_CDblRect__SWIG_1(l, t, r, b), true);
  }

  /**
   * Each object argument is passed both as an address and as a wrapper, which keeps the wrapper
   * reachable while native code reads it; a null argument arrives as address 0.
   */
  public CDblRect(DBLRECT drSrc) {
    this(MxMathJNI.new_CDblRect__SWIG_2(DBLRECT.getCPtr(drSrc), drSrc), true);
  }

  public CDblRect(DBLPOINT dp, DBLSIZE ds) {
    this(MxMathJNI.new_CDblRect__SWIG_3(DBLPOINT.getCPtr(dp), dp, DBLSIZE.getCPtr(ds), ds), true);
  }

  public CDblRect(DBLPOINT dpTopLeft, DBLPOINT dpBottomRight) {
    this(MxMathJNI.new_CDblRect__SWIG_4(DBLPOINT.getCPtr(dpTopLeft), dpTopLeft, DBLPOINT.getCPtr(dpBottomRight), dpBottomRight), true);
  }

  public CDblRect(RECT rc) {
    this(MxMathJNI.new_CDblRect__SWIG_5(RECT.getCPtr(rc), rc), true);
  }

  public double Width() {
    return MxMathJNI.CDblRect_Width(swigCPtr, this);
  }

  public double Height() {
    return MxMathJNI.CDblRect_Height(swigCPtr, this);
  }

  public double Area() {
    return MxMathJNI.CDblRect_Area(swigCPtr, this);
  }

  public CDblPoint TopLeft() {
    return new CDblPoint(MxMathJNI.CDblRect_TopLeft(swigCPtr, this), true);
  }

  public CDblPoint TopRight() {
    return new CDblPoint(MxMathJNI.CDblRect_TopRight(swigCPtr, this), true);
  }

  public CDblPoint BotLeft() {
    return new CDblPoint(MxMathJNI.CDblRect_BotLeft(swigCPtr, this), true);
  }

  public CDblPoint BotRight() {
    return new CDblPoint(MxMathJNI.CDblRect_BotRight(swigCPtr, this), true);
  }

  public CDblPoint CenterPoint() {
    return new CDblPoint(MxMathJNI.CDblRect_CenterPoint(swigCPtr, this), true);
  }

  /**
   * The rounding value is forwarded unchanged; the no-argument overload calls a separate native
   * entry point.
   */
  public CRect GetLngRect(double dbRounding) {
    return new CRect(MxMathJNI.CDblRect_GetLngRect__SWIG_0(swigCPtr, this, dbRounding), true);
  }

  public CRect GetLngRect() {
    return new CRect(MxMathJNI.CDblRect_GetLngRect__SWIG_1(swigCPtr, this), true);
  }

  public boolean IsRectEmpty() {
    return MxMathJNI.CDblRect_IsRectEmpty(swigCPtr, this);
  }

  public boolean IsRectNull() {
    return MxMathJNI.CDblRect_IsRectNull(swigCPtr, this);
  }

  public boolean PtInRect(DBLPOINT dp) {
    return MxMathJNI.CDblRect_PtInRect(swigCPtr, this, DBLPOINT.getCPtr(dp), dp);
  }

  /**
   * Two overloads exist: one takes four raw coordinates and the other takes two point wrappers;
   * both return nothing.
   */
  public void SetRect(double x1, double y1, double x2, double y2) {
    MxMathJNI.CDblRect_SetRect__SWIG_0(swigCPtr, this, x1, y1, x2, y2);
  }

  public void SetRect(DBLPOINT dpTopLeft, DBLPOINT dpBottomRight) {
    MxMathJNI.CDblRect_SetRect__SWIG_1(swigCPtr, this, DBLPOINT.getCPtr(dpTopLeft), dpTopLeft, DBLPOINT.getCPtr(dpBottomRight), dpBottomRight);
  }

  public void SetRectEmpty() {
    MxMathJNI.CDblRect_SetRectEmpty(swigCPtr, this);
  }

  public void CopyRect(DBLRECT lpdrSrc) {
    MxMathJNI.CDblRect_CopyRect(swigCPtr, this, DBLRECT.getCPtr(lpdrSrc), lpdrSrc);
  }

  public boolean EqualRect(DBLRECT lpdr) {
    return MxMathJNI.CDblRect_EqualRect(swigCPtr, this, DBLRECT.getCPtr(lpdr), lpdr);
  }

  public void InflateRect(double x, double y) {
    MxMathJNI.CDblRect_InflateRect__SWIG_0(swigCPtr, this, x, y);
  }

  public void InflateRect(DBLSIZE ds) {
    MxMathJNI.CDblRect_InflateRect__SWIG_1(swigCPtr, this, DBLSIZE.getCPtr(ds), ds);
  }

  public void DeflateRect(double x, double y) {
    MxMathJNI.CDblRect_DeflateRect__SWIG_0(swigCPtr, this, x, y);
  }

  public void DeflateRect(DBLSIZE ds) {
    MxMathJNI.CDblRect_DeflateRect__SWIG_1(swigCPtr, this, DBLSIZE.getCPtr(ds), ds);
  }

  public void OffsetRect(double x, double y) {
    MxMathJNI.CDblRect_OffsetRect__SWIG_0(swigCPtr, this, x, y);
  }

  public void OffsetRect(DBLPOINT dp) {
    MxMathJNI.CDblRect_OffsetRect__SWIG_1(swigCPtr, this, DBLPOINT.getCPtr(dp), dp);
  }

  public void OffsetRect(DBLSIZE ds) {
    MxMathJNI.CDblRect_OffsetRect__SWIG_2(swigCPtr, this, DBLSIZE.getCPtr(ds), ds);
  }

  /**
   * The receiver's address goes first, followed by two source rectangles; the boolean comes
   * straight back from native code. UnionRect and SubtractRect follow the same shape.
   */
  public boolean IntersectRect(DBLRECT lpdr1, DBLRECT lpdr2) {
    return MxMathJNI.CDblRect_IntersectRect(swigCPtr, this, DBLRECT.getCPtr(lpdr1), lpdr1, DBLRECT.getCPtr(lpdr2), lpdr2);
  }

  public boolean UnionRect(DBLRECT lpdr1, DBLRECT lpdr2) {
    return MxMathJNI.CDblRect_UnionRect(swigCPtr, this, DBLRECT.getCPtr(lpdr1), lpdr1, DBLRECT.getCPtr(lpdr2), lpdr2);
  }

  /**
   * This is an overload taking DBLRECT, not an override of Object.equals, so equals(Object) calls
   * and collections are not routed here.
   */
  public boolean equals(DBLRECT dr) {
    return MxMathJNI.CDblRect_equals(swigCPtr, this, DBLRECT.getCPtr(dr), dr);
  }

  /**
   * The add and substract overloads choose their JNI entry by argument type: point, size or
   * rectangle. Each returns a new owned CDblRect, whose disposal is left to the caller or to the
   * finalizer.
   */
  public CDblRect add(DBLPOINT pt) {
    return new CDblRect(MxMathJNI.CDblRect_add__SWIG_0(swigCPtr, this, DBLPOINT.getCPtr(pt), pt), true);
  }

  public CDblRect substract(DBLPOINT pt) {
    return new CDblRect(MxMathJNI.CDblRect_substract__SWIG_0(swigCPtr, this, DBLPOINT.getCPtr(pt), pt), true);
  }

  public CDblRect add(DBLSIZE ds) {
    return new CDblRect(MxMathJNI.CDblRect_add__SWIG_1(swigCPtr, this, DBLSIZE.getCPtr(ds), ds), true);
  }

  public CDblRect substract(DBLSIZE ds) {
    return new CDblRect(MxMathJNI.CDblRect_substract__SWIG_1(swigCPtr, this, DBLSIZE.getCPtr(ds), ds), true);
  }

  public CDblRect add(DBLRECT lpdr) {
    return new CDblRect(MxMathJNI.CDblRect_add__SWIG_2(swigCPtr, this, DBLRECT.getCPtr(lpdr), lpdr), true);
  }

  public CDblRect substract(DBLRECT lpdr) {
    return new CDblRect(MxMathJNI.CDblRect_substract__SWIG_2(swigCPtr, this, DBLRECT.getCPtr(lpdr), lpdr), true);
  }

  public boolean SubtractRect(DBLRECT lpdrSrc1, DBLRECT lpdrSrc2) {
    return MxMathJNI.CDblRect_SubtractRect(swigCPtr, this, DBLRECT.getCPtr(lpdrSrc1), lpdrSrc1, DBLRECT.getCPtr(lpdrSrc2), lpdrSrc2);
  }

  public void NormalizeRect() {
    MxMathJNI.CDblRect_NormalizeRect(swigCPtr, this);
  }

  /**
   * There are four InflateRect and four DeflateRect overloads in all: by x and y, by size, by
   * rectangle, or by four separate edge values.
   */
  public void InflateRect(DBLRECT lpdr) {
    MxMathJNI.CDblRect_InflateRect__SWIG_2(swigCPtr, this, DBLRECT.getCPtr(lpdr), lpdr);
  }

  public void InflateRect(double l, double t, double r, double b) {
    MxMathJNI.CDblRect_InflateRect__SWIG_3(swigCPtr, this, l, t, r, b);
  }

  public void DeflateRect(DBLRECT lpdr) {
    MxMathJNI.CDblRect_DeflateRect__SWIG_2(swigCPtr, this, DBLRECT.getCPtr(lpdr), lpdr);
  }

  public void DeflateRect(double l, double t, double r, double b) {
    MxMathJNI.CDblRect_DeflateRect__SWIG_3(swigCPtr, this, l, t, r, b);
  }

  public double AspectRatio() {
    return MxMathJNI.CDblRect_AspectRatio(swigCPtr, this);
  }

}
