/*
 * Exposes native point, rectangle, quadrangle, size and ratio routines as static Java methods.
 * Each method forwards directly to a matching native method in MxMathJNI and adds no logic of its
 * own. Object arguments cross the boundary as the native pointer from getCPtr together with the
 * Java object itself. Native objects come back as a raw pointer wrapped in a new Java object with
 * the flag true, while the INVALID_ and NULL_ getters wrap with the flag false and turn a zero
 * pointer into null. Nothing is stored on the Java side, so the calls can be made in any order.
 */
package com.dravalor.mxmath;

/**
 * Holds only static methods and no fields; implementing MxMathConstants lets its constants be used
 * without qualification here and in any subclass.
 */
public class MxMath implements MxMathConstants {

  /**
   * All three ints reach the native code unchanged; nothing here checks for a zero denominator or
   * for overflow, so those cases are whatever the native side does.
   */
  public static int MulDiv(int number, int numerator, int denominator) {
    return MxMathJNI.MulDiv(number, numerator, denominator);
  }

  /**
   * Pattern for every object-taking method below: getCPtr supplies the address of the native
   * struct, and res is passed alongside so the Java wrapper, and the native memory it manages,
   * stays reachable until the native call returns.
   */
  public static boolean IsValidRes(CSize res) {
    return MxMathJNI.IsValidRes(CSize.getCPtr(res), res);
  }

  public static boolean IsValidAspectRatio(double dbAspectRatio) {
    return MxMathJNI.IsValidAspectRatio(dbAspectRatio);
  }

  public static boolean IsValidFrameRate(double dbFrameRate) {
    return MxMathJNI.IsValidFrameRate(dbFrameRate);
  }

  /**
   * The native call returns a pointer to a fresh native result, and the true flag makes the new
   * CPoint the owner of that memory, so each call yields a separate object.
   */
  public static CPoint RectTopRight(RECT rc) {
    return new CPoint(MxMathJNI.RectTopRight(RECT.getCPtr(rc), rc), true);
  }

  public static CPoint RectBotLeft(RECT rc) {
    return new CPoint(MxMathJNI.RectBotLeft(RECT.getCPtr(rc), rc), true);
  }

  public static CSize RectRes(CRect rc) {
    return new CSize(MxMathJNI.RectRes(CRect.getCPtr(rc), rc), true);
  }

  public static double RadToDeg(double rad) {
    return MxMathJNI.RadToDeg(rad);
  }

  public static double DegToRad(double deg) {
    return MxMathJNI.DegToRad(deg);
  }

  public static double ConvertDegToZero360Range(double rotation) {
    return MxMathJNI.ConvertDegToZero360Range(rotation);
  }

  /**
   * Builds a native DBLPOINT from two plain doubles, which is handy when a caller has coordinates
   * but no point object to pass to the DBLPOINT overloads.
   */
  public static DBLPOINT ToDBLPOINT(double _x, double _y) {
    return new DBLPOINT(MxMathJNI.ToDBLPOINT(_x, _y), true);
  }

  /**
   * Returns nothing, so any rotated position can only reach the caller through the native struct
   * behind dp; adding dpCenter selects a different native entry point that also receives the
   * centre's pointer.
   */
  public static void RotatePoint(DBLPOINT dp, double RotationRad) {
    MxMathJNI.RotatePoint__SWIG_0(DBLPOINT.getCPtr(dp), dp, RotationRad);
  }

  public static void RotatePoint(DBLPOINT dp, double RotationRad, DBLPOINT dpCenter) {
    MxMathJNI.RotatePoint__SWIG_1(DBLPOINT.getCPtr(dp), dp, RotationRad, DBLPOINT.getCPtr(dpCenter), dpCenter);
  }

  public static double DotProduct(CDblPoint v1, CDblPoint v2) {
    return MxMathJNI.DotProduct(CDblPoint.getCPtr(v1), v1, CDblPoint.getCPtr(v2), v2);
  }

  public static double LineLength(CDblPoint dp1, CDblPoint dp2) {
    return MxMathJNI.LineLength(CDblPoint.getCPtr(dp1), dp1, CDblPoint.getCPtr(dp2), dp2);
  }

  public static double LineAngle(CDblPoint dp1, CDblPoint dp2) {
    return MxMathJNI.LineAngle(CDblPoint.getCPtr(dp1), dp1, CDblPoint.getCPtr(dp2), dp2);
  }

