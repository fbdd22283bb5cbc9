/*
 * Turns device memory figures and the contents of a project being exported into analytics events
 * sent through MXTracker.trackEvent. trackMemoryInfos sends one Memory event per figure, labelled
 * with the device model. trackMediaInfos reads the playlist entries at index 0 of the current
 * arrangement on the calling thread, then sends everything else from a background thread. That
 * thread first sends the export resolution. It then walks the entries, sending transition, effect,
 * manipulation and clip-length events for each, and ends with a media-count summary.
 */
package com.dravalor.android.tracking;

import android.os.Build;

import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.moviedroid.MemoryManager;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class MXTrackerHelper {

    /**
     * Byte sizes become whole megabytes through two integer divisions: 536870912 gives 512, and
     * anything under 1048576 gives 0. Counts and memory classes are sent as returned. A null
     * manager sends nothing.
     */
    public static void trackMemoryInfos(MemoryManager memMan) {
        if (memMan != null) {
            final String model = Build.MODEL;

            // track memory
            MXTracker.trackEvent(TrackingConstants.CATEGORY_MEMORY, TrackingConstants.ACTION_MEMORY_GPU_MAX_TEX_SIZE, model, memMan.getGPUMaxTextureSize());
            MXTracker.trackEvent(TrackingConstants.CATEGORY_MEMORY, TrackingConstants.ACTION_MEMORY_GPU_MAX_TEX_UNITS, model, memMan.getGPUMaxTextureUnits());
            MXTracker.trackEvent(TrackingConstants.CATEGORY_MEMORY, TrackingConstants.ACTION_MEMORY_GPU_MAX_MEMORY, model, memMan.getGPUMaxGraphicMemorySize() / 1024 / 1024);
            MXTracker.trackEvent(TrackingConstants.CATEGORY_MEMORY, TrackingConstants.ACTION_MEMORY_CPU_TOTAL_MEMORY, model, memMan.getCPUTotalMemory() / 1024 / 1024);
            MXTracker.trackEvent(TrackingConstants.CATEGORY_MEMORY, TrackingConstants.ACTION_MEMORY_CPU_MEMORY_CLASS, model, memMan.getCPUMemoryClass());
            MXTracker.trackEvent(TrackingConstants.CATEGORY_MEMORY, TrackingConstants.ACTION_MEMORY_CPU_LARGE_MEMORY_CLASS, model, memMan.getCPULargeMemoryClass());
            MXTracker.trackEvent(TrackingConstants.CATEGORY_MEMORY, TrackingConstants.ACTION_MEMORY_MAX_FRAMEBUFFER_CACHE, model, memMan.getMaxFramebufferCacheSize() / 1024 / 1024);
        }
    }

    /**
     * The label uses only the height, so a 720-pixel-high format gives "720p". The entry
     * collection is fetched before the thread starts and handed to it. With no current
     * arrangement, null is passed and only the resolution is sent.
     */
    public static void trackMediaInfos(MXMediaFormat format) {
        final String resolution = "" + format.getHeight() + "p";

        IArrangement currentArrangement = ProjectAdapter.getInstance().getCurrentArrangement();
        final Collection<WeakReference<IPlaylistEntry>> playlistEntries = currentArrangement != null ? currentArrangement.getPlaylistEntries(0) : null;

        // run asynchronously
        new Thread(new Runnable() {

            @Override
            public void run() {
                trackMediaInfosAsync(playlistEntries, resolution);
            }
        }).start();
    }

    private static void trackMediaInfosAsync(Collection<WeakReference<IPlaylistEntry>> playlistEntries, String resolution) {
        // gather infos
        MXTracker.trackEvent(TrackingConstants.CATEGORY_EXPORT, TrackingConstants.ACTION_EXPORT_RESOLUTION, resolution);

        // gather NLE infos
        if (playlistEntries != null) {
            int pleEntryCount = 0;
            int videoCount = 0;
            int imageCount = 0;

            for (Iterator<WeakReference<IPlaylistEntry>> iterator = playlistEntries.iterator(); iterator.hasNext(); ) {
                WeakReference<IPlaylistEntry> pleRef = iterator.next();
                // A collected entry is skipped before pleEntryCount advances, so the first live
                // entry is the one trackTransitions treats as first.
                IPlaylistEntry ple = pleRef.get();

                // entry may already have been collected
                if (ple == null) {
                    continue;
                }

                // types
                boolean isVideo = ple.getSpecialType() == IPlaylistEntry.SpecialType.Video;
                // Sent as the event value: 1 for a video clip, 0 for any other entry.
                int flagIsVideo = isVideo ? 1 : 0;

                // gather infos
                trackTransitions(ple, pleEntryCount, flagIsVideo);
                // Runs before pleEntryCount is incremented, so the first live entry is passed
                // zero.
                trackManipulations(ple, flagIsVideo);

                // update trackers
                pleEntryCount++;
                if (ple.getSpecialType() == IPlaylistEntry.SpecialType.Video) {
                    videoCount++;
                    // Durations here are in nanoseconds: 95000000000 becomes 95 seconds and the
                    // bucket "1m - 3m". A clip counts as trimmed, value 1, when it starts after
                    // zero or ends before its full duration.
                    String action = MXTracker.getActionFromDuration(TimeUnit.NANOSECONDS.toSeconds(ple.getMediaDuration()));
                    boolean isTrimmed = ple.getMediaStartTime() > 0 || ple.getMediaEndTime() < ple.getMediaDuration();
                    MXTracker.trackEvent(TrackingConstants.CATEGORY_EXPORT, TrackingConstants.ACTION_EXPORT_VIDEO_LENGTH, action, isTrimmed ? 1 : 0);
                } else if (ple.getSpecialType() == IPlaylistEntry.SpecialType.Bitmap) {
                    imageCount++;
                }
            }

            int mediaCount = videoCount + imageCount;
            // Rounded share of videos among videos and images: 3 videos and 1 image give 75 with
            // label "4". With neither it sends 100 with label "0". Entries of other special types
            // are in neither count.
            int ratioPercent = mediaCount > 0 ? Math.round(videoCount * 100f / mediaCount) : 100;
            MXTracker.trackEvent(TrackingConstants.CATEGORY_EXPORT, TrackingConstants.ACTION_EXPORT_MEDIA_COUNT, mediaCount + "", ratioPercent);
        }
    }

    // ***
    // Private Methods
    // ***

    private static void trackTransitions(IPlaylistEntry ple, int pleEntryCount, int flagIsVideoClip) {
        // Apart from the first entry's IN transition, only OUT transitions are sent, one per
        // entry. Entries that are not IMixEffectUser, and transitions without an ID, send nothing.
        if (ple instanceof IMixEffectUser) {

            // Check for the first clip only
            if (pleEntryCount == 0) {
                ITransition leftTransition = ((IMixEffectUser) ple).getMixEffect(ProjectAdapter.MajorType.Video, IMixListEntry.TransitionDirection.IN);
                if (leftTransition != null && leftTransition.getID() != null) {
                    MXTracker.trackEvent(TrackingConstants.CATEGORY_EXPORT, TrackingConstants.ACTION_EXPORT_TRANSITION, leftTransition.getID().getName(), flagIsVideoClip);
                }
            }

            // Check the right transition for all clips
            ITransition rightTransition = ((IMixEffectUser) ple).getMixEffect(ProjectAdapter.MajorType.Video, IMixListEntry.TransitionDirection.OUT);
            if (rightTransition != null && rightTransition.getID() != null) {
                MXTracker.trackEvent(TrackingConstants.CATEGORY_EXPORT, TrackingConstants.ACTION_EXPORT_TRANSITION, rightTransition.getID().getName(), flagIsVideoClip);
            }
        }
    }

    /**
     * Only types whose type name contains "video" are reported. isEffect is checked first, so a
     * type matching both checks is sent as an Effect, and one matching neither is dropped. The
     * list size is re-read on every pass.
     */
    private static void trackManipulations(IPlaylistEntry ple, int flagIsVideoClip) {
        // iterate and track manipulations
        if (ple instanceof IEffectUser) {
            for (int i = 0; i < ((IEffectUser) ple).getEffectListSize(); i++) {
                IEffect fx = ((IEffectUser) ple).getEffect(i);
                IEffectType fxType = fx.getID();

                // video manipulations only
                if (fxType.getTypeName().contains("video")) {

                    // track effects and manipulations
                    if (EffectGUIHelper.isEffect(fxType)) {
                        MXTracker.trackEvent(TrackingConstants.CATEGORY_EXPORT, TrackingConstants.ACTION_EXPORT_EFFECT, fxType.getName(), flagIsVideoClip);
                    } else if (EffectGUIHelper.isManipulation(fxType)) {
                        MXTracker.trackEvent(TrackingConstants.CATEGORY_EXPORT, TrackingConstants.ACTION_EXPORT_MANIPULATION, fxType.getName(), flagIsVideoClip);
                    }
                }

            }
        }
    }

}
