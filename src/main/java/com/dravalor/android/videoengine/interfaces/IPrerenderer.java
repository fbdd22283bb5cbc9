package com.dravalor.android.videoengine.interfaces;

import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.videoengine.RendererController;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixer;
import com.dravalor.mxmath.Ratio;

/**
 * This is the interface for the Prerenderer.<br>
 * At start up, this prerenderer will be initialized  (init) with the values.
 * These values will be needed to be able to render.<br>
 * Simply get the Samples (getSample/popSample) from the Prerenderer and render them.
 */
public interface IPrerenderer {
    void init(IMixer mixer, int width, int height, Ratio framerate, Ratio renderAspect, IRenderEngine renderEngine, RendererController.OnRendererPositionListener listener, FramebufferManager manager);

    /**
     * Samples are requested by Time here, while setPosition, waitForPreloaded and popSample take
     * raw long values.
     */
    IMXSample getSample(Time playTime);

    void waitForPreloaded(final long currentVideoTime);

    void setPosition(long position);

    void setFramerate(Ratio framerate);

    void clear();

    void togglePause();

    boolean isPaused();

    long getSmallestTimestamp();

    /**
     * Both pop variants declare InterruptedException, so callers must handle an interrupt while
     * popping.
     */
    IMXSample popSample(long timestamp) throws InterruptedException;

    IMXSample popSample() throws InterruptedException;

    boolean hasSample();
}
