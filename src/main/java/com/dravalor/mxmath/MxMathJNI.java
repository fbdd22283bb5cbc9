/*
 * Declares the Java side of a native geometry and math library as static methods, one per native
 * entry point, grouped by the structure or class they act on: plain records (RECT, POINT, SIZE,
 * their double and 3-D forms), richer rectangle, point, size, quadrilateral and ratio classes,
 * free geometry functions, and constants read from native code. Objects live in native memory and
 * are referred to by a long handle; new_ methods return one, delete_ methods take one back, and
 * everything in between passes it along. Class-typed arguments travel as a handle plus the Java
 * object of that class. The static initializer loads the native library before any of these
 * methods can be linked.
 */
package com.dravalor.mxmath;

/**
 * Holds no state of its own; every method is static and native, so the JVM binds each one to a C
 * function by name on first call. JNI escapes an underscore in a method name as "_1", so
 * RECT_left_get binds to Java_com_dravalor_mxmath_MxMathJNI_RECT_1left_1get unless the library
 * registers it another way. Renaming a method, this class or the package therefore breaks binding,
 * and the error shows up only when that method is first called.
 */
public class MxMathJNI {
  /**
   * Field accessors take the handle in jarg1 and the matching RECT object in jarg1_. JNI hands the
   * object to native code as a local reference, so it stays reachable for the whole call and
   * cannot be collected while its handle is in use. Getters return the field as an int; setters
   * take the new value as a third argument and return nothing.
   */
  public final static native int RECT_left_get(long jarg1, RECT jarg1_);
  public final static native void RECT_left_set(long jarg1, RECT jarg1_, int jarg2);
  public final static native int RECT_top_get(long jarg1, RECT jarg1_);
  public final static native void RECT_top_set(long jarg1, RECT jarg1_, int jarg2);
  public final static native int RECT_right_get(long jarg1, RECT jarg1_);
  public final static native void RECT_right_set(long jarg1, RECT jarg1_, int jarg2);
  public final static native int RECT_bottom_get(long jarg1, RECT jarg1_);
  public final static native void RECT_bottom_set(long jarg1, RECT jarg1_, int jarg2);
  /**
   * Returns a Java String built on the native side. No formatting happens in Java, so its text is
   * whatever the native function produces.
   */
  public final static native String RECT_toString(long jarg1, RECT jarg1_);
  /**
   * Takes no arguments and returns a fresh handle, the only way shown here to get a RECT handle
   * without starting from an existing object.
   */
  public final static native long new_RECT();
  /**
   * Takes only the handle, with no object beside it. Nothing in Java guards against a handle of 0
   * or one already passed here, so any such check has to live in the native function.
   */
  public final static native void delete_RECT(long jarg1);
  /**
   * RECTL mirrors RECT field for field with int values but has no toString entry, so it offers no
   * native text form.
   */
  public final static native int RECTL_left_get(long jarg1, RECTL jarg1_);
  public final static native void RECTL_left_set(long jarg1, RECTL jarg1_, int jarg2);
  public final static native int RECTL_top_get(long jarg1, RECTL jarg1_);
  public final static native void RECTL_top_set(long jarg1, RECTL jarg1_, int jarg2);
  public final static native int RECTL_right_get(long jarg1, RECTL jarg1_);
  public final static native void RECTL_right_set(long jarg1, RECTL jarg1_, int jarg2);
  public final static native int RECTL_bottom_get(long jarg1, RECTL jarg1_);
  public final static native void RECTL_bottom_set(long jarg1, RECTL jarg1_, int jarg2);
  public final static native long new_RECTL();
  public final static native void delete_RECTL(long jarg1);
  /**
   * POINT has two int fields, x and y, with the same get/set shape as RECT and its own toString.
   */
  public final static native int POINT_x_get(long jarg1, POINT jarg1_);
  public final static native void POINT_x_set(long jarg1, POINT jarg1_, int jarg2);
  public final static native int POINT_y_get(long jarg1, POINT jarg1_);
  public final static native void POINT_y_set(long jarg1, POINT jarg1_, int jarg2);
  public final static native String POINT_toString(long jarg1, POINT jarg1_);
  public final static native long new_POINT();
  public final static native void delete_POINT(long jarg1);
  /**
   * POINTL has the same x and y int accessors as POINT but no toString.
   */
  public final static native int POINTL_x_get(long jarg1, POINTL jarg1_);
  public final static native void POINTL_x_set(long jarg1, POINTL jarg1_, int jarg2);
  public final static native int POINTL_y_get(long jarg1, POINTL jarg1_);
  public final static native void POINTL_y_set(long jarg1, POINTL jarg1_, int jarg2);
  public final static native long new_POINTL();
  public final static native void delete_POINTL(long jarg1);
  /**
   * SIZE uses the field names cx and cy, both int, with the same accessor pattern as POINT.
   */
  public final static native int SIZE_cx_get(long jarg1, SIZE jarg1_);
  public final static native void SIZE_cx_set(long jarg1, SIZE jarg1_, int jarg2);
  public final static native int SIZE_cy_get(long jarg1, SIZE jarg1_);
  public final static native void SIZE_cy_set(long jarg1, SIZE jarg1_, int jarg2);
  public final static native String SIZE_toString(long jarg1, SIZE jarg1_);
  public final static native long new_SIZE();
  public final static native void delete_SIZE(long jarg1);
  /**
   * POINTS carries its coordinates as Java short, a 16-bit range of -32768 to 32767. A caller
   * narrowing an int gets wraparound before the value reaches native code: (short) 40000 arrives
   * as -25536.
   */
  public final static native short POINTS_x_get(long jarg1, POINTS jarg1_);
  public final static native void POINTS_x_set(long jarg1, POINTS jarg1_, short jarg2);
  public final static native short POINTS_y_get(long jarg1, POINTS jarg1_);
  public final static native void POINTS_y_set(long jarg1, POINTS jarg1_, short jarg2);
  public final static native long new_POINTS();
  public final static native void delete_POINTS(long jarg1);
  /**
   * DBLPOINT is the double-precision counterpart of POINT; values cross JNI as 64-bit doubles with
   * no rounding in Java.
   */
  public final static native double DBLPOINT_x_get(long jarg1, DBLPOINT jarg1_);
  public final static native void DBLPOINT_x_set(long jarg1, DBLPOINT jarg1_, double jarg2);
  public final static native double DBLPOINT_y_get(long jarg1, DBLPOINT jarg1_);
  public final static native void DBLPOINT_y_set(long jarg1, DBLPOINT jarg1_, double jarg2);
  public final static native String DBLPOINT_toString(long jarg1, DBLPOINT jarg1_);
  public final static native long new_DBLPOINT();
  public final static native void delete_DBLPOINT(long jarg1);
  /**
   * DBLSIZE mirrors SIZE with cx and cy as doubles and a native toString.
   */
  public final static native double DBLSIZE_cx_get(long jarg1, DBLSIZE jarg1_);
  public final static native void DBLSIZE_cx_set(long jarg1, DBLSIZE jarg1_, double jarg2);
  public final static native double DBLSIZE_cy_get(long jarg1, DBLSIZE jarg1_);
  public final static native void DBLSIZE_cy_set(long jarg1, DBLSIZE jarg1_, double jarg2);
  public final static native String DBLSIZE_toString(long jarg1, DBLSIZE jarg1_);
  public final static native long new_DBLSIZE();
  public final static native void delete_DBLSIZE(long jarg1);
  /**
   * Builds from two plain doubles rather than from an existing object, so there is no object
   * argument to keep reachable. The result is a handle the caller must wrap.
   */
  public final static native long ToDBLPOINT(double jarg1, double jarg2);
  /**
   * DBLRECT exposes left, top, right and bottom as doubles; each setter replaces a single field
   * and leaves the others as they were.
   */
  public final static native double DBLRECT_left_get(long jarg1, DBLRECT jarg1_);
  public final static native void DBLRECT_left_set(long jarg1, DBLRECT jarg1_, double jarg2);
  public final static native double DBLRECT_top_get(long jarg1, DBLRECT jarg1_);
  public final static native void DBLRECT_top_set(long jarg1, DBLRECT jarg1_, double jarg2);
  public final static native double DBLRECT_right_get(long jarg1, DBLRECT jarg1_);
  public final static native void DBLRECT_right_set(long jarg1, DBLRECT jarg1_, double jarg2);
  public final static native double DBLRECT_bottom_get(long jarg1, DBLRECT jarg1_);
  public final static native void DBLRECT_bottom_set(long jarg1, DBLRECT jarg1_, double jarg2);
  public final static native String DBLRECT_toString(long jarg1, DBLRECT jarg1_);
  public final static native long new_DBLRECT();
  public final static native void delete_DBLRECT(long jarg1);
  /**
   * The __SWIG_n suffixes give overloads of one native name distinct Java names. __SWIG_0 takes
   * four raw doubles, and __SWIG_1 takes two DBLPOINT handle/object pairs.
   */
  public final static native long LTRB2DBLRECT__SWIG_0(double jarg1, double jarg2, double jarg3, double jarg4);
  public final static native long LTRB2DBLRECT__SWIG_1(long jarg1, DBLPOINT jarg1_, long jarg2, DBLPOINT jarg2_);
  /**
   * Same four-double shape as LTRB2DBLRECT__SWIG_0, but the name marks the last two values as
   * width and height rather than right and bottom. Swapping the two calls compiles cleanly either
   * way.
   */
  public final static native long LTWH2DBLRECT(double jarg1, double jarg2, double jarg3, double jarg4);
  /**
   * Constant accessor. Each call asks native code for the value again, since nothing here caches
   * it.
   */
  public final static native int X_get();
  public final static native int Y_get();
  /**
   * Take one DBLRECT and return a handle; LEFTTOP, RIGHTBOTTOM and Center all share this shape.
   */
  public final static native long LEFTTOP(long jarg1, DBLRECT jarg1_);
  public final static native long RIGHTBOTTOM(long jarg1, DBLRECT jarg1_);
  public final static native long Center(long jarg1, DBLRECT jarg1_);
  /**
   * Three Offset overloads for CPoint: two ints, a POINT or a SIZE. All return void, so any change
   * lands on the CPoint whose handle is passed.
   */
  public final static native void CPoint_Offset__SWIG_0(long jarg1, CPoint jarg1_, int jarg2, int jarg3);
  public final static native void CPoint_Offset__SWIG_1(long jarg1, CPoint jarg1_, long jarg2, POINT jarg2_);
  public final static native void CPoint_Offset__SWIG_2(long jarg1, CPoint jarg1_, long jarg2, SIZE jarg2_);
  /**
   * add overloads differ only in the type of the second operand (SIZE, POINT or RECT). Each
   * returns a new handle instead of changing the CPoint argument in Java.
   */
  public final static native long CPoint_add__SWIG_0(long jarg1, CPoint jarg1_, long jarg2, SIZE jarg2_);
  public final static native long CPoint_add__SWIG_1(long jarg1, CPoint jarg1_, long jarg2, POINT jarg2_);
  public final static native long CPoint_add__SWIG_2(long jarg1, CPoint jarg1_, long jarg2, RECT jarg2_);
  /**
   * Sets both coordinates in one native call instead of two separate field writes.
   */
  public final static native void CPoint_SetPoint(long jarg1, CPoint jarg1_, int jarg2, int jarg3);
  /**
   * substract keeps the spelling in its native name. __SWIG_1 takes only the CPoint itself, unlike
   * the other three, which take a second operand.
   */
  public final static native long CPoint_substract__SWIG_0(long jarg1, CPoint jarg1_, long jarg2, SIZE jarg2_);
  public final static native long CPoint_substract__SWIG_1(long jarg1, CPoint jarg1_);
  public final static native long CPoint_substract__SWIG_2(long jarg1, CPoint jarg1_, long jarg2, POINT jarg2_);
  public final static native long CPoint_substract__SWIG_3(long jarg1, CPoint jarg1_, long jarg2, RECT jarg2_);
  /**
   * Static native comparison taking a POINT operand. It neither overrides nor is called by
   * Object.equals.
   */
  public final static native boolean CPoint_equals(long jarg1, CPoint jarg1_, long jarg2, POINT jarg2_);
  /**
   * Maps one bare handle to another without an object argument, so it keeps nothing reachable.
   * Callers must keep the CPoint alive themselves while the result is in use.
   */
  public final static native long CPoint_SWIGUpcast(long jarg1);
  public final static native void delete_CPoint(long jarg1);
  /**
   * Constructor entry points: none, two ints, a POINT, a SIZE, or a bare long. Each returns the
   * handle of the new object.
   */
  public final static native long new_CPoint__SWIG_0();
  public final static native long new_CPoint__SWIG_1(int jarg1, int jarg2);
  public final static native long new_CPoint__SWIG_2(long jarg1, POINT jarg1_);
  public final static native long new_CPoint__SWIG_3(long jarg1, SIZE jarg1_);
  /**
   * Takes a long with no paired object, unlike the POINT and SIZE constructors just above. The
   * value is passed through untouched, and no reachability is held for anything it refers to.
   */
  public final static native long new_CPoint__SWIG_4(long jarg1);
  /**
   * Pure double-to-double function with no handles involved.
   */
  public final static native double ConvertDegToZero360Range(double jarg1);
  /**
   * Six overloads share one native name. __SWIG_0 and __SWIG_1 return void and take a RECT
   * handle/object pair; the other four return a handle. Overloads with one extra trailing double
   * take it after the coordinates or the DBLRECT.
   */
  public final static native void DblRectToLongRect__SWIG_0(double jarg1, double jarg2, double jarg3, double jarg4, long jarg5, RECT jarg5_, double jarg6);
  public final static native void DblRectToLongRect__SWIG_1(double jarg1, double jarg2, double jarg3, double jarg4, long jarg5, RECT jarg5_);
  public final static native long DblRectToLongRect__SWIG_2(double jarg1, double jarg2, double jarg3, double jarg4, double jarg5);
  public final static native long DblRectToLongRect__SWIG_3(double jarg1, double jarg2, double jarg3, double jarg4);
  public final static native long DblRectToLongRect__SWIG_4(long jarg1, DBLRECT jarg1_, double jarg2);
  public final static native long DblRectToLongRect__SWIG_5(long jarg1, DBLRECT jarg1_);
  /**
   * Three double constants, FLOOR, CEILING and NEAREST, fetched from native code on each call.
   */
  public final static native double FLOOR_get();
  public final static native double CEILING_get();
  public final static native double NEAREST_get();
  /**
   * Round has two result kinds. __SWIG_0 and __SWIG_1 return int, so a caller must expect Java int
   * range on return; __SWIG_2 and __SWIG_3 take an extra int and return double.
   */
  public final static native int Round__SWIG_0(double jarg1, double jarg2);
  public final static native int Round__SWIG_1(double jarg1);
  public final static native double Round__SWIG_2(double jarg1, int jarg2, double jarg3);
  public final static native double Round__SWIG_3(double jarg1, int jarg2);
  /**
   * Angle conversions: one double in, one double out, with no native objects touched.
   */
  public final static native double DegToRad(double jarg1);
  public final static native double RadToDeg(double jarg1);
  /**
   * The one-argument form omits the second double that __SWIG_0 takes.
   */
  public final static native boolean IsApproxWholeNumber__SWIG_0(double jarg1, double jarg2);
  public final static native boolean IsApproxWholeNumber__SWIG_1(double jarg1);
  /**
   * Only suffixes _2 and _3 are declared for these two names, so no Java entry exists for _0 or
   * _1. Each pair differs by one trailing double.
   */
  public final static native boolean AreRelativelyEqual__SWIG_2(double jarg1, double jarg2, double jarg3);
  public final static native boolean AreRelativelyEqual__SWIG_3(double jarg1, double jarg2);
  public final static native boolean AreApproxEqualT__SWIG_2(double jarg1, double jarg2, double jarg3);
  public final static native boolean AreApproxEqualT__SWIG_3(double jarg1, double jarg2);
  /**
   * Three ints in and an int out. Whatever the native side computes, its result must fit in 32
   * bits when it returns to Java.
   */
  public final static native int MulDiv(int jarg1, int jarg2, int jarg3);
  /**
   * ApproxEqual compares two CDblPoint pairs; __SWIG_0 adds a double that __SWIG_1 leaves out.
   */
  public final static native boolean CDblPoint_ApproxEqual__SWIG_0(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_, double jarg3);
  public final static native boolean CDblPoint_ApproxEqual__SWIG_1(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_);
  /**
   * add and the first substract take a DBLPOINT operand and return a new handle. The second
   * substract takes only the point.
   */
  public final static native long CDblPoint_add(long jarg1, CDblPoint jarg1_, long jarg2, DBLPOINT jarg2_);
  public final static native long CDblPoint_substract__SWIG_0(long jarg1, CDblPoint jarg1_, long jarg2, DBLPOINT jarg2_);
  public final static native long CDblPoint_substract__SWIG_1(long jarg1, CDblPoint jarg1_);
  public final static native boolean CDblPoint_equals(long jarg1, CDblPoint jarg1_, long jarg2, DBLPOINT jarg2_);
  public final static native long CDblPoint_SWIGUpcast(long jarg1);
  public final static native void delete_CDblPoint(long jarg1);
  public final static native long new_CDblPoint__SWIG_0();
  /**
   * Receives a Java double array by reference. Its length is not checked here, so a short array
   * reaches native code as is, and a null does too.
   */
  public final static native long new_CDblPoint__SWIG_1(double[] jarg1);
  /**
   * Remaining constructors take two doubles, a DBLPOINT or a POINT.
   */
  public final static native long new_CDblPoint__SWIG_2(double jarg1, double jarg2);
  public final static native long new_CDblPoint__SWIG_3(long jarg1, DBLPOINT jarg1_);
  public final static native long new_CDblPoint__SWIG_4(long jarg1, POINT jarg1_);
  /**
   * Free line and triangle functions, all working on CDblPoint handle/object pairs.
   * IntersectionOfLines and GetPointOnLine return a handle; the rest return a double or a boolean.
   */
  public final static native long IntersectionOfLines(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_, long jarg3, CDblPoint jarg3_, long jarg4, CDblPoint jarg4_);
  public final static native double DotProduct(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_);
  public final static native double LineAngle(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_);
  public final static native double LineLength(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_);
  public final static native long GetPointOnLine(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_, double jarg3);
  public final static native double DistanceOfPointFromLine(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_, long jarg3, CDblPoint jarg3_);
  public final static native boolean OnLine(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_, long jarg3, CDblPoint jarg3_);
  public final static native boolean OnSameSide(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_, long jarg3, CDblPoint jarg3_, long jarg4, CDblPoint jarg4_);
  public final static native double TriangleArea(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_, long jarg3, CDblPoint jarg3_);
  public final static native boolean PtInTriangle(long jarg1, CDblPoint jarg1_, long jarg2, CDblPoint jarg2_, long jarg3, CDblPoint jarg3_, long jarg4, CDblPoint jarg4_);
  /**
   * Corner constants returned as int.
   */
  public final static native int BR_get();
  public final static native int BL_get();
  public final static native int TR_get();
  public final static native int TL_get();
  /**
   * NextVertex and PrevVertex map an int to an int. Nothing in Java limits the input to the four
   * corner constants above.
   */
  public final static native int NextVertex(int jarg1);
  public final static native int PrevVertex(int jarg1);
  /**
   * Takes a CDblQuad; GetNormalizedDblQuad returns a new handle instead of a value.
   */
  public final static native boolean IsQuadEdgeOn(long jarg1, CDblQuad jarg1_);
  public final static native long GetNormalizedDblQuad(long jarg1, CDblQuad jarg1_);
  /**
   * Deflate and Inflate take four POINT handle/object pairs after the quadrangle itself, so eight
   * arguments must be given in order.
   */
  public final static native void CQuadrangle_Deflate(long jarg1, CQuadrangle jarg1_, long jarg2, POINT jarg2_, long jarg3, POINT jarg3_, long jarg4, POINT jarg4_, long jarg5, POINT jarg5_);
  public final static native void CQuadrangle_GetBoundsRect(long jarg1, CQuadrangle jarg1_, long jarg2, RECT jarg2_);
  /**
   * The third argument is a bare long with no object beside it, while the first two arguments are
   * handle/object pairs.
   */
  public final static native void CQuadrangle_GetPoints(long jarg1, CQuadrangle jarg1_, long jarg2, POINT jarg2_, long jarg3);
  /**
   * Boolean query on the quadrangle alone.
   */
  public final static native boolean CQuadrangle_IsRect(long jarg1, CQuadrangle jarg1_);
  public final static native void CQuadrangle_Inflate(long jarg1, CQuadrangle jarg1_, long jarg2, POINT jarg2_, long jarg3, POINT jarg3_, long jarg4, POINT jarg4_, long jarg5, POINT jarg5_);
  public final static native void CQuadrangle_Offset(long jarg1, CQuadrangle jarg1_, long jarg2, POINT jarg2_);
  /**
   * Set overloads take a RECT, a QUADRANGLE or four POINTs. All return void and act on the
   * quadrangle handle.
   */
  public final static native void CQuadrangle_Set__SWIG_0(long jarg1, CQuadrangle jarg1_, long jarg2, RECT jarg2_);
  public final static native void CQuadrangle_Set__SWIG_1(long jarg1, CQuadrangle jarg1_, long jarg2, QUADRANGLE jarg2_);
  public final static native void CQuadrangle_Set__SWIG_2(long jarg1, CQuadrangle jarg1_, long jarg2, POINT jarg2_, long jarg3, POINT jarg3_, long jarg4, POINT jarg4_, long jarg5, POINT jarg5_);
  /**
   * Returns void and takes no output target, so anything it produces stays on the native side.
   */
  public final static native void CQuadrangle_trace(long jarg1, CQuadrangle jarg1_);
  /**
   * Static native comparison against a QUADRANGLE operand, separate from Object.equals.
   */
  public final static native boolean CQuadrangle_equals(long jarg1, CQuadrangle jarg1_, long jarg2, QUADRANGLE jarg2_);
  /**
   * Upcast maps one handle to another; delete takes the handle alone.
   */
  public final static native long CQuadrangle_SWIGUpcast(long jarg1);
  public final static native void delete_CQuadrangle(long jarg1);
  /**
   * Constructors take nothing, a RECT, a QUADRANGLE or four POINT pairs.
   */
  public final static native long new_CQuadrangle__SWIG_0();
  public final static native long new_CQuadrangle__SWIG_1(long jarg1, RECT jarg1_);
  public final static native long new_CQuadrangle__SWIG_2(long jarg1, QUADRANGLE jarg1_);
  public final static native long new_CQuadrangle__SWIG_3(long jarg1, POINT jarg1_, long jarg2, POINT jarg2_, long jarg3, POINT jarg3_, long jarg4, POINT jarg4_);
  /**
   * Free functions over a CQuadrangle handle; PtInQuad also takes a POINT pair.
   */
  public final static native boolean IsQuadConvex(long jarg1, CQuadrangle jarg1_);
  public final static native boolean PtInQuad(long jarg1, CQuadrangle jarg1_, long jarg2, POINT jarg2_);
  /**
   * Corner getters return a long handle, not a POINT object, so the caller must wrap it. Setters
   * take a POINT pair for the new corner.
   */
  public final static native long QUADRANGLE_qu_topLeft_get(long jarg1, QUADRANGLE jarg1_);
  public final static native void QUADRANGLE_qu_topLeft_set(long jarg1, QUADRANGLE jarg1_, long jarg2, POINT jarg2_);
  public final static native long QUADRANGLE_qu_topRight_get(long jarg1, QUADRANGLE jarg1_);
  public final static native void QUADRANGLE_qu_topRight_set(long jarg1, QUADRANGLE jarg1_, long jarg2, POINT jarg2_);
  public final static native long QUADRANGLE_qu_bottomRight_get(long jarg1, QUADRANGLE jarg1_);
  public final static native void QUADRANGLE_qu_bottomRight_set(long jarg1, QUADRANGLE jarg1_, long jarg2, POINT jarg2_);
  public final static native long QUADRANGLE_qu_bottomLeft_get(long jarg1, QUADRANGLE jarg1_);
  public final static native void QUADRANGLE_qu_bottomLeft_set(long jarg1, QUADRANGLE jarg1_, long jarg2, POINT jarg2_);
  /**
   * QUADRANGLE has its own new and delete pair, separate from CQuadrangle's.
   */
  public final static native long new_QUADRANGLE();
  public final static native void delete_QUADRANGLE(long jarg1);
  /**
   * These constants come back as handles rather than field values; each call makes a fresh native
   * request.
   */
  public final static native long NULL_RECT_get();
  public final static native long NULL_QUADRANGLE_get();
  public final static native long INVALID_POINT_get();
  public final static native long INVALID_RECT_get();
  public final static native long INVALID_QUADRANGLE_get();
  /**
   * IsValid overloads split on record type: POINT vs DBLPOINT, RECT vs DBLRECT, QUADRANGLE vs
   * CDblQuad.
   */
  public final static native boolean IsValidPoint__SWIG_0(long jarg1, POINT jarg1_);
  public final static native boolean IsValidPoint__SWIG_1(long jarg1, DBLPOINT jarg1_);
  public final static native boolean IsValidRect__SWIG_0(long jarg1, RECT jarg1_);
  public final static native boolean IsValidRect__SWIG_1(long jarg1, DBLRECT jarg1_);
  public final static native boolean IsValidQuad__SWIG_0(long jarg1, QUADRANGLE jarg1_);
  public final static native boolean IsValidQuad__SWIG_1(long jarg1, CDblQuad jarg1_);
  /**
   * Both arguments and the result are bare longs, with no paired objects.
   */
  public final static native long GetPowerOfTwo(long jarg1, long jarg2);
  /**
   * IsValidRes, RectRes and RotateRes take CSize or CRect pairs; RotateRes adds an int.
   */
  public final static native boolean IsValidRes(long jarg1, CSize jarg1_);
  public final static native long RectRes(long jarg1, CRect jarg1_);
  public final static native long RotateRes(long jarg1, CSize jarg1_, int jarg2);
  /**
   * The Rescale variants each take a shape plus two more handle/object pairs; RescaleRect uses
   * CRect for all three.
   */
  public final static native long RescaleDblRect(long jarg1, CDblRect jarg1_, long jarg2, CSize jarg2_, long jarg3, CSize jarg3_);
  public final static native long RescaleDblQuad(long jarg1, CDblQuad jarg1_, long jarg2, CSize jarg2_, long jarg3, CSize jarg3_);
  public final static native long RescaleRect(long jarg1, CRect jarg1_, long jarg2, CRect jarg2_, long jarg3, CRect jarg3_);
  /**
   * Both directions take two CRect pairs and one CSize pair in the same order and return a handle.
   * The order must match the parameter list, since nothing here checks it.
   */
  public final static native long DstRectToMonitorRect(long jarg1, CRect jarg1_, long jarg2, CRect jarg2_, long jarg3, CSize jarg3_);
  public final static native long MonitorRectToDstRect(long jarg1, CRect jarg1_, long jarg2, CRect jarg2_, long jarg3, CSize jarg3_);
  /**
   * Quad edge-midpoint helpers: the four point-returning ones give a handle, and the two -Middle
   * measures give a double.
   */
  public final static native long GetQuadRightMiddle(long jarg1, CDblQuad jarg1_);
  public final static native long GetQuadLeftMiddle(long jarg1, CDblQuad jarg1_);
  public final static native double GetQuadHeightMiddle(long jarg1, CDblQuad jarg1_);
  public final static native long GetQuadTopMiddle(long jarg1, CDblQuad jarg1_);
  public final static native long GetQuadBottomMiddle(long jarg1, CDblQuad jarg1_);
  public final static native double GetQuadWidthMiddle(long jarg1, CDblQuad jarg1_);
  /**
   * Corner setters for CDblQuad, each taking a CDblPoint pair and returning void.
   */
  public final static native void CDblQuad_SetTopLeft(long jarg1, CDblQuad jarg1_, long jarg2, CDblPoint jarg2_);
  public final static native void CDblQuad_SetTopRight(long jarg1, CDblQuad jarg1_, long jarg2, CDblPoint jarg2_);
  public final static native void CDblQuad_SetBotRight(long jarg1, CDblQuad jarg1_, long jarg2, CDblPoint jarg2_);
  public final static native void CDblQuad_SetBotLeft(long jarg1, CDblQuad jarg1_, long jarg2, CDblPoint jarg2_);
  /**
   * Corner getters return handles; Left, Top, Width and Height return doubles directly.
   */
  public final static native long CDblQuad_TopLeft(long jarg1, CDblQuad jarg1_);
  public final static native long CDblQuad_TopRight(long jarg1, CDblQuad jarg1_);
  public final static native long CDblQuad_BotRight(long jarg1, CDblQuad jarg1_);
  public final static native long CDblQuad_BotLeft(long jarg1, CDblQuad jarg1_);
  public final static native double CDblQuad_Left(long jarg1, CDblQuad jarg1_);
  public final static native double CDblQuad_Top(long jarg1, CDblQuad jarg1_);
  public final static native double CDblQuad_Width(long jarg1, CDblQuad jarg1_);
  public final static native double CDblQuad_Height(long jarg1, CDblQuad jarg1_);
  /**
   * add and substract take a CDblPoint operand and return a new quad handle.
   */
  public final static native long CDblQuad_add(long jarg1, CDblQuad jarg1_, long jarg2, CDblPoint jarg2_);
  public final static native long CDblQuad_substract(long jarg1, CDblQuad jarg1_, long jarg2, CDblPoint jarg2_);
  /**
   * Returns void, so it gives no result back to Java.
   */
  public final static native void CDblQuad_trace(long jarg1, CDblQuad jarg1_);
  public final static native boolean CDblQuad_equals(long jarg1, CDblQuad jarg1_, long jarg2, CDblQuad jarg2_);
  /**
   * Offset takes either two doubles or a CDblPoint pair and returns void.
   */
  public final static native void CDblQuad_Offset__SWIG_0(long jarg1, CDblQuad jarg1_, double jarg2, double jarg3);
  public final static native void CDblQuad_Offset__SWIG_1(long jarg1, CDblQuad jarg1_, long jarg2, CDblPoint jarg2_);
  /**
   * PtInQuad comes in two overloads, one taking a CDblPoint pair and one taking a CPoint pair.
   */
  public final static native boolean CDblQuad_PtInQuad__SWIG_0(long jarg1, CDblQuad jarg1_, long jarg2, CDblPoint jarg2_);
  public final static native boolean CDblQuad_PtInQuad__SWIG_1(long jarg1, CDblQuad jarg1_, long jarg2, CPoint jarg2_);
  /**
   * Rotate takes a double, plus a CDblPoint pair in the longer overload only.
   */
  public final static native void CDblQuad_Rotate__SWIG_0(long jarg1, CDblQuad jarg1_, double jarg2, long jarg3, CDblPoint jarg3_);
  public final static native void CDblQuad_Rotate__SWIG_1(long jarg1, CDblQuad jarg1_, double jarg2);
  /**
   * Area returns a double; the three Is- checks return a boolean.
   */
  public final static native double CDblQuad_Area(long jarg1, CDblQuad jarg1_);
  public final static native boolean CDblQuad_IsQuadConvex(long jarg1, CDblQuad jarg1_);
  public final static native boolean CDblQuad_IsQuadEmpty(long jarg1, CDblQuad jarg1_);
  public final static native boolean CDblQuad_IsQuadNull(long jarg1, CDblQuad jarg1_);
  /**
   * Int- and double-typed variants (Rect vs DblRect) each return a handle rather than an object.
   */
  public final static native long CDblQuad_GetCropRect(long jarg1, CDblQuad jarg1_);
  public final static native long CDblQuad_GetCropDblRect(long jarg1, CDblQuad jarg1_);
  public final static native long CDblQuad_GetBoundingRect(long jarg1, CDblQuad jarg1_);
  public final static native long CDblQuad_GetBoundingDblRect(long jarg1, CDblQuad jarg1_);
  public final static native long CDblQuad_Center(long jarg1, CDblQuad jarg1_);
  /**
   * __SWIG_0 takes a trailing double that __SWIG_1 omits; both return a handle.
   */
  public final static native long CDblQuad_GetLngQuad__SWIG_0(long jarg1, CDblQuad jarg1_, double jarg2);
  public final static native long CDblQuad_GetLngQuad__SWIG_1(long jarg1, CDblQuad jarg1_);
  /**
   * Field accessor whose getter returns a bare long and whose setter takes a bare long with no
   * paired object. Unlike the other accessors, no object here is kept reachable for the value
   * passed in.
   */
  public final static native long CDblQuad_quad_get(long jarg1, CDblQuad jarg1_);
  public final static native void CDblQuad_quad_set(long jarg1, CDblQuad jarg1_, long jarg2);
  /**
   * Constructors take nothing, a bare long, a QUADRANGLE, eight doubles, a DBLRECT or a RECT.
   */
  public final static native void delete_CDblQuad(long jarg1);
  public final static native long new_CDblQuad__SWIG_0();
  public final static native long new_CDblQuad__SWIG_1(long jarg1);
  public final static native long new_CDblQuad__SWIG_2(long jarg1, QUADRANGLE jarg1_);
  public final static native long new_CDblQuad__SWIG_3(double jarg1, double jarg2, double jarg3, double jarg4, double jarg5, double jarg6, double jarg7, double jarg8);
  public final static native long new_CDblQuad__SWIG_4(long jarg1, DBLRECT jarg1_);
  public final static native long new_CDblQuad__SWIG_5(long jarg1, RECT jarg1_);
  /**
   * Handle-valued constants, fetched afresh on each call.
   */
  public final static native long INVALID_DBLPOINT_get();
  public final static native long INVALID_DBLRECT_get();
  public final static native long INVALID_DBLQUAD_get();
  public final static native long NULL_DBLRECT_get();
  public final static native long NULL_DBLQUAD_get();
  /**
   * Double-valued constants paired with the two IsValid checks that follow.
   */
  public final static native double MXGEOMETRY_INVALID_ASPECT_RATIO_get();
  public final static native double MXGEOMETRY_INVALID_FRAME_RATE_get();
  public final static native boolean IsValidAspectRatio(double jarg1);
  public final static native boolean IsValidFrameRate(double jarg1);
  /**
   * Free functions over a CQuadrangle pair, each returning a handle.
   */
  public final static native long GetCropRect(long jarg1, CQuadrangle jarg1_);
  public final static native long GetQuadOffsets(long jarg1, CQuadrangle jarg1_);
  public final static native long GetBoundingRect(long jarg1, CQuadrangle jarg1_);
  /**
   * Both take five doubles and return one; the order of the arguments is fixed by the native
   * signature alone.
   */
  public final static native double LinearInterpolate(double jarg1, double jarg2, double jarg3, double jarg4, double jarg5);
  public final static native double LogInterpolate(double jarg1, double jarg2, double jarg3, double jarg4, double jarg5);
  /**
   * RotatePoint returns void in every overload, so any result reaches the caller only through the
   * point arguments. DBLPOINT and CDblPoint forms take different counts of doubles.
   */
  public final static native void RotatePoint__SWIG_0(long jarg1, DBLPOINT jarg1_, double jarg2);
  public final static native void RotatePoint__SWIG_1(long jarg1, DBLPOINT jarg1_, double jarg2, long jarg3, DBLPOINT jarg3_);
  public final static native void RotatePoint__SWIG_2(long jarg1, CDblPoint jarg1_, double jarg2, double jarg3);
  public final static native void RotatePoint__SWIG_3(long jarg1, CDblPoint jarg1_, double jarg2, double jarg3, long jarg4, CDblPoint jarg4_);
  /**
   * RotateQuad returns void; __SWIG_0 adds a CDblPoint pair after the two doubles.
   */
  public final static native void RotateQuad__SWIG_0(long jarg1, CDblQuad jarg1_, double jarg2, double jarg3, long jarg4, CDblPoint jarg4_);
  public final static native void RotateQuad__SWIG_1(long jarg1, CDblQuad jarg1_, double jarg2, double jarg3);
  /**
   * Takes the quad and an int, and returns void.
   */
  public final static native void RotateQuadIndices(long jarg1, CDblQuad jarg1_, int jarg2);
  /**
   * MxRatio exposes int numerator and denominator, plus a native toString.
   */
  public final static native int MxRatio_numerator_get(long jarg1, MxRatio jarg1_);
  public final static native void MxRatio_numerator_set(long jarg1, MxRatio jarg1_, int jarg2);
  public final static native int MxRatio_denominator_get(long jarg1, MxRatio jarg1_);
  public final static native void MxRatio_denominator_set(long jarg1, MxRatio jarg1_, int jarg2);
  public final static native String MxRatio_toString(long jarg1, MxRatio jarg1_);
  public final static native long new_MxRatio();
  public final static native void delete_MxRatio(long jarg1);
  /**
   * Static and taking four parameters, so it is an overload and does not override
   * Object.equals(Object).
   */
  public final static native boolean equals(long jarg1, MxRatio jarg1_, long jarg2, MxRatio jarg2_);
  /**
   * Ratio constructors take nothing or two ints; asDouble returns the value as a double.
   */
  public final static native long new_Ratio__SWIG_0();
  public final static native long new_Ratio__SWIG_1(int jarg1, int jarg2);
  public final static native double Ratio_asDouble(long jarg1, Ratio jarg1_);
  /**
   * Upcast and delete for Ratio follow the same bare-handle shape as the other classes.
   */
  public final static native long Ratio_SWIGUpcast(long jarg1);
  public final static native void delete_Ratio(long jarg1);
  /**
   * Takes a CDblQuad pair and a CRect pair and returns a boolean.
   */
  public final static native boolean IsRectInsideQuad(long jarg1, CDblQuad jarg1_, long jarg2, CRect jarg2_);
  /**
   * A double and an int in, a double out.
   */
  public final static native double RotateAspectRatio(double jarg1, int jarg2);
  /**
   * CSize follows CPoint's layout: SetSize, add and substract overloads over SIZE, POINT and RECT,
   * an equals against SIZE, and the same constructor set.
   */
  public final static native void CSize_SetSize(long jarg1, CSize jarg1_, int jarg2, int jarg3);
  public final static native long CSize_add__SWIG_0(long jarg1, CSize jarg1_, long jarg2, SIZE jarg2_);
  public final static native long CSize_add__SWIG_1(long jarg1, CSize jarg1_, long jarg2, POINT jarg2_);
  public final static native long CSize_add__SWIG_2(long jarg1, CSize jarg1_, long jarg2, RECT jarg2_);
  public final static native long CSize_substract__SWIG_0(long jarg1, CSize jarg1_, long jarg2, SIZE jarg2_);
  public final static native long CSize_substract__SWIG_1(long jarg1, CSize jarg1_);
  public final static native long CSize_substract__SWIG_2(long jarg1, CSize jarg1_, long jarg2, POINT jarg2_);
  public final static native long CSize_substract__SWIG_3(long jarg1, CSize jarg1_, long jarg2, RECT jarg2_);
  public final static native boolean CSize_equals(long jarg1, CSize jarg1_, long jarg2, SIZE jarg2_);
  public final static native long CSize_SWIGUpcast(long jarg1);
  public final static native void delete_CSize(long jarg1);
  public final static native long new_CSize__SWIG_0();
  public final static native long new_CSize__SWIG_1(int jarg1, int jarg2);
  public final static native long new_CSize__SWIG_2(long jarg1, SIZE jarg1_);
  public final static native long new_CSize__SWIG_3(long jarg1, POINT jarg1_);
  public final static native long new_CSize__SWIG_4(long jarg1);
  /**
   * SetRect takes four ints or two POINT pairs; SetRectEmpty takes only the rect.
   */
  public final static native void CRect_SetRect__SWIG_0(long jarg1, CRect jarg1_, int jarg2, int jarg3, int jarg4, int jarg5);
  public final static native void CRect_SetRect__SWIG_1(long jarg1, CRect jarg1_, long jarg2, POINT jarg2_, long jarg3, POINT jarg3_);
  public final static native void CRect_SetRectEmpty(long jarg1, CRect jarg1_);
  public final static native boolean CRect_EqualRect(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_);
  /**
   * Height and Width return int, unlike CDblRect's double versions.
   */
  public final static native int CRect_Height(long jarg1, CRect jarg1_);
  public final static native int CRect_Width(long jarg1, CRect jarg1_);
  public final static native void CRect_NormalizeRect(long jarg1, CRect jarg1_);
  public final static native void CRect_CopyRect(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_);
  public final static native boolean CRect_PtInRect(long jarg1, CRect jarg1_, long jarg2, POINT jarg2_);
  /**
   * OffsetRect overloads take two ints, a SIZE or a POINT, and return void.
   */
  public final static native void CRect_OffsetRect__SWIG_0(long jarg1, CRect jarg1_, int jarg2, int jarg3);
  public final static native void CRect_OffsetRect__SWIG_1(long jarg1, CRect jarg1_, long jarg2, SIZE jarg2_);
  public final static native void CRect_OffsetRect__SWIG_2(long jarg1, CRect jarg1_, long jarg2, POINT jarg2_);
  /**
   * add and substract return a new handle; the operand type picks the overload.
   */
  public final static native long CRect_add__SWIG_0(long jarg1, CRect jarg1_, long jarg2, POINT jarg2_);
  public final static native long CRect_add__SWIG_1(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_);
  public final static native long CRect_add__SWIG_2(long jarg1, CRect jarg1_, long jarg2, SIZE jarg2_);
  public final static native long CRect_substract__SWIG_0(long jarg1, CRect jarg1_, long jarg2, POINT jarg2_);
  public final static native long CRect_substract__SWIG_1(long jarg1, CRect jarg1_, long jarg2, SIZE jarg2_);
  public final static native long CRect_substract__SWIG_2(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_);
  public final static native boolean CRect_equals(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_);
  /**
   * Inflate and Deflate each have four forms: two ints, a SIZE, a RECT, or four ints.
   */
  public final static native void CRect_InflateRect__SWIG_0(long jarg1, CRect jarg1_, int jarg2, int jarg3);
  public final static native void CRect_InflateRect__SWIG_1(long jarg1, CRect jarg1_, long jarg2, SIZE jarg2_);
  public final static native void CRect_InflateRect__SWIG_2(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_);
  public final static native void CRect_InflateRect__SWIG_3(long jarg1, CRect jarg1_, int jarg2, int jarg3, int jarg4, int jarg5);
  public final static native void CRect_DeflateRect__SWIG_0(long jarg1, CRect jarg1_, int jarg2, int jarg3);
  public final static native void CRect_DeflateRect__SWIG_1(long jarg1, CRect jarg1_, long jarg2, SIZE jarg2_);
  public final static native void CRect_DeflateRect__SWIG_2(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_);
  public final static native void CRect_DeflateRect__SWIG_3(long jarg1, CRect jarg1_, int jarg2, int jarg3, int jarg4, int jarg5);
  /**
   * Subtract, Intersect and Union take two RECT pairs after the CRect and return a boolean. Any
   * rectangle result reaches the caller only through the handles passed in.
   */
  public final static native boolean CRect_SubtractRect(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_, long jarg3, RECT jarg3_);
  public final static native boolean CRect_IntersectRect(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_, long jarg3, RECT jarg3_);
  public final static native boolean CRect_UnionRect(long jarg1, CRect jarg1_, long jarg2, RECT jarg2_, long jarg3, RECT jarg3_);
  /**
   * Takes two ints and returns a handle, unlike the free MulDiv, which returns an int.
   */
  public final static native long CRect_MulDiv(long jarg1, CRect jarg1_, int jarg2, int jarg3);
  public final static native long CRect_CenterPoint(long jarg1, CRect jarg1_);
  /**
   * SwapLeftRight has an overload on a plain RECT pair as well as on the CRect itself.
   */
  public final static native void CRect_SwapLeftRight__SWIG_0(long jarg1, CRect jarg1_);
  public final static native void CRect_SwapLeftRight__SWIG_1(long jarg1, RECT jarg1_);
  /**
   * MoveTo variants take one int, two ints or a POINT, and return void.
   */
  public final static native void CRect_MoveToX(long jarg1, CRect jarg1_, int jarg2);
  public final static native void CRect_MoveToY(long jarg1, CRect jarg1_, int jarg2);
  public final static native void CRect_MoveToXY__SWIG_0(long jarg1, CRect jarg1_, int jarg2, int jarg3);
  public final static native void CRect_MoveToXY__SWIG_1(long jarg1, CRect jarg1_, long jarg2, POINT jarg2_);
  /**
   * Both return a boolean from the rect alone.
   */
  public final static native boolean CRect_IsRectNull(long jarg1, CRect jarg1_);
  public final static native boolean CRect_IsRectEmpty(long jarg1, CRect jarg1_);
  /**
   * TopLeft, BottomRight, Size and CenterPoint return handles.
   */
  public final static native long CRect_TopLeft(long jarg1, CRect jarg1_);
  public final static native long CRect_BottomRight(long jarg1, CRect jarg1_);
  public final static native long CRect_Size(long jarg1, CRect jarg1_);
  /**
   * Upcast and delete take a bare handle.
   */
  public final static native long CRect_SWIGUpcast(long jarg1);
  public final static native void delete_CRect(long jarg1);
  /**
   * Constructors take nothing, four ints, a RECT, a POINT and a SIZE, or two POINTs.
   */
  public final static native long new_CRect__SWIG_0();
  public final static native long new_CRect__SWIG_1(int jarg1, int jarg2, int jarg3, int jarg4);
  public final static native long new_CRect__SWIG_2(long jarg1, RECT jarg1_);
  public final static native long new_CRect__SWIG_3(long jarg1, POINT jarg1_, long jarg2, SIZE jarg2_);
  public final static native long new_CRect__SWIG_4(long jarg1, POINT jarg1_, long jarg2, POINT jarg2_);
  /**
   * Overloads differ in return type as well as argument type: the RECT forms return int and the
   * DBLRECT forms return double.
   */
  public final static native int RectWidth__SWIG_0(long jarg1, RECT jarg1_);
  public final static native double RectWidth__SWIG_1(long jarg1, DBLRECT jarg1_);
  public final static native int RectHeight__SWIG_0(long jarg1, RECT jarg1_);
  public final static native double RectHeight__SWIG_1(long jarg1, DBLRECT jarg1_);
  /**
   * Takes a RECT pair and returns a handle.
   */
  public final static native long RectTopRight(long jarg1, RECT jarg1_);
  public final static native long RectBotLeft(long jarg1, RECT jarg1_);
  /**
   * CDblRect mirrors CRect's method set with doubles in place of ints and DBLPOINT and DBLSIZE in
   * place of POINT and SIZE.
   */
  public final static native void CDblRect_SetRect__SWIG_0(long jarg1, CDblRect jarg1_, double jarg2, double jarg3, double jarg4, double jarg5);
  public final static native void CDblRect_SetRect__SWIG_1(long jarg1, CDblRect jarg1_, long jarg2, DBLPOINT jarg2_, long jarg3, DBLPOINT jarg3_);
  public final static native void CDblRect_SetRectEmpty(long jarg1, CDblRect jarg1_);
  public final static native boolean CDblRect_EqualRect(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_);
  public final static native double CDblRect_Height(long jarg1, CDblRect jarg1_);
  public final static native double CDblRect_Width(long jarg1, CDblRect jarg1_);
  /**
   * Area has no CRect counterpart in this list.
   */
  public final static native double CDblRect_Area(long jarg1, CDblRect jarg1_);
  public final static native void CDblRect_NormalizeRect(long jarg1, CDblRect jarg1_);
  public final static native void CDblRect_CopyRect(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_);
  public final static native boolean CDblRect_PtInRect(long jarg1, CDblRect jarg1_, long jarg2, DBLPOINT jarg2_);
  public final static native void CDblRect_OffsetRect__SWIG_0(long jarg1, CDblRect jarg1_, double jarg2, double jarg3);
  public final static native void CDblRect_OffsetRect__SWIG_1(long jarg1, CDblRect jarg1_, long jarg2, DBLPOINT jarg2_);
  public final static native void CDblRect_OffsetRect__SWIG_2(long jarg1, CDblRect jarg1_, long jarg2, DBLSIZE jarg2_);
  public final static native long CDblRect_add__SWIG_0(long jarg1, CDblRect jarg1_, long jarg2, DBLPOINT jarg2_);
  public final static native long CDblRect_add__SWIG_1(long jarg1, CDblRect jarg1_, long jarg2, DBLSIZE jarg2_);
  public final static native long CDblRect_add__SWIG_2(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_);
  public final static native long CDblRect_substract__SWIG_0(long jarg1, CDblRect jarg1_, long jarg2, DBLPOINT jarg2_);
  public final static native long CDblRect_substract__SWIG_1(long jarg1, CDblRect jarg1_, long jarg2, DBLSIZE jarg2_);
  public final static native long CDblRect_substract__SWIG_2(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_);
  public final static native boolean CDblRect_equals(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_);
  public final static native void CDblRect_InflateRect__SWIG_0(long jarg1, CDblRect jarg1_, double jarg2, double jarg3);
  public final static native void CDblRect_InflateRect__SWIG_1(long jarg1, CDblRect jarg1_, long jarg2, DBLSIZE jarg2_);
  public final static native void CDblRect_InflateRect__SWIG_2(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_);
  public final static native void CDblRect_InflateRect__SWIG_3(long jarg1, CDblRect jarg1_, double jarg2, double jarg3, double jarg4, double jarg5);
  public final static native void CDblRect_DeflateRect__SWIG_0(long jarg1, CDblRect jarg1_, double jarg2, double jarg3);
  public final static native void CDblRect_DeflateRect__SWIG_1(long jarg1, CDblRect jarg1_, long jarg2, DBLSIZE jarg2_);
  public final static native void CDblRect_DeflateRect__SWIG_2(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_);
  public final static native void CDblRect_DeflateRect__SWIG_3(long jarg1, CDblRect jarg1_, double jarg2, double jarg3, double jarg4, double jarg5);
  /**
   * Same boolean, three-rect shape as the CRect versions, using DBLRECT pairs.
   */
  public final static native boolean CDblRect_SubtractRect(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_, long jarg3, DBLRECT jarg3_);
  public final static native boolean CDblRect_IntersectRect(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_, long jarg3, DBLRECT jarg3_);
  public final static native boolean CDblRect_UnionRect(long jarg1, CDblRect jarg1_, long jarg2, DBLRECT jarg2_, long jarg3, DBLRECT jarg3_);
  public final static native long CDblRect_CenterPoint(long jarg1, CDblRect jarg1_);
  public final static native boolean CDblRect_IsRectNull(long jarg1, CDblRect jarg1_);
  public final static native boolean CDblRect_IsRectEmpty(long jarg1, CDblRect jarg1_);
  /**
   * Returns a double from the rect alone.
   */
  public final static native double CDblRect_AspectRatio(long jarg1, CDblRect jarg1_);
  public final static native long CDblRect_TopLeft(long jarg1, CDblRect jarg1_);
  public final static native long CDblRect_TopRight(long jarg1, CDblRect jarg1_);
  public final static native long CDblRect_BotLeft(long jarg1, CDblRect jarg1_);
  public final static native long CDblRect_BotRight(long jarg1, CDblRect jarg1_);
  /**
   * __SWIG_0 takes a trailing double that __SWIG_1 omits; both return a handle.
   */
  public final static native long CDblRect_GetLngRect__SWIG_0(long jarg1, CDblRect jarg1_, double jarg2);
  public final static native long CDblRect_GetLngRect__SWIG_1(long jarg1, CDblRect jarg1_);
  /**
   * Upcast and delete take a bare handle.
   */
  public final static native long CDblRect_SWIGUpcast(long jarg1);
  public final static native void delete_CDblRect(long jarg1);
  /**
   * Constructors match CRect's set, plus __SWIG_5, which builds from a RECT pair.
   */
  public final static native long new_CDblRect__SWIG_0();
  public final static native long new_CDblRect__SWIG_1(double jarg1, double jarg2, double jarg3, double jarg4);
  public final static native long new_CDblRect__SWIG_2(long jarg1, DBLRECT jarg1_);
  public final static native long new_CDblRect__SWIG_3(long jarg1, DBLPOINT jarg1_, long jarg2, DBLSIZE jarg2_);
  public final static native long new_CDblRect__SWIG_4(long jarg1, DBLPOINT jarg1_, long jarg2, DBLPOINT jarg2_);
  public final static native long new_CDblRect__SWIG_5(long jarg1, RECT jarg1_);
  /**
   * Flip overloads accept a CDblQuad or a CDblRect; the forms ending in _0 and _2 add a double.
   */
  public final static native long FlipHorizontal__SWIG_0(long jarg1, CDblQuad jarg1_, double jarg2);
  public final static native long FlipHorizontal__SWIG_1(long jarg1, CDblQuad jarg1_);
  public final static native long FlipHorizontal__SWIG_2(long jarg1, CDblRect jarg1_, double jarg2);
  public final static native long FlipHorizontal__SWIG_3(long jarg1, CDblRect jarg1_);
  public final static native long FlipVertical__SWIG_0(long jarg1, CDblQuad jarg1_, double jarg2);
  public final static native long FlipVertical__SWIG_1(long jarg1, CDblQuad jarg1_);
  public final static native long FlipVertical__SWIG_2(long jarg1, CDblRect jarg1_, double jarg2);
  public final static native long FlipVertical__SWIG_3(long jarg1, CDblRect jarg1_);
  /**
   * Both take a CDblQuad pair and return a double.
   */
  public final static native double GetDefaultFlipYAxisPos(long jarg1, CDblQuad jarg1_);
  public final static native double GetDefaultFlipXAxisPos(long jarg1, CDblQuad jarg1_);
  /**
   * DBL3DPOINT lists each setter before its getter; the fields are x, y and z as doubles.
   */
  public final static native void DBL3DPOINT_x_set(long jarg1, DBL3DPOINT jarg1_, double jarg2);
  public final static native double DBL3DPOINT_x_get(long jarg1, DBL3DPOINT jarg1_);
  public final static native void DBL3DPOINT_y_set(long jarg1, DBL3DPOINT jarg1_, double jarg2);
  public final static native double DBL3DPOINT_y_get(long jarg1, DBL3DPOINT jarg1_);
  public final static native void DBL3DPOINT_z_set(long jarg1, DBL3DPOINT jarg1_, double jarg2);
  public final static native double DBL3DPOINT_z_get(long jarg1, DBL3DPOINT jarg1_);
  public final static native long new_DBL3DPOINT();
  public final static native void delete_DBL3DPOINT(long jarg1);
  /**
   * Takes a CRect pair, a CSize pair and an int, and returns a handle.
   */
  public final static native long RotateSrcRect(long jarg1, CRect jarg1_, long jarg2, CSize jarg2_, int jarg3);
  /**
   * Ten RotateRect overloads. __SWIG_0 to __SWIG_5 take an int as their second argument; __SWIG_6
   * to __SWIG_9 take a double. A call such as RotateRect__SWIG_2 versus __SWIG_7 therefore picks a
   * different native path depending on whether the angle is passed as int or double.
   */
  public final static native long RotateRect__SWIG_0(long jarg1, CDblRect jarg1_, int jarg2, double jarg3, double jarg4);
  public final static native long RotateRect__SWIG_1(long jarg1, CDblRect jarg1_, int jarg2, double jarg3);
  public final static native long RotateRect__SWIG_2(long jarg1, CDblRect jarg1_, int jarg2);
  public final static native long RotateRect__SWIG_3(long jarg1, CRect jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native long RotateRect__SWIG_4(long jarg1, CRect jarg1_, int jarg2, int jarg3);
  public final static native long RotateRect__SWIG_5(long jarg1, CRect jarg1_, int jarg2);
  public final static native long RotateRect__SWIG_6(long jarg1, CDblRect jarg1_, double jarg2, double jarg3, double jarg4);
  public final static native long RotateRect__SWIG_7(long jarg1, CDblRect jarg1_, double jarg2);
  public final static native long RotateRect__SWIG_8(long jarg1, CDblRect jarg1_, double jarg2, double jarg3, long jarg4, CDblPoint jarg4_);
  public final static native long RotateRect__SWIG_9(long jarg1, CDblRect jarg1_, double jarg2, double jarg3);
  /**
   * Takes a CDblRect pair and a double and returns a handle.
   */
  public final static native long GetCropRectForRotatedRect(long jarg1, CDblRect jarg1_, double jarg2);
  /**
   * Int flag constants read from native code; nothing here says whether they may be combined.
   */
  public final static native int GFARR_FLAG_NONE_get();
  public final static native int GFARR_FLAG_LEFT_FIXED_get();
  public final static native int GFARR_FLAG_TOP_FIXED_get();
  public final static native int GFARR_FLAG_RIGHT_FIXED_get();
  public final static native int GFARR_FLAG_BOTTOM_FIXED_get();
  public final static native int GFARR_FLAG_WIDTH_FIXED_get();
  public final static native int GFARR_FLAG_HEIGHT_FIXED_get();
  public final static native int GFARR_FLAG_MAX_RECT_get();
  /**
   * The _0 and _2 forms add an int after the double, of the same Java type as the GFARR flags
   * above; the _1 and _3 forms omit it.
   */
  public final static native long GetFixedAspectRatioRect__SWIG_0(long jarg1, CRect jarg1_, double jarg2, int jarg3);
  public final static native long GetFixedAspectRatioRect__SWIG_1(long jarg1, CRect jarg1_, double jarg2);
  public final static native long GetFixedAspectRatioRect__SWIG_2(long jarg1, CDblRect jarg1_, double jarg2, int jarg3);
  public final static native long GetFixedAspectRatioRect__SWIG_3(long jarg1, CDblRect jarg1_, double jarg2);
  /**
   * Int rotation constants, including a mask, read from native code on each call.
   */
  public final static native int GRAPHIC_ROTATION_NONE_get();
  public final static native int GRAPHIC_ROTATION_90_DEGREES_get();
  public final static native int GRAPHIC_ROTATION_180_DEGREES_get();
  public final static native int GRAPHIC_ROTATION_270_DEGREES_get();
  public final static native int GRAPHIC_ROTATION_MASK_get();
  /**
   * Offset takes three doubles or another CDbl3DPoint pair.
   */
  public final static native void CDbl3DPoint_Offset__SWIG_0(long jarg1, CDbl3DPoint jarg1_, double jarg2, double jarg3, double jarg4);
  public final static native void CDbl3DPoint_Offset__SWIG_1(long jarg1, CDbl3DPoint jarg1_, long jarg2, CDbl3DPoint jarg2_);
  /**
   * The matrix argument is a bare long with no paired object, so nothing keeps its owner reachable
   * during the call.
   */
  public final static native void CDbl3DPoint_MatrixMultiply(long jarg1, CDbl3DPoint jarg1_, long jarg2);
  /**
   * add and substract return a new handle; substract__SWIG_1 takes only the point.
   */
  public final static native long CDbl3DPoint_add(long jarg1, CDbl3DPoint jarg1_, long jarg2, DBL3DPOINT jarg2_);
  public final static native long CDbl3DPoint_substract__SWIG_0(long jarg1, CDbl3DPoint jarg1_, long jarg2, DBL3DPOINT jarg2_);
  public final static native long CDbl3DPoint_substract__SWIG_1(long jarg1, CDbl3DPoint jarg1_);
  /**
   * ApproxEqual compares two CDbl3DPoint pairs; __SWIG_0 adds a double that __SWIG_1 omits.
   */
  public final static native boolean CDbl3DPoint_ApproxEqual__SWIG_0(long jarg1, CDbl3DPoint jarg1_, long jarg2, CDbl3DPoint jarg2_, double jarg3);
  public final static native boolean CDbl3DPoint_ApproxEqual__SWIG_1(long jarg1, CDbl3DPoint jarg1_, long jarg2, CDbl3DPoint jarg2_);
  /**
   * Static native comparison against a DBL3DPOINT, separate from Object.equals.
   */
  public final static native boolean CDbl3DPoint_equals(long jarg1, CDbl3DPoint jarg1_, long jarg2, DBL3DPOINT jarg2_);
  /**
   * Upcast and delete take a bare handle.
   */
  public final static native long CDbl3DPoint_SWIGUpcast(long jarg1);
  public final static native void delete_CDbl3DPoint(long jarg1);
  /**
   * Constructors take nothing, three doubles, a DBL3DPOINT, or a DBLPOINT with or without a
   * double.
   */
  public final static native long new_CDbl3DPoint__SWIG_0();
  public final static native long new_CDbl3DPoint__SWIG_1(double jarg1, double jarg2, double jarg3);
  public final static native long new_CDbl3DPoint__SWIG_2(long jarg1, DBL3DPOINT jarg1_);
  public final static native long new_CDbl3DPoint__SWIG_3(long jarg1, DBLPOINT jarg1_, double jarg2);
  public final static native long new_CDbl3DPoint__SWIG_4(long jarg1, DBLPOINT jarg1_);
  /**
   * RotateX, RotateY and RotateZ take an angle and a CDbl3DPoint pair and return void.
   */
  public final static native void CDbl3DQuad_RotateX(long jarg1, CDbl3DQuad jarg1_, double jarg2, long jarg3, CDbl3DPoint jarg3_);
  public final static native void CDbl3DQuad_RotateY(long jarg1, CDbl3DQuad jarg1_, double jarg2, long jarg3, CDbl3DPoint jarg3_);
  public final static native void CDbl3DQuad_RotateZ(long jarg1, CDbl3DQuad jarg1_, double jarg2, long jarg3, CDbl3DPoint jarg3_);
  /**
   * Offset takes three doubles or a CDbl3DPoint pair.
   */
  public final static native void CDbl3DQuad_Offset__SWIG_0(long jarg1, CDbl3DQuad jarg1_, double jarg2, double jarg3, double jarg4);
  public final static native void CDbl3DQuad_Offset__SWIG_1(long jarg1, CDbl3DQuad jarg1_, long jarg2, CDbl3DPoint jarg2_);
  /**
   * The matrix argument is a bare long, as in CDbl3DPoint_MatrixMultiply.
   */
  public final static native void CDbl3DQuad_MatrixMultiply(long jarg1, CDbl3DQuad jarg1_, long jarg2);
  /**
   * Six min/max queries, one per axis, each returning a double.
   */
  public final static native double CDbl3DQuad_GetMinX(long jarg1, CDbl3DQuad jarg1_);
  public final static native double CDbl3DQuad_GetMinY(long jarg1, CDbl3DQuad jarg1_);
  public final static native double CDbl3DQuad_GetMinZ(long jarg1, CDbl3DQuad jarg1_);
  public final static native double CDbl3DQuad_GetMaxX(long jarg1, CDbl3DQuad jarg1_);
  public final static native double CDbl3DQuad_GetMaxY(long jarg1, CDbl3DQuad jarg1_);
  public final static native double CDbl3DQuad_GetMaxZ(long jarg1, CDbl3DQuad jarg1_);
  /**
   * Returns a handle rather than a double.
   */
  public final static native long CDbl3DQuad_GetCenter(long jarg1, CDbl3DQuad jarg1_);
  /**
   * Returns a boolean and takes a CDblQuad pair and a CDbl3DPoint pair. Since nothing else comes
   * back, any quad result has to arrive through the CDblQuad argument.
   */
  public final static native boolean CDbl3DQuad_GetPerspectiveQuad(long jarg1, CDbl3DQuad jarg1_, long jarg2, CDblQuad jarg2_, long jarg3, CDbl3DPoint jarg3_);
  /**
   * The getter returns a bare long; the setter takes a CDbl3DPoint pair.
   */
  public final static native long CDbl3DQuad_vertices_get(long jarg1, CDbl3DQuad jarg1_);
  public final static native void CDbl3DQuad_vertices_set(long jarg1, CDbl3DQuad jarg1_, long jarg2, CDbl3DPoint jarg2_);
  /**
   * delete takes the handle alone.
   */
  public final static native void delete_CDbl3DQuad(long jarg1);
  /**
   * Constructors take nothing, twelve doubles, four CDbl3DPoint pairs, a CDblQuad, a DBLRECT or a
   * RECT.
   */
  public final static native long new_CDbl3DQuad__SWIG_0();
  public final static native long new_CDbl3DQuad__SWIG_1(double jarg1, double jarg2, double jarg3, double jarg4, double jarg5, double jarg6, double jarg7, double jarg8, double jarg9, double jarg10, double jarg11, double jarg12);
  public final static native long new_CDbl3DQuad__SWIG_2(long jarg1, CDbl3DPoint jarg1_, long jarg2, CDbl3DPoint jarg2_, long jarg3, CDbl3DPoint jarg3_, long jarg4, CDbl3DPoint jarg4_);
  public final static native long new_CDbl3DQuad__SWIG_3(long jarg1, CDblQuad jarg1_);
  public final static native long new_CDbl3DQuad__SWIG_4(long jarg1, DBLRECT jarg1_);
  public final static native long new_CDbl3DQuad__SWIG_5(long jarg1, RECT jarg1_);

  static {
    // Runs once, at the first use of this class. Because every native method lives here, the
    // library is loaded before any of them can bind.
    try {
        // loadLibrary maps the bare name by platform, e.g. libmxmath_java.so on Linux or
        // mxmath_java.dll on Windows, and searches java.library.path. A library that loads but
        // lacks one symbol passes this step; that one method then fails with UnsatisfiedLinkError
        // on first call.
        System.loadLibrary("mxmath_java");
    } catch (UnsatisfiedLinkError e) {
      // Only UnsatisfiedLinkError is caught, so other throwables from loadLibrary escape the
      // initializer.
      System.err.println("Native code library failed to load. \n" + e);
      // Ends the whole JVM with status 1 instead of letting the class fail to initialize. Callers
      // never see an exception to handle, and the process stops at the first touch of this class.
      System.exit(1);
    }
  }
}
