/*
 * Turns raw angles from an OrientationEventListener into orientation values for an
 * OrientationChangedListener. It keeps the last known angle so that ORIENTATION_UNKNOWN readings
 * are reported as that angle. On devices where ScreenUtilities reports tablet orientation, sensor
 * angles are shifted back by 90 degrees and the fallback angle starts at 270. startListening(int)
 * reports a known start orientation at once, and again in place of the first sensor event.
 * getStabilizedOrientation is a separate static helper that snaps an angle to one of the four
 * constants with hysteresis.
 */
package com.dravalor.android.utilities;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;

/**
 * Utility class for getting orientation events when the screen is rotated.
 */
public class MXOrientationManager
{

    protected static final String TAG = MXOrientationManager.class.getSimpleName();

    /**
     * Static, so every instance shares it, and the most recently constructed manager decides its
     * value for all of them.
     */
    private static boolean HAS_TABLET_ORIENTATION = false; // will be set when instantiated


    public static final int ORIENTATION_LANDSCAPE = 0;

    public static final int ORIENTATION_LEFT_UP = 90;

    public static final int ORIENTATION_UPSIDE_DOWN = 180;

    public static final int ORIENTATION_RIGHT_UP = 270;

    private OrientationEventListener _orientationListener = null;

    private OrientationChangedListener _listener = null;

    /**
     * Set by startListening(int) so that the direct call which follows skips the tablet shift and
     * the pending start-orientation branch; cleared once that call has notified the listener.
     */
    private boolean _manualCall = false;

    private int _lastOrientationValue = 0; /*
                                           * Last known orientation, used when the device reports an unknown orientation
                                           */

    private int _realOrientation = 0; /*
                                       * Orientation value read from the device, or -1 if unknown
                                       */

    private int _startOrientation = -1; /*
                                         * Optional start orientation.
                                         */

    public MXOrientationManager(Context context, OrientationChangedListener listener)
    {

        // store the listener
        _listener = listener;

        Display d = ScreenUtilities.getDisplay(context);

        HAS_TABLET_ORIENTATION = ScreenUtilities.hasTabletOrientation(d);

        if (HAS_TABLET_ORIENTATION)
            _lastOrientationValue = 270;

        _orientationListener = new OrientationEventListener(context)
        {

            @Override
            public void onOrientationChanged(int orientation)
            {
                if (_listener != null)
                {
                    // A pending start orientation replaces the first real sensor event after
                    // startListening(int): the event's angle is dropped, the start value is
                    // reported and stored as the fallback, and the pending value is cleared so
                    // later events pass through.
                    if (_startOrientation != -1 && _manualCall == false)
                    {
                        _lastOrientationValue = _startOrientation;
                        _listener.onOrientationChanged(_startOrientation);
                        _startOrientation = -1;
                    }
                    else
                    {
                        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                        {
                            // getRealOrientation then returns -1, while the listener still
                            // receives the last known angle.
                            _realOrientation = orientation;
                            orientation = _lastOrientationValue;
                        }
                        else
                        {
                            // devices with tablet orientation are rotated by 90 degrees
                            if (HAS_TABLET_ORIENTATION && _manualCall == false)
                                orientation = (orientation + 360 - 90) % 360;

                            _lastOrientationValue = orientation;
                            _realOrientation = orientation;
                        }

                        if (_manualCall)
                            _manualCall = false;

                        _listener.onOrientationChanged(orientation);
                    }
                }
            }
        };
    }

    public void startListening(int startOrientation)
    {
        if (_orientationListener != null)
        {
            // left up and right up are swapped for the start orientation
            switch (startOrientation)
            {
                // An unknown start leaves nothing pending, so the direct call below reports the
                // last known angle instead.
                case OrientationEventListener.ORIENTATION_UNKNOWN:
                    _startOrientation = -1;
                    break;
                case ORIENTATION_LEFT_UP:
                    _startOrientation = ORIENTATION_RIGHT_UP;
                    break;
                case ORIENTATION_RIGHT_UP:
                    _startOrientation = ORIENTATION_LEFT_UP;
                    break;
                case ORIENTATION_UPSIDE_DOWN:
                    _startOrientation = ORIENTATION_UPSIDE_DOWN;
                    break;
                case ORIENTATION_LANDSCAPE:
                    _startOrientation = ORIENTATION_LANDSCAPE;
                    break;
                default:
                    _startOrientation = ORIENTATION_LANDSCAPE;
                    break;
            }

            _manualCall = true;
            // Calling the listener directly delivers the start orientation before any sensor
            // event; _startOrientation stays set, so the first sensor event after enable() reports
            // it once more.
            _orientationListener.onOrientationChanged(_startOrientation);
            _orientationListener.enable();
        }
    }

