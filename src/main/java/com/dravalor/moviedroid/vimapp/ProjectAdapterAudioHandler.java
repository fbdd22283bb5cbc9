/*
 * Keeps the first entry of an arrangement's audio track at start time 0. The shared instance
 * registers a move listener and a create listener on ProjectAdapter once. Each create, trim,
 * split, remove or move event re-checks the arrangement. If the first audio entry starts anywhere
 * else, an asynchronous move back to 0 is requested.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnMovePlaylistEntryListener;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * This class observes if the audio track is valid
 * and moves it in the right position.
 */
public class ProjectAdapterAudioHandler
{

    private static final String TAG = ProjectAdapterAudioHandler.class.getSimpleName();
    /**
     * Lazily created in getInstance; the constructor is private, so this is the only instance.
     */
    private static ProjectAdapterAudioHandler _handler;
    /**
     * Set only after both listeners are added; later calls to setAudioTrackListener then register
     * nothing.
     */
    private boolean _audioTrackListenersSet = false;

    public static ProjectAdapterAudioHandler getInstance()
    {
        if (_handler == null)
        {
            _handler = new ProjectAdapterAudioHandler();
        }
        return _handler;
    }

    private ProjectAdapterAudioHandler()
    {
    }

    public void setAudioTrackListener()
    {

        /**
         * Add Listener to ProjectAdapter and observe if AudioTrack is Valid
         */
        if (!_audioTrackListenersSet)
        {

            ProjectAdapter projectAdapter = ProjectAdapter.getInstance();

            projectAdapter.addOnMovePlaylistEntryListener(new OnMovePlaylistEntryListener()
            {

                @Override
                public void onMovePlaylistEntry(IArrangement arrangement, int[] idsInOrder, int trackID)
                {
                    checkAudioTrackPosition(arrangement);
                }
            });

            projectAdapter.addOnCreatePlaylistEntryListener(new OnCreatePlaylistEntryListener()
            {

                @Override
                public void onTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry)
                {
                    checkAudioTrackPosition(arrangement);
                }

                @Override
                public void onSplitPlaylistEntry(IArrangement arrangement,
                                                 IPlaylistEntry playlistEntryOrig,
                                                 IPlaylistEntry playlistEntryNew)
                {
                    checkAudioTrackPosition(arrangement);
                }

                @Override
                public void onRemovePlaylistEntry(IArrangement arrangement,
                                                  IPlaylistEntry playlistEntry,
                                                  int ressourceId)
                {
                    checkAudioTrackPosition(arrangement);
                }

                @Override
                public void onCreatePlaylistEntry(IArrangement arrangement,
                                                  IPlaylistEntry playlistEntry,
                                                  int ressourceId,
                                                  boolean loadedProject)
                {
                    checkAudioTrackPosition(arrangement);
                }
            });

            _audioTrackListenersSet = true;
        }

    }

    /**
     * Checks if the first PlaylistEntry of the AudioTrack has startTime 0,
     * if not, moves it to position 0
     *
     * @param arrangement
     */
    private void checkAudioTrackPosition(IArrangement arrangement)
    {
        // Track index 2 is treated as the audio track here.
        Collection<WeakReference<IPlaylistEntry>> audioPleReferences = arrangement.getPlaylistEntries(2);

        // A null or empty collection means there is no audio entry to check.
        if (audioPleReferences != null
                && audioPleReferences.iterator().hasNext())
        {
            // Only the first reference from the iterator is checked, so the collection's order
            // decides which entry counts as first.
            IPlaylistEntry firstAudioPle = audioPleReferences.iterator().next().get();

            if (firstAudioPle.getStartTime() != 0)
            {
                Debug.i(TAG, "First Audio PlaylistEntry start time is " + firstAudioPle.getStartTime() + " -> moving it back to 0");
                // The move is asynchronous, so the entry keeps its old start time until
                // ProjectAdapter carries it out.
                ProjectAdapter.getInstance().movePlaylistEntryAsync(arrangement, firstAudioPle, true, 0);
            }

        }
    }
}