  public static double DistanceOfPointFromLine(CDblPoint dp, CDblPoint dp1, CDblPoint dp2) {
    return MxMathJNI.DistanceOfPointFromLine(CDblPoint.getCPtr(dp), dp, CDblPoint.getCPtr(dp1), dp1, CDblPoint.getCPtr(dp2), dp2);
  }

  /**
   * Returns a new owning CDblPoint; the meaning of x is fixed by the native routine, so this
   * wrapper places no range on it.
   */
  public static CDblPoint GetPointOnLine(CDblPoint dp1, CDblPoint dp2, double x) {
    return new CDblPoint(MxMathJNI.GetPointOnLine(CDblPoint.getCPtr(dp1), dp1, CDblPoint.getCPtr(dp2), dp2, x), true);
  }

  public static CDblPoint IntersectionOfLines(CDblPoint l1p1, CDblPoint l1p2, CDblPoint l2p1, CDblPoint l2p2) {
    return new CDblPoint(MxMathJNI.IntersectionOfLines(CDblPoint.getCPtr(l1p1), l1p1, CDblPoint.getCPtr(l1p2), l1p2, CDblPoint.getCPtr(l2p1), l2p1, CDblPoint.getCPtr(l2p2), l2p2), true);
  }

  public static boolean OnLine(CDblPoint l1, CDblPoint l2, CDblPoint dp) {
    return MxMathJNI.OnLine(CDblPoint.getCPtr(l1), l1, CDblPoint.getCPtr(l2), l2, CDblPoint.getCPtr(dp), dp);
  }

  public static boolean OnSameSide(CDblPoint l1, CDblPoint l2, CDblPoint p1, CDblPoint p2) {
    return MxMathJNI.OnSameSide(CDblPoint.getCPtr(l1), l1, CDblPoint.getCPtr(l2), l2, CDblPoint.getCPtr(p1), p1, CDblPoint.getCPtr(p2), p2);
  }

  public static double TriangleArea(CDblPoint t1, CDblPoint t2, CDblPoint t3) {
    return MxMathJNI.TriangleArea(CDblPoint.getCPtr(t1), t1, CDblPoint.getCPtr(t2), t2, CDblPoint.getCPtr(t3), t3);
  }

  public static boolean PtInTriangle(CDblPoint t1, CDblPoint t2, CDblPoint t3, CDblPoint dp) {
    return MxMathJNI.PtInTriangle(CDblPoint.getCPtr(t1), t1, CDblPoint.getCPtr(t2), t2, CDblPoint.getCPtr(t3), t3, CDblPoint.getCPtr(dp), dp);
  }

  /**
   * Takes a width and height, whereas the LTRB2DBLRECT overloads take the far edges; all four
   * parameters are doubles in both, so calling the wrong one still compiles and argument order is
   * the only guard.
   */
  public static DBLRECT LTWH2DBLRECT(double left, double top, double width, double height) {
    return new DBLRECT(MxMathJNI.LTWH2DBLRECT(left, top, width, height), true);
  }

  public static DBLRECT LTRB2DBLRECT(double left, double top, double right, double bottom) {
    return new DBLRECT(MxMathJNI.LTRB2DBLRECT__SWIG_0(left, top, right, bottom), true);
  }

  /**
   * Same corner form as the overload above, but taking two DBLPOINT objects; their native pointers
   * are read, so neither point may be a wrapper whose native memory was already released.
   */
  public static DBLRECT LTRB2DBLRECT(DBLPOINT leftTop, DBLPOINT rightBottom) {
    return new DBLRECT(MxMathJNI.LTRB2DBLRECT__SWIG_1(DBLPOINT.getCPtr(leftTop), leftTop, DBLPOINT.getCPtr(rightBottom), rightBottom), true);
  }

  public static DBLPOINT LEFTTOP(DBLRECT dr) {
    return new DBLPOINT(MxMathJNI.LEFTTOP(DBLRECT.getCPtr(dr), dr), true);
  }

  public static DBLPOINT RIGHTBOTTOM(DBLRECT dr) {
    return new DBLPOINT(MxMathJNI.RIGHTBOTTOM(DBLRECT.getCPtr(dr), dr), true);
  }

  public static DBLPOINT Center(DBLRECT dr) {
    return new DBLPOINT(MxMathJNI.Center(DBLRECT.getCPtr(dr), dr), true);
  }

  /**
   * These five methods work on CQuadrangle, while the later quad methods take CDblQuad; the two
   * types are not interchangeable in these signatures.
   */
  public static boolean IsQuadConvex(CQuadrangle quad) {
    return MxMathJNI.IsQuadConvex(CQuadrangle.getCPtr(quad), quad);
  }

