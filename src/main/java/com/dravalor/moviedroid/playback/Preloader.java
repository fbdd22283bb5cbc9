/*
 * Prepares the preloadable streams of an arrangement ahead of playback. A PreloadMixCalculator,
 * kept current through onSetCurrentArrangement, gives the mix list at a given time. preload walks
 * that tree and submits one task for each leaf stream not yet preloaded to the executor passed to
 * init. It returns their futures, so callers can wait on them or ignore them. Until init supplies
 * an executor, nothing is submitted and an empty list is returned.
 */
package com.dravalor.moviedroid.playback;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPreloadableStream;
import com.dravalor.android.moviedroid.vimapp.interfaces.IStream;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSetCurrentArrangementListener;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.moviedroid.vimapp.MixListEntryAdapter;
import com.dravalor.moviedroid.vimapp.PreloadMixCalculator;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class Preloader implements OnSetCurrentArrangementListener {
    private static final String TAG = Preloader.class.getSimpleName();

    protected PreloadMixCalculator _calculator;
    protected ExecutorService _executor;
    protected Runnable _initRunnable;
    protected ProjectAdapter.MajorType _majorType;

    public Preloader(ProjectAdapter.MajorType majorType) {
        _calculator = new PreloadMixCalculator(majorType);
        _majorType = majorType;
    }

    public boolean isInitialized() {
        return _executor != null;
    }

    /**
     * Storing the executor is what marks the preloader as initialized. An optional init runnable
     * runs on that executor, and this call blocks until it finishes; failures are only printed.
     */
    public void init(ExecutorService exec, Runnable initRunnable) {
        _executor = exec;
        _initRunnable = initRunnable;
        if (_initRunnable != null) {
            try {
                exec.submit(_initRunnable).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The mix list is freed in finally, so it goes back to the calculator even when walking it
     * throws; a null list gives an empty result.
     */
    public ArrayList<Future<?>> preload(Time time) {
        ArrayList<Future<?>> futures = new ArrayList<Future<?>>();
        IMixListEntry newList = null;
        try {
            newList = _calculator.getMixList(time);
            if (newList != null) {
                preload(newList, futures);
            }
        } finally {
            _calculator.freeMixList(newList);
        }
        return futures;
    }

    public void unload() {

    }

    /**
     * Entries with children are walked recursively. A childless entry is submitted only if it is a
     * MixListEntryAdapter whose stream implements IPreloadableStream and reports that it is not
     * preloaded.
     */
    private void preload(IMixListEntry newList, ArrayList<Future<?>> futures) {
        if (_executor != null) {
            int mixListSize = newList.getMixListSize();
            if (mixListSize > 0) {
                for (int i = 0; i < mixListSize; i++) {
                    preload(newList.getMixListEntry(i), futures);
                }
            } else {
                if (newList instanceof MixListEntryAdapter) {
                    MixListEntryAdapter mixListEntryVideoAdapter = (MixListEntryAdapter) newList;
                    IStream stream = mixListEntryVideoAdapter.getStream();
                    if (stream instanceof IPreloadableStream) {
                        final IPreloadableStream pstream = (IPreloadableStream) stream;
                        if (!pstream.isPreloaded()) {
                            // The task runs on the executor's thread, and its future is collected
                            // so preloadMediaBeforePlay can wait for it.
                            Future<?> f = _executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    pstream.preload();
                                }
                            });
                            futures.add(f);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSetCurrentArrangement(IArrangement arrangement) {
        if (this._calculator != null) {
            this._calculator.onSetCurrentArrangement(arrangement);
        }
    }

    //Destructor. Just for debugging purpose.
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Debug.d(TAG, "finalizing " + TAG + " " + _majorType);
    }
}
