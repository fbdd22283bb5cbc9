/*
 * Maps each rotation constant, including the mask, to an int fetched from MxMathJNI when the enum
 * class initializes. swigToEnum converts a native int back to its constant. Because
 * GRAPHIC_ROTATION_MASK is itself a constant, passing its value returns the mask rather than a
 * rotation.
 */
package com.dravalor.mxmath;

public enum GraphicRotationFlags {
  GRAPHIC_ROTATION_NONE(MxMathJNI.GRAPHIC_ROTATION_NONE_get()),
  GRAPHIC_ROTATION_90_DEGREES(MxMathJNI.GRAPHIC_ROTATION_90_DEGREES_get()),
  GRAPHIC_ROTATION_180_DEGREES(MxMathJNI.GRAPHIC_ROTATION_180_DEGREES_get()),
  GRAPHIC_ROTATION_270_DEGREES(MxMathJNI.GRAPHIC_ROTATION_270_DEGREES_get()),
  GRAPHIC_ROTATION_MASK(MxMathJNI.GRAPHIC_ROTATION_MASK_get());

  public final int swigValue() {
    return swigValue;
  }

  public static GraphicRotationFlags swigToEnum(int swigValue) {
    GraphicRotationFlags[] swigValues = GraphicRotationFlags.class.getEnumConstants();
    // An index lookup works only when values happen to match ordinals. The range checks stop an
    // out-of-range value before the array access.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GraphicRotationFlags swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Reached when no constant holds exactly this value.
    throw new IllegalArgumentException("No enum " + GraphicRotationFlags.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GraphicRotationFlags() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GraphicRotationFlags(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GraphicRotationFlags(GraphicRotationFlags swigEnum) {
    this.swigValue = swigEnum.swigValue;
    // Copying another constant's value lets two constants share one int. Lookup then returns only
    // one of them.
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
