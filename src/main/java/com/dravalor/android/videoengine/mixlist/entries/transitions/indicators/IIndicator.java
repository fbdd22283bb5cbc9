/*
 * Contract for mapping a float input to a shaped float output.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions.indicators;

public interface IIndicator {
  float indicate(float value);
}
