/*
 * Callback that receives the controller's final state once an export run has ended.
 */
package com.dravalor.moviedroid.render;

public interface OnEncoderFinishedListener {
    void onEncoderFinished(EncoderController.EncoderState encoderState);
}
