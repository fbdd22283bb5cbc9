/*
 * Keeps a map from a frame position in nanoseconds to the future of its render request. A second
 * request for a position whose render is still pending gets back the same future instead of
 * queueing another. Finished and cancelled entries are pruned on every call, so the map holds only
 * pending renders.
 */
package com.dravalor.moviedroid.playback;

import android.support.v4.util.LongSparseArray;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.videoengine.VideoEngine;
import com.dravalor.android.videoengine.data.Time;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * RefreshFrameHandler takes positions for preview frames and
 * invokes a rendering request unless one for the same position is still pending.
 * <p>
 * Pass in the {@link VideoEngine} which can render frames.
 */
final class RefreshFrameHandler {
    private static final String TAG = RefreshFrameHandler.class.getSimpleName();

    private LongSparseArray<Future<?>> _pastRefreshes = new LongSparseArray<Future<?>>(20);
    private long _lastRefresh;
    private VideoEngine _videoEngine;

    public RefreshFrameHandler(VideoEngine videoEngine) {
        _videoEngine = videoEngine;
    }

    public Future<?> requestRefreshFrame(long position) {
        // The whole request runs under the map's lock, so two callers cannot both find no pending
        // future and render the same position twice.
        synchronized (_pastRefreshes) {
            Future<?> ftRefresh = null;
            try {
                boolean doRefresh = true;
                ftRefresh = _pastRefreshes.get(position);
                if (ftRefresh != null) {
                    // A cached future blocks a new render only while it is neither cancelled nor
                    // done.
                    doRefresh = ftRefresh.isCancelled() || ftRefresh.isDone();
                }
                if (doRefresh) {
                    ftRefresh = _videoEngine.renderFrameOnPosition(new Time(position));
                    _pastRefreshes.put(position, ftRefresh);
                    Debug.i(TAG, "do refresh on position " + TimeUnit.NANOSECONDS.toMillis(position) + " ms");
                } else {
                    Debug.w(TAG, "drop refresh request on position " + TimeUnit.NANOSECONDS.toMillis(position) + " ms");
                }
                for (int i = 0; i < _pastRefreshes.size(); i++) {
                    Future<?> ft = _pastRefreshes.valueAt(i);
                    if (ft == null || ft.isCancelled() || ft.isDone()) {
                        _pastRefreshes.removeAt(i);
                        // removeAt shifts the later entries down, so i steps back to check the
                        // entry now at i.
                        i--;
                    }
                }
            } finally {
                _lastRefresh = System.currentTimeMillis();
            }
            return ftRefresh;
        }
    }
}
