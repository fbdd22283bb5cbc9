package com.dravalor.android.moviedroid.gui;

/**
 * A Callback for incremental touch events.
 *
 * It is intended that the implementing parent class has an instance of
 * {@link OnIncrementalTouchListener} to properly send events to this callback.
 */
public interface IIncrementalTouchCallback {

  /**
   * Called when an incremental touch event happens.
   *
   * @param increment The increment that needs to be made from the start of the incremental event until the last sent event
   */
  public void onIncrement(final int increment);

}
