package com.dravalor.android.codec.enums;

/**
 * Defines which media content the decoder is decoding.
 */
public enum DecoderMode {
    /**
     * Audio and video decoding
     */
    ALL,
    /**
     * Only audio gets decoded
     */
    AUDIO_ONLY,
    /**
     * Only video gets decoded
     */
    VIDEO_ONLY;
}
