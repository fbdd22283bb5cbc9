/*
 * A Java view of a playlist entry held natively, identified by an entry id plus an arrangement id.
 * Timing, media, effect, transition, audio, size and type queries are each forwarded to a native
 * call with both ids; only the file name and track index are kept in Java. From here the effect
 * list is read-only, and its mutators just log an error. setNativeRessource replaces the entry id
 * and so changes what all later queries refer to.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.MetaData;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PlaylistEntryAdapter implements INativeRessource, IPlaylistEntry, IEffectUser, Closeable, IMixEffectUser {

    private static final String TAG = PlaylistEntryAdapter.class.getSimpleName();

    /**
     * Native entry id, returned by getId and replaceable through setNativeRessource.
     */
    private int _id;
    private int _idArrangement;
    private String _fileName;
    private int _trackIndex;

    public PlaylistEntryAdapter(int id, String filename, int track, int idArrangement) {
        _id = id;
        _fileName = filename;
        _trackIndex = track;
        _idArrangement = idArrangement;
    }

    @Override
    public long getStartTime() {
        return nativeGetStartTime(_id, _idArrangement);
    }

    @Override
    public long getEndTime() {
        return nativeGetEndTime(_id, _idArrangement);
    }

    @Override
    public int getId() {
        return getNativeRessource();
    }

    @Override
    public String getFileName() {
        return _fileName;
    }

    private native long nativeGetStartTime(int id, int idArrangement);

    private native long nativeGetEndTime(int id, int idArrangement);

    @Override
    public void setNativeRessource(int id) {
        _id = id;
    }

    @Override
    public int getNativeRessource() {
        return _id;
    }

    @Override
    public int getEffectListSize() {
        return nativeGetEffectListSize(_id, _idArrangement);
    }

    @Override
    public IEffect getEffect(int idx) {
        // The native call returns an untyped object; anything that is not an IEffect, including
        // null, becomes null.
        Object obj = nativeGetEffect(_id, _idArrangement, idx);

        if (obj instanceof IEffect) {
            obj = (IEffect) obj;
        } else {
            obj = null;
        }

        return (IEffect) obj;
    }

    private native int nativeGetEffectListSize(int id, int idArrangement);

    private native Object nativeGetEffect(int id, int idArrangement, int idx);

    @Override
    public void addEffect(IEffect effect) {
        // Effects are managed natively; this only logs and leaves the list unchanged, as do
        // clearEffects and removeEffect.
        Debug.e(TAG, "do not call this method");
    }

    @Override
    public void clearEffects() {
        Debug.e(TAG, "do not call this method");
    }

    @Override
    public void removeEffect(int idx) {
        Debug.e(TAG, "do not call this method");
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    protected void finalize() throws Throwable {
        Debug.d(TAG, "finalizing " + TAG);

        close();

        super.finalize();
    }

    @Override
    public String toString() {
        String s = "";
        try {
            // Native times are in nanoseconds and are cut to whole seconds, e.g. 2500000000 prints
            // as 2s. If any native call throws, the error is logged and an empty string is
            // returned.
            s = getFileName() + " " +
                    TimeUnit.NANOSECONDS.toSeconds(getStartTime()) + "s (" +
                    TimeUnit.NANOSECONDS.toSeconds(getMediaStartTime()) + "s)" + " - " +
                    TimeUnit.NANOSECONDS.toSeconds(getEndTime()) + "s (" +
                    TimeUnit.NANOSECONDS.toSeconds(getMediaEndTime()) + "s)";
        } catch (Exception e) {
            Debug.e(TAG, e.toString());
        }

        return s;
    }

    @Override
    public int getTrackIndex() {
        return _trackIndex;
    }

    private native int nativeGetVideoHeight(int id, int idArrangement);

    private native int nativeGetVideoWidth(int id, int idArrangement);

    private native long nativeGetStartOffset(int id, int idArrangement);

    private native long nativeGetEndOffset(int id, int idArrangement);

    private native long nativeGetMediaStartTime(int id, int idArrangement);

    private native long nativeGetMediaEndTime(int id, int idArrangement);

    private native long nativeGetMediaDuration(int id, int idArrangement);

    private native Object nativeGetMixEffect(int id, int idArrangement, int majorTypeOrdinal, int dirOrdinal);

    private native boolean nativeHasAudio(int id, int idArrangement);

    @Override
    public long getMediaStartTime() {
        return nativeGetMediaStartTime(_id, _idArrangement);
    }

    @Override
    public long getMediaEndTime() {
        return nativeGetMediaEndTime(_id, _idArrangement);
    }

    @Override
    public long getMediaDuration() {
        return nativeGetMediaDuration(_id, _idArrangement);
    }

    @Override
    public ITransition getMixEffect(ProjectAdapter.MajorType majorType, IMixListEntry.TransitionDirection dir) {
        // Enum ordinals cross to native code, so reordering MajorType or TransitionDirection
        // constants changes what the native side receives.
        Object oTrans = nativeGetMixEffect(_id, _idArrangement, majorType.ordinal(), dir.ordinal());

        if (oTrans instanceof ITransition) {
            oTrans = (ITransition) oTrans;
        } else {
            oTrans = null;
        }

        return (ITransition) oTrans;
    }

    @Override
    public long getStartOffset() {
        return nativeGetStartOffset(_id, _idArrangement);
    }

    @Override
    public long getEndOffset() {
        return nativeGetEndOffset(_id, _idArrangement);
    }

    @Override
    public boolean hasAudio() {
        return nativeHasAudio(_id, _idArrangement);
    }

    @Override
    public MetaData getMetaData() {
        MetaData meta = null;

        final SpecialType st = getSpecialType();

        // Only Bitmap and Video entries get width and height; every other type returns null
        // metadata.
        switch (st) {
            case Bitmap:
            case Video:
                Dimensions dim = new Dimensions(nativeGetVideoWidth(_id, _idArrangement), nativeGetVideoHeight(_id, _idArrangement));

                meta = new MetaData(dim);
                break;
        }

        return meta;
    }

    @Override
    public SpecialType getSpecialType() {
        return SpecialType.fromIndex(nativeGetSpecialType(_id, _idArrangement));
    }

    private native int nativeGetSpecialType(int id, int idArrangement);

    @Override
    public String getUniqueID() {
        // The file name is the id, so two entries for the same file share one.
        return _fileName;
    }
}
