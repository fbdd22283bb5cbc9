/*
 * Holds one source video path and its ordered list of cuts. The constructor requires a first cut,
 * and MXVideoManipulator consumes the cuts from the front of the list that getPositions returns.
 */
package com.dravalor.android.media.videomanipulator;

import java.util.ArrayList;

public class VideoContainer {

    private ArrayList<VideoCut> _positions = new ArrayList<VideoCut>();

    private String _videoPath = null;

    /**
     * constructor with direct path
     * @param pVideoPath
     */
    public VideoContainer(String pVideoPath, VideoCut pCut) {
        _videoPath = pVideoPath;
        _positions.add(pCut);
    }

    public void addPosition(VideoCut pVideoCut) {
        _positions.add(pVideoCut);
    }

    public String getPath() {
        return _videoPath;
    }

    /**
     * returns the positions list itself (not a copy)
     */
    public ArrayList<VideoCut> getPositions() {
        return _positions;
    }

    @Override
    public String toString() {
        return "VideoContainer [_positions=" + _positions + ", _videoPath=" + _videoPath + "]";
    }

}
