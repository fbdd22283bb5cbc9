/*
 * Extends the prerenderer contract with a sample lookup by time and a Runnable submission, both
 * returning Futures.
 */
package com.dravalor.android.videoengine.interfaces;

import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

import java.util.concurrent.Future;

public interface IAsyncPrerenderer extends IPrerenderer {
    Future<IMXSample> getSampleAsync(Time time);

    Future<?> runOnGLThread(Runnable run);
}