  public static CRect GetBoundingRect(CQuadrangle quad) {
    return new CRect(MxMathJNI.GetBoundingRect(CQuadrangle.getCPtr(quad), quad), true);
  }

  public static CRect GetCropRect(CQuadrangle quad) {
    return new CRect(MxMathJNI.GetCropRect(CQuadrangle.getCPtr(quad), quad), true);
  }

  /**
   * Tests a POINT, not a CDblPoint, against the quad, so double coordinates must be converted
   * before calling.
   */
  public static boolean PtInQuad(CQuadrangle quad, POINT pt) {
    return MxMathJNI.PtInQuad(CQuadrangle.getCPtr(quad), quad, POINT.getCPtr(pt), pt);
  }

  public static CQuadrangle GetQuadOffsets(CQuadrangle quad) {
    return new CQuadrangle(MxMathJNI.GetQuadOffsets(CQuadrangle.getCPtr(quad), quad), true);
  }

  /**
   * Each corner index is read from the native side on every call rather than held in a Java
   * constant, so there is no Java copy that could differ from the native value.
   */
  public static int getTL() {
    return MxMathJNI.TL_get();
  }

  public static int getTR() {
    return MxMathJNI.TR_get();
  }

  public static int getBR() {
    return MxMathJNI.BR_get();
  }

  public static int getBL() {
    return MxMathJNI.BL_get();
  }

  /**
   * Like the corner getters, X and Y are fetched from the native side each time they are asked
   * for.
   */
  public static int getX() {
    return MxMathJNI.X_get();
  }

  public static int getY() {
    return MxMathJNI.Y_get();
  }

  /**
   * Takes and returns a plain int vertex index; PrevVertex below is its counterpart, and neither
   * checks the range in Java.
   */
  public static int NextVertex(int nVertex) {
    return MxMathJNI.NextVertex(nVertex);
  }

  public static int PrevVertex(int nVertex) {
    return MxMathJNI.PrevVertex(nVertex);
  }

  /**
   * Returns a new owning CDblQuad and leaves dq untouched on the Java side; IsQuadEdgeOn and the
   * Get*Middle methods below take the same CDblQuad form.
   */
  public static CDblQuad GetNormalizedDblQuad(CDblQuad dq) {
    return new CDblQuad(MxMathJNI.GetNormalizedDblQuad(CDblQuad.getCPtr(dq), dq), true);
  }

  public static boolean IsQuadEdgeOn(CDblQuad dq) {
    return MxMathJNI.IsQuadEdgeOn(CDblQuad.getCPtr(dq), dq);
  }

  public static boolean IsRectInsideQuad(CDblQuad dq, CRect rect) {
    return MxMathJNI.IsRectInsideQuad(CDblQuad.getCPtr(dq), dq, CRect.getCPtr(rect), rect);
  }

  public static CDblPoint GetQuadLeftMiddle(CDblQuad dq) {
    return new CDblPoint(MxMathJNI.GetQuadLeftMiddle(CDblQuad.getCPtr(dq), dq), true);
  }

  public static CDblPoint GetQuadTopMiddle(CDblQuad dq) {
    return new CDblPoint(MxMathJNI.GetQuadTopMiddle(CDblQuad.getCPtr(dq), dq), true);
  }

  public static CDblPoint GetQuadRightMiddle(CDblQuad dq) {
    return new CDblPoint(MxMathJNI.GetQuadRightMiddle(CDblQuad.getCPtr(dq), dq), true);
  }

  public static CDblPoint GetQuadBottomMiddle(CDblQuad dq) {
    return new CDblPoint(MxMathJNI.GetQuadBottomMiddle(CDblQuad.getCPtr(dq), dq), true);
  }

  public static double GetQuadWidthMiddle(CDblQuad dq) {
    return MxMathJNI.GetQuadWidthMiddle(CDblQuad.getCPtr(dq), dq);
  }

  public static double GetQuadHeightMiddle(CDblQuad dq) {
    return MxMathJNI.GetQuadHeightMiddle(CDblQuad.getCPtr(dq), dq);
  }

  /**
   * All three rectangles share one type, so swapping rcScale and rcScaleNew still compiles and
   * only the parameter order marks which is which.
   */
  public static CRect RescaleRect(CRect rc, CRect rcScale, CRect rcScaleNew) {
    return new CRect(MxMathJNI.RescaleRect(CRect.getCPtr(rc), rc, CRect.getCPtr(rcScale), rcScale, CRect.getCPtr(rcScaleNew), rcScaleNew), true);
  }