    public void startListening()
    {
        if (_orientationListener != null)
            _orientationListener.enable();
    }

    public void stopListening()
    {
        if (_orientationListener != null)
            _orientationListener.disable();
    }

    /**
     * Returns -1 after an unknown reading, otherwise the angle from the last known sensor reading
     * or startListening(int) call; 0 before either.
     */
    public int getRealOrientation()
    {
        return _realOrientation;
    }

    /**
     * Returns a stabilized button orientation.
     * 
     * @param newOrientationDegrees
     *            Values are in range [0,359]
     * @param oldOrientationConstant
     *            This is a orientation constant
     * @return The new stabilized orientation. Compare results with the orientation constants of this class.
     */
    public static int getStabilizedOrientation(int newOrientationDegrees, int oldOrientationConstant)
    {
        // The result is roughly the input angle plus 90, snapped to a constant: about 0 degrees
        // gives ORIENTATION_LEFT_UP, 90 gives ORIENTATION_UPSIDE_DOWN, 180 gives
        // ORIENTATION_RIGHT_UP and 270 gives ORIENTATION_LANDSCAPE.
        int orientation = 0;

        /*
         * Around 0 degrees the orientation is ORIENTATION_LEFT_UP. If it already was, the range is widened by 20° (hysteresis).
         */
        if (newOrientationDegrees >= 35 && newOrientationDegrees < 325 || oldOrientationConstant == 90)
        {
            // Reaching the else below needs an old value of ORIENTATION_LEFT_UP and an angle in
            // [0,55) or [305,360), so that orientation is kept 20 degrees further on each side.
            if (newOrientationDegrees >= 55 && newOrientationDegrees < 305 || oldOrientationConstant != 90)
            {
                /*
                 * Each range is widened by 20° (hysteresis) when the old orientation already matches it.
                 */
                if (newOrientationDegrees < 305 && newOrientationDegrees >= 235 && oldOrientationConstant != ORIENTATION_LANDSCAPE
                        || newOrientationDegrees < 325 && newOrientationDegrees >= 215 && oldOrientationConstant == ORIENTATION_LANDSCAPE)
                {
                    orientation = ORIENTATION_LANDSCAPE;
                }
                else if (newOrientationDegrees < 215 && newOrientationDegrees >= 145 && oldOrientationConstant != ORIENTATION_RIGHT_UP
                        || newOrientationDegrees < 235 && newOrientationDegrees >= 125 && oldOrientationConstant == ORIENTATION_RIGHT_UP)
                {
                    orientation = ORIENTATION_RIGHT_UP;
                }
                else if (newOrientationDegrees < 125 && newOrientationDegrees >= 55 && oldOrientationConstant != ORIENTATION_UPSIDE_DOWN
                        || newOrientationDegrees < 145 && newOrientationDegrees >= 35 && oldOrientationConstant == ORIENTATION_UPSIDE_DOWN)
                {
                    orientation = ORIENTATION_UPSIDE_DOWN;
                }
                else
                {
                    // Angles in the 20-degree gaps between the base ranges land here unless the
                    // old orientation widens its own range over them; for 130 degrees an old
                    // ORIENTATION_RIGHT_UP or ORIENTATION_UPSIDE_DOWN is kept, and any other old
                    // value gives ORIENTATION_LANDSCAPE.
                    orientation = ORIENTATION_LANDSCAPE;
                }
            }
            else
            {
                orientation = ORIENTATION_LEFT_UP;
            }
        }
        else
        {
            orientation = ORIENTATION_LEFT_UP;
        }

        return orientation;
    }

    /**
     * Callback for retrieving orientation changes in degrees.
     */
    public static interface OrientationChangedListener
    {
        public void onOrientationChanged(int orientation);
    }

}
