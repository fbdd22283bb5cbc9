package com.dravalor.android.codec.enums;

/**
 * Defines Codec type classes can be of
 */
public enum CodecType {
    /**
     * The codec is a decoder
     */
    DECODER,
    /**
     * The codec is an encoder
     */
    ENCODER
}
