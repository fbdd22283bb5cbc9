package com.dravalor.android.codec.enums;

/**
 * Specifies the completion states of a codec
 */
public enum CodecCompletionState {
    /**
     * Codec is finished after the audio portion got processed
     */
    LAST_AUDIO_BUFFER_PROCESSED,
    /**
     * Codec is finished after the video portion got processed
     */
    LAST_VIDEO_BUFFER_PROCESSED,
    /**
     * Codec is finished after the last buffer of audio and video got processed
     */
    LAST_BUFFERS_PROCESSED,

    /**
     * Codec and all of its resources are shut down
     */
    EVERYTHING_SHUT_DOWN
    ;
}
