/*
 * Identity mapping: indicate returns its input unchanged, so 0.3 gives 0.3.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions.indicators;

public class LinearIndicator implements IIndicator{

  @Override
  public float indicate(float value) {
    return value;
  }

}
