/*
 * Exposes five double constants whose values are fetched from MxMathJNI once, when the interface
 * initializes. Classes that implement it can use the names unqualified.
 */
package com.dravalor.mxmath;

public interface MxMathConstants {
  public final static double MXGEOMETRY_INVALID_ASPECT_RATIO = MxMathJNI.MXGEOMETRY_INVALID_ASPECT_RATIO_get();
  public final static double MXGEOMETRY_INVALID_FRAME_RATE = MxMathJNI.MXGEOMETRY_INVALID_FRAME_RATE_get();
  public final static double FLOOR = MxMathJNI.FLOOR_get();
  public final static double NEAREST = MxMathJNI.NEAREST_get();
  public final static double CEILING = MxMathJNI.CEILING_get();
}
