/*
 * Maps each flag constant to an int read once from MxMathJNI when the enum class initializes, and
 * swigToEnum turns an int back into a constant. The constructors share SwigNext.next and leave it
 * one past the last value assigned, so a constant declared without a value would take the next
 * int.
 */
package com.dravalor.mxmath;

public enum GFARR_FLAGS {
  GFARR_FLAG_NONE(MxMathJNI.GFARR_FLAG_NONE_get()),
  GFARR_FLAG_MAX_RECT(MxMathJNI.GFARR_FLAG_MAX_RECT_get()),
  GFARR_FLAG_WIDTH_FIXED(MxMathJNI.GFARR_FLAG_WIDTH_FIXED_get()),
  GFARR_FLAG_HEIGHT_FIXED(MxMathJNI.GFARR_FLAG_HEIGHT_FIXED_get()),
  GFARR_FLAG_LEFT_FIXED(MxMathJNI.GFARR_FLAG_LEFT_FIXED_get()),
  GFARR_FLAG_RIGHT_FIXED(MxMathJNI.GFARR_FLAG_RIGHT_FIXED_get()),
  GFARR_FLAG_TOP_FIXED(MxMathJNI.GFARR_FLAG_TOP_FIXED_get()),
  GFARR_FLAG_BOTTOM_FIXED(MxMathJNI.GFARR_FLAG_BOTTOM_FIXED_get());

  public final int swigValue() {
    return swigValue;
  }

  public static GFARR_FLAGS swigToEnum(int swigValue) {
    GFARR_FLAGS[] swigValues = GFARR_FLAGS.class.getEnumConstants();
    // Fast path: when a value equals its constant's ordinal, for example value 2 at index 2, the
    // array answers without a scan. The bounds checks keep negative or large values from indexing
    // out of range.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Otherwise scan every constant. An int that matches no single constant's value, including one
    // made by OR-ing flags, throws.
    for (GFARR_FLAGS swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GFARR_FLAGS.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GFARR_FLAGS() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GFARR_FLAGS(int swigValue) {
    this.swigValue = swigValue;
    // Moving the shared counter here lets any later no-argument constructor continue from this
    // value.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GFARR_FLAGS(GFARR_FLAGS swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * Kept in a nested class because enum constructors may not read the enum's own non-constant
     * static fields.
     */
    private static int next = 0;
  }
}
