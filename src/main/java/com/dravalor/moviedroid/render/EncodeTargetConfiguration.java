/*
 * Immutable holder for an export's output path and its video and audio formats, passed from
 * EncoderController into the EncodeTarget constructor.
 */
package com.dravalor.moviedroid.render;

import com.dravalor.android.codec.helper.MXMediaFormat;

public class EncodeTargetConfiguration {

    private String _targetPath;
    private MXMediaFormat _targetVideoFormat;
    private MXMediaFormat _targetAudioFormat;

    /**
     * Values are stored as given, with no checks; EncodeTarget later reads size, channel count and
     * sample rate from these formats and changes the video format's color format in place.
     */
    public EncodeTargetConfiguration(String targetPath, MXMediaFormat targetVideoConf, MXMediaFormat targetAudioConf) {
        super();
        this._targetPath = targetPath;
        this._targetVideoFormat = targetVideoConf;
        this._targetAudioFormat = targetAudioConf;
    }

    /**
     * @return the _targetPath
     */
    public String getTargetPath() {
        return _targetPath;
    }

    /**
     * @return the _targetVideoFormat
     */
    public MXMediaFormat getTargetVideoFormat() {
        return _targetVideoFormat;
    }

    /**
     * @return the _targetAudioFormat
     */
    public MXMediaFormat getTargetAudioFormat() {
        return _targetAudioFormat;
    }

}
