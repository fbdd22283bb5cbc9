package com.dravalor.android.renderengine.effects;

import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.Ratio;

/**
 * Engine providing a transformation matrix
 * between a source and a target area
 */
public interface ITransformationEffectEngine
{
    /**
     * Each rectangle travels with its own Ratio: the source pair comes first, then the target
     * pair.
     */
    public float[] getTransformationMatrix( CDblRect sourceRect, Ratio sourceRatio, CDblRect targetRect, Ratio targetRatio );
}
