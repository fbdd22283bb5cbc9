package com.dravalor.android.codec.enums;

/**
 * Defines the Decoders state
 */
public enum DecoderState {
    /**
     * Decoder not been initialized yet
     */
    UNINITIALIZED,
    /**
     * Decoder was initialized and is ready to start the decoding
     */
    INITIALIZED,
    /**
     * Decoder is currently being prepared by setting up the Codecs.
     */
    PREPARING,
    /**
     * Decoder is prepared and ready to decode/play
     */
    PREPARED,
    /**
     * Decoder is currently running. This means it is either currently retrieving frames or processing frames
     */
    RUNNING,
    /**
     * Decoder is currently seeking to a specified time where to continue the decoding.
     */
    SEEKING,
    /**
     * Decoder is paused and is doing no processing
     */
    PAUSED,
    /**
     * Decoder is in a pause state, but still has some residual processing to finish
     */
    PAUSING,

    /**
     * Decoder is currently closing and destroying its given resources
     */
    CLOSING,

    /**
     * Decoder encountered an error and has not been fully initialized or an unrecoverable error happened.
     */
    ERROR;
}
