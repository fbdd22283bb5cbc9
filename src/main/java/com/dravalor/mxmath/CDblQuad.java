/*
 * Wraps a native double-precision quadrangle reached through MxMathJNI. Each instance holds a
 * native address, and each instance method forwards to a JNI function, passing that address
 * together with the wrapper itself. Constructors and methods that return a new quad, point or
 * rectangle wrap the native result with ownership, so that wrapper later frees it. getQuad is the
 * one exception: it wraps a borrowed pointer. Native memory is released by delete, called either
 * explicitly or from finalize, and after that the stored address is 0.
 */
package com.dravalor.mxmath;

public class CDblQuad {
  /**
   * Native address of the quad; it becomes 0 once delete has run, and getCPtr also reports 0 for a
   * null wrapper.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object itself; it is protected, so the package and
   * any subclass can read and clear it.
   */
  protected boolean swigCMemOwn;

  public CDblQuad(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Used to hand a wrapper to JNI calls; a null wrapper turns into address 0 rather than throwing.
   */
  public static long getCPtr(CDblQuad obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release owned native memory if delete was never called; an earlier
   * explicit delete leaves the address at 0, so this second call does nothing.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and guarded so the native object is freed at most once. Ownership is cleared
   * before the native delete, and the address is zeroed even for a non-owning wrapper, so repeated
   * calls are no-ops.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MxMathJNI.delete_CDblQuad(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setQuad(SWIGTYPE_p_a_2__double value) {
    MxMathJNI.CDblQuad_quad_set(swigCPtr, this, SWIGTYPE_p_a_2__double.getCPtr(value));
  }

  /**
   * The result is wrapped without ownership, so deleting it frees nothing; a native 0 comes back
   * as null instead of as a wrapper.
   */
  public SWIGTYPE_p_a_2__double getQuad() {
    long cPtr = MxMathJNI.CDblQuad_quad_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_a_2__double(cPtr, false);
  }

  public CDblQuad() {
    this(MxMathJNI.new_CDblQuad__SWIG_0(), true);
  }

  public CDblQuad(SWIGTYPE_p_a_2__double quadSrc) {
    this(MxMathJNI.new_CDblQuad__SWIG_1(SWIGTYPE_p_a_2__double.getCPtr(quadSrc)), true);
  }

  public CDblQuad(QUADRANGLE q) {
    // The source wrapper is passed alongside its address so it stays reachable during the native
    // call; every object argument in this class follows the same pattern.
    this(MxMathJNI.new_CDblQuad__SWIG_2(QUADRANGLE.getCPtr(q), q), true);
  }

  public CDblQuad(double xTL, double yTL, double xTR, double yTR, double xBR, double yBR, double xBL, double yBL) {
    this(MxMathJNI.new_CDblQuad__SWIG_3(xTL, yTL, xTR, yTR, xBR, yBR, xBL, yBL), true);
  }

  public CDblQuad(DBLRECT drSrc) {
    this(MxMathJNI.new_CDblQuad__SWIG_4(DBLRECT.getCPtr(drSrc), drSrc), true);
  }

  public CDblQuad(RECT rcSrc) {
    this(MxMathJNI.new_CDblQuad__SWIG_5(RECT.getCPtr(rcSrc), rcSrc), true);
  }

  /**
   * This overloads Object.equals rather than overriding it, so equals(Object) callers and
   * hash-based collections still compare by identity.
   */
  public boolean equals(CDblQuad dq) {
    return MxMathJNI.CDblQuad_equals(swigCPtr, this, CDblQuad.getCPtr(dq), dq);
  }

  public CDblQuad add(CDblPoint dp) {
    // Returns a new wrapper that owns the native result, so the caller should delete it or leave
    // it to finalization; add and substract share this rule.
    return new CDblQuad(MxMathJNI.CDblQuad_add(swigCPtr, this, CDblPoint.getCPtr(dp), dp), true);
  }

  public CDblQuad substract(CDblPoint dp) {
    return new CDblQuad(MxMathJNI.CDblQuad_substract(swigCPtr, this, CDblPoint.getCPtr(dp), dp), true);
  }

  /**
   * The rounding value is forwarded as given; the overload below reaches a separate native entry
   * point that takes no rounding value.
   */
  public CQuadrangle GetLngQuad(double dbRounding) {
    return new CQuadrangle(MxMathJNI.CDblQuad_GetLngQuad__SWIG_0(swigCPtr, this, dbRounding), true);
  }

  public CQuadrangle GetLngQuad() {
    return new CQuadrangle(MxMathJNI.CDblQuad_GetLngQuad__SWIG_1(swigCPtr, this), true);
  }

  /**
   * Each corner getter returns a new owning wrapper around the native result. The setters below
   * pass a point's address and leave that point's own ownership flag untouched.
   */
  public CDblPoint TopLeft() {
    return new CDblPoint(MxMathJNI.CDblQuad_TopLeft(swigCPtr, this), true);
  }

  public CDblPoint TopRight() {
    return new CDblPoint(MxMathJNI.CDblQuad_TopRight(swigCPtr, this), true);
  }

  public CDblPoint BotRight() {
    return new CDblPoint(MxMathJNI.CDblQuad_BotRight(swigCPtr, this), true);
  }

  public CDblPoint BotLeft() {
    return new CDblPoint(MxMathJNI.CDblQuad_BotLeft(swigCPtr, this), true);
  }

  public void SetTopLeft(CDblPoint p) {
    MxMathJNI.CDblQuad_SetTopLeft(swigCPtr, this, CDblPoint.getCPtr(p), p);
  }

  public void SetTopRight(CDblPoint p) {
    MxMathJNI.CDblQuad_SetTopRight(swigCPtr, this, CDblPoint.getCPtr(p), p);
  }

  public void SetBotRight(CDblPoint p) {
    MxMathJNI.CDblQuad_SetBotRight(swigCPtr, this, CDblPoint.getCPtr(p), p);
  }

  public void SetBotLeft(CDblPoint p) {
    MxMathJNI.CDblQuad_SetBotLeft(swigCPtr, this, CDblPoint.getCPtr(p), p);
  }

  public CDblPoint Center() {
    return new CDblPoint(MxMathJNI.CDblQuad_Center(swigCPtr, this), true);
  }

  public boolean IsQuadNull() {
    return MxMathJNI.CDblQuad_IsQuadNull(swigCPtr, this);
  }

  public boolean IsQuadEmpty() {
    return MxMathJNI.CDblQuad_IsQuadEmpty(swigCPtr, this);
  }

  public boolean IsQuadConvex() {
    return MxMathJNI.CDblQuad_IsQuadConvex(swigCPtr, this);
  }

  public CDblRect GetBoundingDblRect() {
    return new CDblRect(MxMathJNI.CDblQuad_GetBoundingDblRect(swigCPtr, this), true);
  }

  public CRect GetBoundingRect() {
    return new CRect(MxMathJNI.CDblQuad_GetBoundingRect(swigCPtr, this), true);
  }

  public CDblRect GetCropDblRect() {
    return new CDblRect(MxMathJNI.CDblQuad_GetCropDblRect(swigCPtr, this), true);
  }

  public CRect GetCropRect() {
    return new CRect(MxMathJNI.CDblQuad_GetCropRect(swigCPtr, this), true);
  }

  public double Left() {
    return MxMathJNI.CDblQuad_Left(swigCPtr, this);
  }

  public double Top() {
    return MxMathJNI.CDblQuad_Top(swigCPtr, this);
  }

  public double Width() {
    return MxMathJNI.CDblQuad_Width(swigCPtr, this);
  }

  public double Height() {
    return MxMathJNI.CDblQuad_Height(swigCPtr, this);
  }

  public double Area() {
    return MxMathJNI.CDblQuad_Area(swigCPtr, this);
  }

  public boolean PtInQuad(CDblPoint dp) {
    return MxMathJNI.CDblQuad_PtInQuad__SWIG_0(swigCPtr, this, CDblPoint.getCPtr(dp), dp);
  }

  public boolean PtInQuad(CPoint pt) {
    return MxMathJNI.CDblQuad_PtInQuad__SWIG_1(swigCPtr, this, CPoint.getCPtr(pt), pt);
  }

  public void Offset(double x, double y) {
    MxMathJNI.CDblQuad_Offset__SWIG_0(swigCPtr, this, x, y);
  }

  public void Offset(CDblPoint dp) {
    MxMathJNI.CDblQuad_Offset__SWIG_1(swigCPtr, this, CDblPoint.getCPtr(dp), dp);
  }

  /**
   * Both Rotate overloads return nothing, so their effect lands on this quad's native state; the
   * second overload omits the centre point.
   */
  public void Rotate(double RotRad, CDblPoint dpRotCenter) {
    MxMathJNI.CDblQuad_Rotate__SWIG_0(swigCPtr, this, RotRad, CDblPoint.getCPtr(dpRotCenter), dpRotCenter);
  }

  public void Rotate(double RotRad) {
    MxMathJNI.CDblQuad_Rotate__SWIG_1(swigCPtr, this, RotRad);
  }

  /**
   * Nothing comes back to Java; any output is produced on the native side.
   */
  public void trace() {
    MxMathJNI.CDblQuad_trace(swigCPtr, this);
  }

}
