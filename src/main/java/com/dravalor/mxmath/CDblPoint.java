/*
 * Java handle for a native 2D double point that can be built from coordinates, a double array,
 * another point or an integer POINT, and offers comparison, add, substract and approximate
 * equality through MxMathJNI. It keeps its own native pointer while the DBLPOINT base holds the
 * upcast one. delete releases this class's native object when it is owned and then calls the base
 * delete, and finalize calls delete when the object is collected.
 */
package com.dravalor.mxmath;

public class CDblPoint extends DBLPOINT {
  private long swigCPtr;

  
  /**
   * With cMemoryOwn true, this wrapper frees the native point in delete; with false, it only views
   * memory owned elsewhere.
   */
  public CDblPoint(long cPtr, boolean cMemoryOwn) {
    super(MxMathJNI.CDblPoint_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  public static long getCPtr(CDblPoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared first, so a later delete or finalize skips the native free and the
        // point is never freed twice.
        swigCMemOwn = false;
        MxMathJNI.delete_CDblPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CDblPoint() {
    this(MxMathJNI.new_CDblPoint__SWIG_0(), true);
  }

  public CDblPoint(double[] xy) {
    this(MxMathJNI.new_CDblPoint__SWIG_1(xy), true);
  }

  public CDblPoint(double xinit, double yinit) {
    this(MxMathJNI.new_CDblPoint__SWIG_2(xinit, yinit), true);
  }

  public CDblPoint(DBLPOINT pt) {
    this(MxMathJNI.new_CDblPoint__SWIG_3(DBLPOINT.getCPtr(pt), pt), true);
  }

  public CDblPoint(POINT pt) {
    this(MxMathJNI.new_CDblPoint__SWIG_4(POINT.getCPtr(pt), pt), true);
  }

  public boolean equals(DBLPOINT pt) {
    return MxMathJNI.CDblPoint_equals(swigCPtr, this, DBLPOINT.getCPtr(pt), pt);
  }

  public CDblPoint add(DBLPOINT pt) {
    // Each arithmetic call returns a new point that owns its native result.
    return new CDblPoint(MxMathJNI.CDblPoint_add(swigCPtr, this, DBLPOINT.getCPtr(pt), pt), true);
  }

  public CDblPoint substract(DBLPOINT pt) {
    return new CDblPoint(MxMathJNI.CDblPoint_substract__SWIG_0(swigCPtr, this, DBLPOINT.getCPtr(pt), pt), true);
  }

  public CDblPoint substract() {
    return new CDblPoint(MxMathJNI.CDblPoint_substract__SWIG_1(swigCPtr, this), true);
  }

  public boolean ApproxEqual(CDblPoint pt, double error) {
    return MxMathJNI.CDblPoint_ApproxEqual__SWIG_0(swigCPtr, this, CDblPoint.getCPtr(pt), pt, error);
  }

  public boolean ApproxEqual(CDblPoint pt) {
    return MxMathJNI.CDblPoint_ApproxEqual__SWIG_1(swigCPtr, this, CDblPoint.getCPtr(pt), pt);
  }

}
