/*
 * Acts as a ViewPager whose swipe paging can be switched off at runtime. While paging is disabled,
 * both touch handling and touch interception return false, so the pager neither consumes nor
 * intercepts touches.
 */
package com.dravalor.android.moviedroid.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// Our own ViewPager class, where we can turn on and off swipe-paging
public class MainViewPager extends ViewPager
{
  private boolean  _swipePagingEnable = true;

  public MainViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return _swipePagingEnable ? super.onTouchEvent(event) : false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return _swipePagingEnable ? super.onInterceptTouchEvent(event) : false;
  }

  public void setTouchPagingEnabled(boolean enabled) {
    // Applies from the next touch event onwards; setCurrentItem calls are not affected by this
    // flag.
    _swipePagingEnable = enabled;
  }
}
