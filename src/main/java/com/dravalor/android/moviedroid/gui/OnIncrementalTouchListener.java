package com.dravalor.android.moviedroid.gui;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Listener for any relevant touches happening on a {@link View}.
 * It will emit the touch events to an {@link IIncrementalTouchCallback}
 */
public class OnIncrementalTouchListener implements View.OnTouchListener {

  final Timer              timer            = new Timer();
  int longClickCounter = 0;
  boolean stopTimer = false;
  private int _period = 1;
  IIncrementalTouchCallback _incrementalTouchCallback;

  /**
   * Default CTOR
   * @param incrementalTouchCallback The Callback the Gui elements has to implement
   */
  public OnIncrementalTouchListener(IIncrementalTouchCallback incrementalTouchCallback) {
    _incrementalTouchCallback = incrementalTouchCallback;
  }

  public OnIncrementalTouchListener(IIncrementalTouchCallback incrementalTouchCallback, int period) {
    _incrementalTouchCallback = incrementalTouchCallback;
    _period = period;
  }
  public void setPeriod(int period){
    _period = period;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      longClickCounter = 0;
      stopTimer = false;
      // Each ACTION_DOWN schedules a new task on the shared timer. Timer rejects a period of 0 or
      // less.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          longClickCounter ++;
          // This runs on the Timer thread, not the UI thread. The value passed is ticks times
          // period. With period 50, ticks at 200, 250 and 300 ms pass 50, 100 and 150.
          _incrementalTouchCallback.onIncrement(longClickCounter * _period);
          // The stop flag is checked after the callback, so one more increment arrives after
          // ACTION_UP. A tap shorter than 200 ms still produces one increment.
          if(stopTimer){
            cancel();
          }
        }
      }, 200, _period);
    }
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      stopTimer = true;
    }
    // Returning false leaves the event to the view's own handling.
    return false;
  }
}
