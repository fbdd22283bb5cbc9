package com.dravalor.android.codec.enums;

/**
 * Defines the type of data the decoder or encoder can handle
 */
public enum CodecDataType {
    /**
     * Not defined codec data type. The stream may contain other data types
     */
    NONE,
    /**
     * Encoder or Decoder handles video data
     */
    VIDEO,
    /**
     * Encode or Decoder handles audio data
     */
    AUDIO
}
