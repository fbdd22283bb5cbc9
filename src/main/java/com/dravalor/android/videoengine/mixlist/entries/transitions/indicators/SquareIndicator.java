/*
 * Squares the input: 0.5 gives 0.25, while 0 and 1 stay unchanged.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions.indicators;

public class SquareIndicator implements IIndicator{

  @Override
  public float indicate(float value) {
    return value*value;
  }

}
