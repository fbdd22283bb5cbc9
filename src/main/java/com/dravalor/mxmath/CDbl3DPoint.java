/*
 * Java handle for a native three-component double point that offers construction, comparison, add
 * and substract, in-place offsetting and 3x3 matrix multiplication, each through MxMathJNI calls.
 * It keeps its own native pointer, while the DBL3DPOINT base receives the upcast pointer with the
 * same ownership flag. delete releases this class's native object when it is owned, zeroes the
 * pointer and then runs the base delete, and finalize calls delete when the object is collected.
 */
package com.dravalor.mxmath;

public class CDbl3DPoint extends DBL3DPOINT {
  private long swigCPtr;

  
  /**
   * cPtr is the native address; when cMemoryOwn is true this wrapper frees it in delete, otherwise
   * it only views memory owned elsewhere.
   */
  public CDbl3DPoint(long cPtr, boolean cMemoryOwn) {
    super(MxMathJNI.CDbl3DPoint_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  public static long getCPtr(CDbl3DPoint obj) {
    // A null wrapper maps to native pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared before the native delete, so a second delete call, including the one
      // from finalize, cannot free the same memory twice; synchronized stops concurrent calls from
      // racing on it.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MxMathJNI.delete_CDbl3DPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CDbl3DPoint() {
    this(MxMathJNI.new_CDbl3DPoint__SWIG_0(), true);
  }

  public CDbl3DPoint(double xinit, double yinit, double zinit) {
    this(MxMathJNI.new_CDbl3DPoint__SWIG_1(xinit, yinit, zinit), true);
  }

  public CDbl3DPoint(DBL3DPOINT pt) {
    this(MxMathJNI.new_CDbl3DPoint__SWIG_2(DBL3DPOINT.getCPtr(pt), pt), true);
  }

  public CDbl3DPoint(DBLPOINT pt, double zinit) {
    this(MxMathJNI.new_CDbl3DPoint__SWIG_3(DBLPOINT.getCPtr(pt), pt, zinit), true);
  }

  public CDbl3DPoint(DBLPOINT pt) {
    this(MxMathJNI.new_CDbl3DPoint__SWIG_4(DBLPOINT.getCPtr(pt), pt), true);
  }

  public boolean equals(DBL3DPOINT pt) {
    return MxMathJNI.CDbl3DPoint_equals(swigCPtr, this, DBL3DPOINT.getCPtr(pt), pt);
  }

  public CDbl3DPoint add(DBL3DPOINT pt) {
    // The result wraps a new native point and owns it, so it is freed by its own delete or
    // finalize.
    return new CDbl3DPoint(MxMathJNI.CDbl3DPoint_add(swigCPtr, this, DBL3DPOINT.getCPtr(pt), pt), true);
  }

  public CDbl3DPoint substract(DBL3DPOINT pt) {
    return new CDbl3DPoint(MxMathJNI.CDbl3DPoint_substract__SWIG_0(swigCPtr, this, DBL3DPOINT.getCPtr(pt), pt), true);
  }

  public CDbl3DPoint substract() {
    return new CDbl3DPoint(MxMathJNI.CDbl3DPoint_substract__SWIG_1(swigCPtr, this), true);
  }

  /**
   * Offset changes this point itself, whereas add and substract return new point objects.
   */
  public void Offset(double xoff, double yoff, double zoff) {
    MxMathJNI.CDbl3DPoint_Offset__SWIG_0(swigCPtr, this, xoff, yoff, zoff);
  }

  public void Offset(CDbl3DPoint dp) {
    MxMathJNI.CDbl3DPoint_Offset__SWIG_1(swigCPtr, this, CDbl3DPoint.getCPtr(dp), dp);
  }

  public void MatrixMultiply(SWIGTYPE_p_a_3__double matrix) {
    MxMathJNI.CDbl3DPoint_MatrixMultiply(swigCPtr, this, SWIGTYPE_p_a_3__double.getCPtr(matrix));
  }

  public boolean ApproxEqual(CDbl3DPoint pt, double error) {
    return MxMathJNI.CDbl3DPoint_ApproxEqual__SWIG_0(swigCPtr, this, CDbl3DPoint.getCPtr(pt), pt, error);
  }

  public boolean ApproxEqual(CDbl3DPoint pt) {
    return MxMathJNI.CDbl3DPoint_ApproxEqual__SWIG_1(swigCPtr, this, CDbl3DPoint.getCPtr(pt), pt);
  }

}
