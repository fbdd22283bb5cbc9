/*
 * Maps value onto a parabola: 0 at 0 and 1, with a peak of 1 at 0.5.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions.indicators;

public class CurveIndicator implements IIndicator{

  @Override
  public float indicate(float value) {
    return (float)(-4*Math.pow(value-0.5, 2)+1);
  }

}