  /**
   * The order here is the reverse of RescaleRect: the new size comes before the current one, so
   * both arguments are CSize and a swap is not caught by the compiler.
   */
  public static CDblRect RescaleDblRect(CDblRect dr, CSize resNew, CSize resCurrent) {
    return new CDblRect(MxMathJNI.RescaleDblRect(CDblRect.getCPtr(dr), dr, CSize.getCPtr(resNew), resNew, CSize.getCPtr(resCurrent), resCurrent), true);
  }

  public static CDblQuad RescaleDblQuad(CDblQuad dr, CSize resNew, CSize resCurrent) {
    return new CDblQuad(MxMathJNI.RescaleDblQuad(CDblQuad.getCPtr(dr), dr, CSize.getCPtr(resNew), resNew, CSize.getCPtr(resCurrent), resCurrent), true);
  }

  /**
   * Java picks among the RotateRect overloads by argument type. RotateRect(dr, 90, 10, 20) matches
   * both this method and the radian version below, because int literals widen to double. Java then
   * chooses this int-rotation method as the more specific one and returns a CDblRect.
   * RotateRect(dr, 1.57, 10, 20) can only match the radian version and returns a CDblQuad.
   */
  public static CDblRect RotateRect(CDblRect dbrcIn, int lGraphicRotation, double CenterX, double CenterY) {
    return new CDblRect(MxMathJNI.RotateRect__SWIG_0(CDblRect.getCPtr(dbrcIn), dbrcIn, lGraphicRotation, CenterX, CenterY), true);
  }

  /**
   * With three arguments the same rule applies. RotateRect(dr, 90, 0.5) binds here, treating 0.5
   * as CenterX. RotateRect(dr, 1.5, 0.5) binds to the radian overload, where 0.5 becomes the
   * aspect-ratio correction factor.
   */
  public static CDblRect RotateRect(CDblRect dbrcIn, int lGraphicRotation, double CenterX) {
    return new CDblRect(MxMathJNI.RotateRect__SWIG_1(CDblRect.getCPtr(dbrcIn), dbrcIn, lGraphicRotation, CenterX), true);
  }

  /**
   * RotateRect(dr, 1) lands here and returns a CDblRect, while RotateRect(dr, 1.0) takes the
   * radian overload and returns a CDblQuad.
   */
  public static CDblRect RotateRect(CDblRect dbrcIn, int lGraphicRotation) {
    return new CDblRect(MxMathJNI.RotateRect__SWIG_2(CDblRect.getCPtr(dbrcIn), dbrcIn, lGraphicRotation), true);
  }

  /**
   * The CRect forms accept only int centre coordinates and return a CRect; a CRect argument never
   * reaches the CDblRect overloads.
   */
  public static CRect RotateRect(CRect rcIn, int lGraphicRotation, int lCenterX, int lCenterY) {
    return new CRect(MxMathJNI.RotateRect__SWIG_3(CRect.getCPtr(rcIn), rcIn, lGraphicRotation, lCenterX, lCenterY), true);
  }

  public static CRect RotateRect(CRect rcIn, int lGraphicRotation, int lCenterX) {
    return new CRect(MxMathJNI.RotateRect__SWIG_4(CRect.getCPtr(rcIn), rcIn, lGraphicRotation, lCenterX), true);
  }

  public static CRect RotateRect(CRect rcIn, int lGraphicRotation) {
    return new CRect(MxMathJNI.RotateRect__SWIG_5(CRect.getCPtr(rcIn), rcIn, lGraphicRotation), true);
  }

  /**
   * Returns nothing, so whatever the native code does with the indices reaches the caller only
   * through the native quad behind dq.
   */
  public static void RotateQuadIndices(CDblQuad dq, int lGraphicRotation) {
    MxMathJNI.RotateQuadIndices(CDblQuad.getCPtr(dq), dq, lGraphicRotation);
  }

  /**
   * Because the angle is a double, the result comes back as a CDblQuad rather than a rectangle.
   */
  public static CDblQuad RotateRect(CDblRect dr, double RotationRad, double CenterX, double CenterY) {
    return new CDblQuad(MxMathJNI.RotateRect__SWIG_6(CDblRect.getCPtr(dr), dr, RotationRad, CenterX, CenterY), true);
  }

