package com.dravalor.android.renderengine.interfaces;

import com.dravalor.android.videoengine.data.Time;

/**
 * interface for an encoder stage
 *
 * encoder stages are called in a certain framerate and should update their time according to the given time
 */
public interface IClockRunnable
{
    /**
     * init this class on the thread where it should operate
     */
    void init();

    /**
     * set the presentation time
     *
     * this time can be used by the implementing method to get the corresponding texture
     * for this time stamp
     *
     * @param time new global presentation time
     */
    void setPresentationTime(Time time);

    /**
     * process this encoder stage
     *
     * @param time time with the presentation time offset
     * @throws InterruptedException
     */
    void run(Time time) throws InterruptedException;
}
