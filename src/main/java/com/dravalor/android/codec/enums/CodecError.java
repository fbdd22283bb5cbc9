package com.dravalor.android.codec.enums;

/**
 * Defines errors thrown by any codec class
 */
public enum CodecError {
    /**
     * The current state does not match the needed one for the function called.
     */
    WRONG_STATE,
    /**
     * Failed to create a MediaExtractor to extract the stream data
     */
    MEDIA_EXTRACTOR_CREATION_FAILED,
    /**
     * Failed to retrieve mime type of the selected track
     */
    MIME_TYPE_EXTRACTION_FAILED,
    /**
     * Failed to create a MediaCodec to process the stream data
     */
    MEDIA_CODEC_CREATION_FAILED,
    /**
     * Failed to configure the MediaCodec to work in the desired mode.
     */
    MEDIA_CODEC_CONFIGURATION_FAILED,
    /**
     * Failed to start the MediaCodec.
     */
    MEDIA_CODEC_START_FAILED,
    /**
     * Failed to dequeue an input buffer to put the the raw sample into
     */
    MEDIA_CODEC_DEQUEUE_INPUTBUFFER_FAILED,
    /**
     * Failed to queue an input buffer to push the raw sample data to the codecs processing
     */
    MEDIA_CODEC_QUEUE_INPUTBUFFER_FAILED,
    /**
     * Failed to dequeue an output buffer to retrieve the processed data from
     */
    MEDIA_CODEC_DEQUEUE_OUTPUTBUFFER_FAILED,
    /**
     * Failed to dequeue an output buffer with the specified time out.
     */
    OUTPUT_BUFFER_TIMEOUT,
    /**
     * No format scheme for the output format available.
     */
    NO_OUTPUT_BUFFER_FORMAT_AVAILABLE,
    /**
     * An invalid parameter was set
     */
    INVALID_PARAMETER
    ;
}
