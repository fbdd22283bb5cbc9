/*
 * Slides the outgoing and incoming clips by translating the model matrix; it uses no shaders or
 * extra targets. Pass 0 moves the outgoing clip away toward the _outType side. Every other pass
 * moves the incoming clip from the _inType side to the origin. The distance is the eased progress
 * times unitSize.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;
import android.opengl.Matrix;

import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class SlideTransition extends AbstractVideoTransition {

    public enum SlideType {
        LEFT,
        RIGHT,
        BOTTOM,
        TOP
    }

    private SlideType _inType;
    private SlideType _outType;
    private float[] _position = new float[4];
    float[] mtx = new float[16];

    public SlideTransition(Context context, SlideType in, SlideType out, IIndicator indicator) {
        super(context, indicator);
        _inType = in;
        _outType = out;
    }

    public SlideTransition(Context context, IIndicator indicator) {
        // By default the clip enters from the left, starting at -unitSize[0], and leaves to the
        // right.
        this(context, SlideType.LEFT, SlideType.RIGHT, indicator);
    }

    public SlideTransition(Context context) {
        this(context, Indicator.LINEAR.get());
    }

    @Override
    public VideoTransition getID() {
        return VideoTransition.SLIDE;
    }

    public void changeSlideTypes(SlideType in, SlideType out) {
        _inType = in;
        _outType = out;
    }

    @Override
    public void create() {
    }

    @Override
    public void begin() {
    }

    @Override
    public void translate(int passIndex, float[] modelM, int modelOffset, float[] viewM, int viewOffset, float[] projM, int projOffset, float[] unitSize) {
        float nextvalue = _indicator == null ? _value.getValue() : _indicator.indicate(_value.getValue());
        // Reset so an offset from the previous pass cannot leak into this one; z always stays 0.
        _position[0] = _position[1] = _position[2] = 0;
        if (passIndex == 0) {
            // Outgoing offset grows from 0 to one unit. For example, RIGHT with progress 0.5 and
            // unitSize[0] 2 gives x = 1.
            if (_outType.equals(SlideType.RIGHT)) _position[0] = nextvalue * unitSize[0];
            else if (_outType.equals(SlideType.BOTTOM)) _position[1] = -nextvalue * unitSize[1];
            else if (_outType.equals(SlideType.LEFT)) _position[0] = -nextvalue * unitSize[0];
            else if (_outType.equals(SlideType.TOP)) _position[1] = nextvalue * unitSize[1];

        } else {
            // Incoming offset starts one unit away and reaches 0 at progress 1. For example, RIGHT
            // with progress 0.25 and unitSize[0] 2 gives x = 2 - 0.5 = 1.5.
            if (_inType.equals(SlideType.RIGHT)) _position[0] = unitSize[0] - nextvalue * unitSize[0];
            else if (_inType.equals(SlideType.TOP)) _position[1] = unitSize[1] - nextvalue * unitSize[1];
            else if (_inType.equals(SlideType.LEFT)) _position[0] = -unitSize[0] + nextvalue * unitSize[0];
            else if (_inType.equals(SlideType.BOTTOM)) _position[1] = -unitSize[1] + nextvalue * unitSize[1];
        }
        // Matrix.translateM applies the translation to modelM in place, starting at element 0.
        Matrix.translateM(modelM, 0, _position[0], _position[1], _position[2]);
    }

    @Override
    public void end() {
    }

}