  public static CDblQuad RotateRect(CDblRect dr, double RotationRad) {
    return new CDblQuad(MxMathJNI.RotateRect__SWIG_7(CDblRect.getCPtr(dr), dr, RotationRad), true);
  }

  /**
   * Like RotatePoint, this returns nothing and reports only through dq; the shorter overload omits
   * dpRotCenter and uses a separate native entry point.
   */
  public static void RotateQuad(CDblQuad dq, double RotationRad, double dbAspectRatioCorrectionFactor, CDblPoint dpRotCenter) {
    MxMathJNI.RotateQuad__SWIG_0(CDblQuad.getCPtr(dq), dq, RotationRad, dbAspectRatioCorrectionFactor, CDblPoint.getCPtr(dpRotCenter), dpRotCenter);
  }

  public static void RotateQuad(CDblQuad dq, double RotationRad, double dbAspectRatioCorrectionFactor) {
    MxMathJNI.RotateQuad__SWIG_1(CDblQuad.getCPtr(dq), dq, RotationRad, dbAspectRatioCorrectionFactor);
  }

  /**
   * A CDblPoint as fourth argument separates this overload from the two that take CenterX and
   * CenterY as doubles.
   */
  public static CDblQuad RotateRect(CDblRect dr, double RotationRad, double dbAspectRatioCorrectionFactor, CDblPoint dpRotCenter) {
    return new CDblQuad(MxMathJNI.RotateRect__SWIG_8(CDblRect.getCPtr(dr), dr, RotationRad, dbAspectRatioCorrectionFactor, CDblPoint.getCPtr(dpRotCenter), dpRotCenter), true);
  }

  public static CDblQuad RotateRect(CDblRect dr, double RotationRad, double dbAspectRatioCorrectionFactor) {
    return new CDblQuad(MxMathJNI.RotateRect__SWIG_9(CDblRect.getCPtr(dr), dr, RotationRad, dbAspectRatioCorrectionFactor), true);
  }

  /**
   * The CDblPoint rotation overloads need a correction factor, while the earlier DBLPOINT
   * overloads do not, so the point type decides which pair is reachable.
   */
  public static void RotatePoint(CDblPoint dp, double RotationRad, double dbAspectRatioCorrectionFactor) {
    MxMathJNI.RotatePoint__SWIG_2(CDblPoint.getCPtr(dp), dp, RotationRad, dbAspectRatioCorrectionFactor);
  }

  public static void RotatePoint(CDblPoint dp, double RotationRad, double dbAspectRatioCorrectionFactor, CDblPoint dpRotCenter) {
    MxMathJNI.RotatePoint__SWIG_3(CDblPoint.getCPtr(dp), dp, RotationRad, dbAspectRatioCorrectionFactor, CDblPoint.getCPtr(dpRotCenter), dpRotCenter);
  }

  public static CDblRect GetCropRectForRotatedRect(CDblRect dr, double dbAngleRad) {
    return new CDblRect(MxMathJNI.GetCropRectForRotatedRect(CDblRect.getCPtr(dr), dr, dbAngleRad), true);
  }

  /**
   * A zero native pointer becomes null, so callers must handle null. Otherwise the wrapper is
   * built with false, meaning it refers to native data it does not own.
   */
  public static CPoint getINVALID_POINT() {
    long cPtr = MxMathJNI.INVALID_POINT_get();
    return (cPtr == 0) ? null : new CPoint(cPtr, false);
  }

  public static CRect getINVALID_RECT() {
    long cPtr = MxMathJNI.INVALID_RECT_get();
    return (cPtr == 0) ? null : new CRect(cPtr, false);
  }

  public static CDblPoint getINVALID_DBLPOINT() {
    long cPtr = MxMathJNI.INVALID_DBLPOINT_get();
    return (cPtr == 0) ? null : new CDblPoint(cPtr, false);
  }

  public static CDblRect getINVALID_DBLRECT() {
    long cPtr = MxMathJNI.INVALID_DBLRECT_get();
    return (cPtr == 0) ? null : new CDblRect(cPtr, false);
  }

  public static CQuadrangle getINVALID_QUADRANGLE() {
    long cPtr = MxMathJNI.INVALID_QUADRANGLE_get();
    return (cPtr == 0) ? null : new CQuadrangle(cPtr, false);
  }

  public static CDblQuad getINVALID_DBLQUAD() {
    long cPtr = MxMathJNI.INVALID_DBLQUAD_get();
    return (cPtr == 0) ? null : new CDblQuad(cPtr, false);
  }

