/*
 * Turns a nanosecond timestamp into a "minutes:seconds.frames" string for a given frame rate,
 * logging the intermediate values.
 */
package com.dravalor.android.utilities;

import com.dravalor.android.logging.Debug;

import java.util.Locale;

public class TimeCodeFormatHelper
{
    public static final long MULTI_MICROSECONDS = 1000 * 1000;
    public static final long MULTI_SECONDS = 1000;
    public static final long MULTI_NANOSECONDS = MULTI_MICROSECONDS * 1000;
    
    public static String getFormattedMinutesTimeCode(long nanoTime, int frameRate)
    {
        // frameRate must be nonzero, or this long division throws ArithmeticException.
        long frameTime = MULTI_NANOSECONDS / frameRate;
        final int seconds = ((int)(nanoTime / MULTI_NANOSECONDS));
        final int minutes = seconds / 60;
        // Whole frames elapsed, wrapped to the current second: 75.5 s at 25 fps gives frameTime
        // 40,000,000, 1887 frames, 1887 % 25 = 12, so "01:15.12".
        final int frames = ((int)(nanoTime / frameTime % frameRate));
        final String timeCode = String.format(Locale.getDefault(), "%02d:%02d.%02d", minutes, seconds % 60, frames);
        
        Debug.e("TimeCodeFormatHelper", "nanoseconds: " + nanoTime + ", seconds: " + seconds + ", frames: " + frames + ", frameTime: " + frameTime);
        return timeCode;
    }
}
