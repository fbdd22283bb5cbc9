package com.dravalor.android.utilities;

import android.content.Context;
import android.view.Display;
import android.view.Surface;

/**
 * This helper class supports extraction of sensor information.
 */
public class SensorUtilities {

  /**
   * Converts the display rotation (Surface.ROTATION_0 etc.) to degrees (0, 90, 180, 270).
   * 
   * @param ignoreTabletOrientationHack when false, displays with a tablet orientation are shifted by another 90 degrees
   * @return the display orientation in degrees
   */
  public static int getDisplayOrientation(Context context, boolean ignoreTabletOrientationHack) {
    Display display = ScreenUtilities.getDisplay(context);
    int tmprot = display.getRotation();
    // An unknown rotation value matches no case and is returned unchanged.
    switch (tmprot) {
      case Surface.ROTATION_0:
        tmprot = 0;
        break;
      case Surface.ROTATION_90:
        tmprot = 90;
        break;
      case Surface.ROTATION_180:
        tmprot = 180;
        break;
      case Surface.ROTATION_270:
        tmprot = 270;
        break;

    }
    // displays whose natural orientation is landscape are rotated by another 90 degrees
    if (ScreenUtilities.hasTabletOrientation(display) && !ignoreTabletOrientationHack) {
      // Example: rotation 90 on a landscape-natural display becomes 180, and 270 wraps to 0.
      tmprot = (tmprot + 90) % 360;
    }

    return tmprot;
  }
}