  /**
   * The overload is chosen by the struct type: POINT and DBLPOINT reach different native checks,
   * as do RECT and DBLRECT, and QUADRANGLE and CDblQuad below.
   */
  public static boolean IsValidPoint(POINT pt) {
    return MxMathJNI.IsValidPoint__SWIG_0(POINT.getCPtr(pt), pt);
  }

  public static boolean IsValidPoint(DBLPOINT ppt) {
    return MxMathJNI.IsValidPoint__SWIG_1(DBLPOINT.getCPtr(ppt), ppt);
  }

  public static boolean IsValidRect(RECT prc) {
    return MxMathJNI.IsValidRect__SWIG_0(RECT.getCPtr(prc), prc);
  }

  public static boolean IsValidRect(DBLRECT pdr) {
    return MxMathJNI.IsValidRect__SWIG_1(DBLRECT.getCPtr(pdr), pdr);
  }

  public static boolean IsValidQuad(QUADRANGLE pqd) {
    return MxMathJNI.IsValidQuad__SWIG_0(QUADRANGLE.getCPtr(pqd), pqd);
  }

  public static boolean IsValidQuad(CDblQuad dq) {
    return MxMathJNI.IsValidQuad__SWIG_1(CDblQuad.getCPtr(dq), dq);
  }

  /**
   * Same shape as the INVALID_ getters: null when the native pointer is zero, otherwise a
   * non-owning wrapper.
   */
  public static CRect getNULL_RECT() {
    long cPtr = MxMathJNI.NULL_RECT_get();
    return (cPtr == 0) ? null : new CRect(cPtr, false);
  }

  public static CDblRect getNULL_DBLRECT() {
    long cPtr = MxMathJNI.NULL_DBLRECT_get();
    return (cPtr == 0) ? null : new CDblRect(cPtr, false);
  }

  public static CQuadrangle getNULL_QUADRANGLE() {
    long cPtr = MxMathJNI.NULL_QUADRANGLE_get();
    return (cPtr == 0) ? null : new CQuadrangle(cPtr, false);
  }

  public static CDblQuad getNULL_DBLQUAD() {
    long cPtr = MxMathJNI.NULL_DBLQUAD_get();
    return (cPtr == 0) ? null : new CDblQuad(cPtr, false);
  }

  /**
   * Returns a new CDblQuad rather than changing dq; the overload without x calls a separate native
   * routine instead of passing any Java-side default.
   */
  public static CDblQuad FlipHorizontal(CDblQuad dq, double x) {
    return new CDblQuad(MxMathJNI.FlipHorizontal__SWIG_0(CDblQuad.getCPtr(dq), dq, x), true);
  }

  public static CDblQuad FlipVertical(CDblQuad dq, double y) {
    return new CDblQuad(MxMathJNI.FlipVertical__SWIG_0(CDblQuad.getCPtr(dq), dq, y), true);
  }

  public static double GetDefaultFlipYAxisPos(CDblQuad dq) {
    return MxMathJNI.GetDefaultFlipYAxisPos(CDblQuad.getCPtr(dq), dq);
  }

  public static double GetDefaultFlipXAxisPos(CDblQuad dq) {
    return MxMathJNI.GetDefaultFlipXAxisPos(CDblQuad.getCPtr(dq), dq);
  }

  public static CDblQuad FlipHorizontal(CDblQuad dq) {
    return new CDblQuad(MxMathJNI.FlipHorizontal__SWIG_1(CDblQuad.getCPtr(dq), dq), true);
  }

  public static CDblQuad FlipVertical(CDblQuad dq) {
    return new CDblQuad(MxMathJNI.FlipVertical__SWIG_1(CDblQuad.getCPtr(dq), dq), true);
  }

  /**
   * The CDblRect flip overloads mirror the CDblQuad ones, each with and without an explicit axis
   * position.
   */
  public static CDblRect FlipHorizontal(CDblRect dr, double x) {
    return new CDblRect(MxMathJNI.FlipHorizontal__SWIG_2(CDblRect.getCPtr(dr), dr, x), true);
  }

  public static CDblRect FlipVertical(CDblRect dr, double y) {
    return new CDblRect(MxMathJNI.FlipVertical__SWIG_2(CDblRect.getCPtr(dr), dr, y), true);
  }

  public static CDblRect FlipHorizontal(CDblRect dr) {
    return new CDblRect(MxMathJNI.FlipHorizontal__SWIG_3(CDblRect.getCPtr(dr), dr), true);
  }

