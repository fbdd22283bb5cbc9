/*
 * Piecewise bump: a cubic rise below 0.364, a parabola peaking at 1 at 0.5, and a mirrored cubic
 * from 0.636 on.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions.indicators;

public class RoundCurveIndicator implements IIndicator{

  @Override
  public float indicate(float value) {
    return (float) ((value<0.364)? (15*Math.pow(value,3)) : (value<0.636) ? (-15*Math.pow(value-0.5,2)+1) : ((15*Math.pow(1-value,3))));
  }

}
