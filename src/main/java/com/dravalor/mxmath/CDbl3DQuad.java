/*
 * Java handle for a native quadrilateral of four 3D points. It can be built from twelve
 * coordinates, four corner points, a 2D quad or a rectangle, and it offers axis bounds,
 * translation, rotation about a center, matrix multiplication and projection to a 2D perspective
 * quad. Every method passes this object's native pointer to MxMathJNI. Unlike the point classes it
 * has no wrapper base class and keeps the ownership flag itself. delete frees the native quad only
 * when it is owned and zeroes the pointer in both cases.
 */
package com.dravalor.mxmath;

public class CDbl3DQuad {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  
  /**
   * When cMemoryOwn is false, this wrapper never frees cPtr, and the memory stays with its other
   * owner.
   */
  public CDbl3DQuad(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  public static long getCPtr(CDbl3DQuad obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so repeated delete calls, including the
        // one from finalize, free the quad at most once.
        swigCMemOwn = false;
        MxMathJNI.delete_CDbl3DQuad(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setVertices(CDbl3DPoint value) {
    MxMathJNI.CDbl3DQuad_vertices_set(swigCPtr, this, CDbl3DPoint.getCPtr(value), value);
  }

  public CDbl3DPoint getVertices() {
    // The returned point does not own its memory; it is a view into the quad's native storage, so
    // it must not be used after the quad is deleted, and a native pointer of 0 gives null.
    long cPtr = MxMathJNI.CDbl3DQuad_vertices_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CDbl3DPoint(cPtr, false);
  }

  public CDbl3DQuad() {
    this(MxMathJNI.new_CDbl3DQuad__SWIG_0(), true);
  }

  public CDbl3DQuad(double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, double x4, double y4, double z4) {
    this(MxMathJNI.new_CDbl3DQuad__SWIG_1(x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4), true);
  }

  /**
   * The corners are passed in the order left-top, right-top, right-bottom, left-bottom.
   */
  public CDbl3DQuad(CDbl3DPoint ptLeftTop, CDbl3DPoint ptRightTop, CDbl3DPoint ptRightBottom, CDbl3DPoint ptLeftBottom) {
    this(MxMathJNI.new_CDbl3DQuad__SWIG_2(CDbl3DPoint.getCPtr(ptLeftTop), ptLeftTop, CDbl3DPoint.getCPtr(ptRightTop), ptRightTop, CDbl3DPoint.getCPtr(ptRightBottom), ptRightBottom, CDbl3DPoint.getCPtr(ptLeftBottom), ptLeftBottom), true);
  }

  public CDbl3DQuad(CDblQuad srcQuad) {
    this(MxMathJNI.new_CDbl3DQuad__SWIG_3(CDblQuad.getCPtr(srcQuad), srcQuad), true);
  }

  public CDbl3DQuad(DBLRECT srcRect) {
    this(MxMathJNI.new_CDbl3DQuad__SWIG_4(DBLRECT.getCPtr(srcRect), srcRect), true);
  }

  public CDbl3DQuad(RECT srcRect) {
    this(MxMathJNI.new_CDbl3DQuad__SWIG_5(RECT.getCPtr(srcRect), srcRect), true);
  }

  public double GetMinX() {
    return MxMathJNI.CDbl3DQuad_GetMinX(swigCPtr, this);
  }

  public double GetMaxX() {
    return MxMathJNI.CDbl3DQuad_GetMaxX(swigCPtr, this);
  }

  public double GetMinY() {
    return MxMathJNI.CDbl3DQuad_GetMinY(swigCPtr, this);
  }

  public double GetMaxY() {
    return MxMathJNI.CDbl3DQuad_GetMaxY(swigCPtr, this);
  }

  public double GetMinZ() {
    return MxMathJNI.CDbl3DQuad_GetMinZ(swigCPtr, this);
  }

  public double GetMaxZ() {
    return MxMathJNI.CDbl3DQuad_GetMaxZ(swigCPtr, this);
  }

  public void Offset(double x, double y, double z) {
    MxMathJNI.CDbl3DQuad_Offset__SWIG_0(swigCPtr, this, x, y, z);
  }

  public void Offset(CDbl3DPoint dp) {
    MxMathJNI.CDbl3DQuad_Offset__SWIG_1(swigCPtr, this, CDbl3DPoint.getCPtr(dp), dp);
  }

  public void MatrixMultiply(SWIGTYPE_p_a_3__double matrix) {
    MxMathJNI.CDbl3DQuad_MatrixMultiply(swigCPtr, this, SWIGTYPE_p_a_3__double.getCPtr(matrix));
  }

  public CDbl3DPoint GetCenter() {
    // GetCenter returns a new point that owns its native memory.
    return new CDbl3DPoint(MxMathJNI.CDbl3DQuad_GetCenter(swigCPtr, this), true);
  }

  /**
   * The angle is in radians, and the rotation is about dpCenter and changes this quad itself, as
   * do RotateY and RotateZ.
   */
  public void RotateX(double RotationRad, CDbl3DPoint dpCenter) {
    MxMathJNI.CDbl3DQuad_RotateX(swigCPtr, this, RotationRad, CDbl3DPoint.getCPtr(dpCenter), dpCenter);
  }

  public void RotateY(double RotationRad, CDbl3DPoint dpCenter) {
    MxMathJNI.CDbl3DQuad_RotateY(swigCPtr, this, RotationRad, CDbl3DPoint.getCPtr(dpCenter), dpCenter);
  }

  public void RotateZ(double RotationRad, CDbl3DPoint dpCenter) {
    MxMathJNI.CDbl3DQuad_RotateZ(swigCPtr, this, RotationRad, CDbl3DPoint.getCPtr(dpCenter), dpCenter);
  }

  /**
   * The projected quad, as seen from dpView, is written into the dqPersp supplied by the caller,
   * and the boolean reports whether the projection succeeded.
   */
  public boolean GetPerspectiveQuad(CDblQuad dqPersp, CDbl3DPoint dpView) {
    return MxMathJNI.CDbl3DQuad_GetPerspectiveQuad(swigCPtr, this, CDblQuad.getCPtr(dqPersp), dqPersp, CDbl3DPoint.getCPtr(dpView), dpView);
  }

}
