/*
 * Declares a source of mixer samples looked up by a long timestamp, with a settable position and
 * framerate.
 */
package com.dravalor.android.videoengine.interfaces;

import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.mxmath.Ratio;

public interface ISamplePreloader {
    IMXSample getSample(long timestamp);

    void setTimestamp(long timestamp);

    void setFramerate(Ratio framerate);
}
