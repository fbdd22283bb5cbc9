package com.dravalor.android.codec.enums;

/**
 * Defines the states the audio/video encoder can have
 */
public enum EncoderState {
    /**
     * The states are only declared here; no transition order is enforced.
     */
    UNINITIALIZED,
    INITIALIZED,
    PREPARING,
    ENCODERS_PREPARED,
    FULLY_PREPARED,
    RUNNING,
    CLOSING;
}