  public static CDblRect FlipVertical(CDblRect dr) {
    return new CDblRect(MxMathJNI.FlipVertical__SWIG_3(CDblRect.getCPtr(dr), dr), true);
  }

  /**
   * The overload without lFlags is its own native entry point, not a Java call into this one with
   * a chosen flag value.
   */
  public static CRect GetFixedAspectRatioRect(CRect rcDst, double AspectRatio, int lFlags) {
    return new CRect(MxMathJNI.GetFixedAspectRatioRect__SWIG_0(CRect.getCPtr(rcDst), rcDst, AspectRatio, lFlags), true);
  }

  public static CRect GetFixedAspectRatioRect(CRect rcDst, double AspectRatio) {
    return new CRect(MxMathJNI.GetFixedAspectRatioRect__SWIG_1(CRect.getCPtr(rcDst), rcDst, AspectRatio), true);
  }

  public static CDblRect GetFixedAspectRatioRect(CDblRect drDst, double AspectRatio, int lFlags) {
    return new CDblRect(MxMathJNI.GetFixedAspectRatioRect__SWIG_2(CDblRect.getCPtr(drDst), drDst, AspectRatio, lFlags), true);
  }

  public static CDblRect GetFixedAspectRatioRect(CDblRect drDst, double AspectRatio) {
    return new CDblRect(MxMathJNI.GetFixedAspectRatioRect__SWIG_3(CDblRect.getCPtr(drDst), drDst, AspectRatio), true);
  }

  /**
   * The rotation is passed as an int and szeFullRes is a separate argument; the result is a new
   * owning CRect.
   */
  public static CRect RotateSrcRect(CRect rcSrc, CSize szeFullRes, int lGraphicRotation) {
    return new CRect(MxMathJNI.RotateSrcRect(CRect.getCPtr(rcSrc), rcSrc, CSize.getCPtr(szeFullRes), szeFullRes, lGraphicRotation), true);
  }

  public static CSize RotateRes(CSize szeRes, int lGraphicRotation) {
    return new CSize(MxMathJNI.RotateRes(CSize.getCPtr(szeRes), szeRes, lGraphicRotation), true);
  }

  public static double RotateAspectRatio(double dbAspectRatio, int lGraphicRotation) {
    return MxMathJNI.RotateAspectRatio(dbAspectRatio, lGraphicRotation);
  }

  /**
   * Round(2.5, 1) binds to the (double, int) overload below and returns a double with 1 as decimal
   * places. Round(2.5, 1.0) binds here and returns an int.
   */
  public static int Round(double dValue, double dRounding) {
    return MxMathJNI.Round__SWIG_0(dValue, dRounding);
  }

  public static int Round(double dValue) {
    return MxMathJNI.Round__SWIG_1(dValue);
  }

  /**
   * Both decimal-place overloads return double; only the pair taking a double rounding value or no
   * second argument return int.
   */
  public static double Round(double value, int decimal_places, double rounding) {
    return MxMathJNI.Round__SWIG_2(value, decimal_places, rounding);
  }

  public static double Round(double value, int decimal_places) {
    return MxMathJNI.Round__SWIG_3(value, decimal_places);
  }

  /**
   * The one-argument overload lets the native code pick the tolerance, so no Java default exists
   * to inspect.
   */
  public static boolean IsApproxWholeNumber(double value, double error) {
    return MxMathJNI.IsApproxWholeNumber__SWIG_0(value, error);
  }

  public static boolean IsApproxWholeNumber(double value) {
    return MxMathJNI.IsApproxWholeNumber__SWIG_1(value);
  }

  /**
   * All five parameters are doubles, so only their order (x first, then x1, y1, x2, y2) separates
   * the point coordinates.
   */
  public static double LinearInterpolate(double x, double x1, double y1, double x2, double y2) {
    return MxMathJNI.LinearInterpolate(x, x1, y1, x2, y2);
  }

  public static double LogInterpolate(double x, double x1, double y1, double x2, double y2) {
    return MxMathJNI.LogInterpolate(x, x1, y1, x2, y2);
  }

  /**
   * Uses Java long for both values; how they map to native widths is set by the native signature.
   */
  public static long GetPowerOfTwo(long val, long max) {
    return MxMathJNI.GetPowerOfTwo(val, max);
  }

  /**
   * The RECT overloads return int and the DBLRECT overloads return double, so the struct type also
   * fixes the result type.
   */
  public static int RectWidth(RECT lprc) {
    return MxMathJNI.RectWidth__SWIG_0(RECT.getCPtr(lprc), lprc);
  }

  public static int RectHeight(RECT lprc) {
    return MxMathJNI.RectHeight__SWIG_0(RECT.getCPtr(lprc), lprc);
  }

  public static double RectWidth(DBLRECT lprc) {
    return MxMathJNI.RectWidth__SWIG_1(DBLRECT.getCPtr(lprc), lprc);
  }

  public static double RectHeight(DBLRECT lprc) {
    return MxMathJNI.RectHeight__SWIG_1(DBLRECT.getCPtr(lprc), lprc);
  }

  /**
   * This overload and the next write into lprcDest and return nothing, so the caller must supply a
   * live RECT. The overloads from DblRectToLongRect(Left, Top, Width, Height, dbRounding) onward
   * return a new owning CRect instead.
   */
  public static void DblRectToLongRect(double Left, double Top, double Width, double Height, RECT lprcDest, double dbRounding) {
    MxMathJNI.DblRectToLongRect__SWIG_0(Left, Top, Width, Height, RECT.getCPtr(lprcDest), lprcDest, dbRounding);
  }

  public static void DblRectToLongRect(double Left, double Top, double Width, double Height, RECT lprcDest) {
    MxMathJNI.DblRectToLongRect__SWIG_1(Left, Top, Width, Height, RECT.getCPtr(lprcDest), lprcDest);
  }

  public static CRect DblRectToLongRect(double Left, double Top, double Width, double Height, double dbRounding) {
    return new CRect(MxMathJNI.DblRectToLongRect__SWIG_2(Left, Top, Width, Height, dbRounding), true);
  }

  public static CRect DblRectToLongRect(double Left, double Top, double Width, double Height) {
    return new CRect(MxMathJNI.DblRectToLongRect__SWIG_3(Left, Top, Width, Height), true);
  }

  /**
   * Takes the rectangle as one DBLRECT instead of four separate doubles, with an optional rounding
   * value like the other forms.
   */
  public static CRect DblRectToLongRect(DBLRECT dr, double dbRounding) {
    return new CRect(MxMathJNI.DblRectToLongRect__SWIG_4(DBLRECT.getCPtr(dr), dr, dbRounding), true);
  }

  public static CRect DblRectToLongRect(DBLRECT dr) {
    return new CRect(MxMathJNI.DblRectToLongRect__SWIG_5(DBLRECT.getCPtr(dr), dr), true);
  }

  /**
   * A static two-argument method, so it does not override Object.equals; r1.equals(r2) and
   * hash-based collections will not use it.
   */
  public static boolean equals(MxRatio r1, MxRatio r2) {
    return MxMathJNI.equals(MxRatio.getCPtr(r1), r1, MxRatio.getCPtr(r2), r2);
  }

  /**
   * DstRectToMonitorRect and MonitorRectToDstRect take the same rcDisplay and szeRender arguments,
   * with the rectangle to convert first.
   */
  public static CRect DstRectToMonitorRect(CRect rcDst, CRect rcDisplay, CSize szeRender) {
    return new CRect(MxMathJNI.DstRectToMonitorRect(CRect.getCPtr(rcDst), rcDst, CRect.getCPtr(rcDisplay), rcDisplay, CSize.getCPtr(szeRender), szeRender), true);
  }

  public static CRect MonitorRectToDstRect(CRect rcMonitor, CRect rcDisplay, CSize szeRender) {
    return new CRect(MxMathJNI.MonitorRectToDstRect(CRect.getCPtr(rcMonitor), rcMonitor, CRect.getCPtr(rcDisplay), rcDisplay, CSize.getCPtr(szeRender), szeRender), true);
  }

  /**
   * The two-argument forms of AreRelativelyEqual and AreApproxEqualT leave the tolerance to the
   * native side, so there is no Java default to read.
   */
  public static boolean AreRelativelyEqual(double value_a, double value_b, double error) {
    return MxMathJNI.AreRelativelyEqual__SWIG_2(value_a, value_b, error);
  }

  public static boolean AreRelativelyEqual(double value_a, double value_b) {
    return MxMathJNI.AreRelativelyEqual__SWIG_3(value_a, value_b);
  }

  public static boolean AreApproxEqualT(double value_a, double value_b, double error) {
    return MxMathJNI.AreApproxEqualT__SWIG_2(value_a, value_b, error);
  }

  public static boolean AreApproxEqualT(double value_a, double value_b) {
    return MxMathJNI.AreApproxEqualT__SWIG_3(value_a, value_b);
  }

}
