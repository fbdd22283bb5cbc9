/*
 * Names the tunable effect settings as enum constants and exposes each one as an
 * IEffectParameterID. The effect model classes pair these constants with an EffectNumber inside
 * their EffectParameterDescription fields. getID and getName give the numeric and textual key for
 * a constant.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterID;

/**
 * Enumeration of all parameters defined
 * in any enum element of the enumeration
 * class {@link EffectNumber}
 */
public enum EffectParameter implements IEffectParameterID
{
    /**
     * The box blur constants are shared: HDREffect tags its two box size descriptors with these
     * rather than with HDR-specific constants.
     */
    BOX_BLUR_PASS1_BOX_SIZE,
    BOX_BLUR_PASS2_BOX_SIZE,
    COLOR_SPLASH_COLOR_OFFSET,
    COLOR_SPLASH_HUE_WIDTH,
    COLOR_SPLASH_ACCURACY_TOLERANCE,
    LOMO_COLOR_MIX,
    LOMO_VIGNETTE_DISTANCE,
    LOMO_VIGNETTE_BLENDING_DISTANCE,
    BOX_BLUR_WEIGHTED_PASS1_STRENGTH,
    BOX_BLUR_WEIGHTED_PASS1_SIZE_MULTIPLIER,
    BOX_BLUR_WEIGHTED_PASS2_STRENGTH,

    BOX_BLUR_WEIGHTED_PASS2_SIZE_MULTIPLIER,
    ORTON_COLOR_MIX,
    ORTON_GAMMA,
    HDR_EFFECT_STRENGTH,
    HDR_GRAPH,
    HDR_GAMMA,
    KALEIDOSCOPE_PIECES,

    IM_BLUE_STRENGTH,

    PENCIL_STYLE,
    PENCIL_EDGE_STRENGTH,
    PENCIL_EDGE_SIZE,

    GRAYSCALE_COLOR_MIX,
    NEGATIVE_COLOR_MIX,
    TILT_SHIFT_EFFECT_OFFSET,
    TILT_SHIFT_TOP_FOCUS_LEVEL,
    TILT_SHIFT_BOTTOM_FOCUS_LEVEL,
    TILT_SHIFT_TOP_FOCUS_FALL_OFF_RATE,
    TILT_SHIFT_BOTTOM_FOCUS_FALL_OFF_RATE,
    MIRROR_TYPE,
    POP_ART_COLOR_MIX,
    SEPIA_GAMMA,
    THERMAL_COLOR_OFFSET,
    TRESHOLD_COLOR_MIX,

    GRADIENT_R_G_B_COLOR_MIX,
    GRADIENT_R_G_B_COLORS,
    POSTERIZE_COLOR_COUNT,
    SATURATION_STRENGTH,
    BRIGHTNESS_STRENGTH,
    GAMMA_STRENGTH,
    LITTLE_PLANET_KOEFF,
    LITTLE_PLANET_MELT,
    LITTLE_PLANET_MELTZONE,
    CONTRAST_STRENGTH,
    COLOR_TEMP_STRENGTH,
    ROTATE_ANGLE,

    FLIP_VALUE;



    /**
     * {@inheritDoc}
     */
    @Override
    public int getID()
    {
        // The ID is the declaration position, so inserting a constant anywhere but the end, or
        // reordering, shifts every later ID; for example FLIP_VALUE is 46 and becomes 47 if one
        // constant is inserted above it.
        return ordinal();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // Returns the declared identifier, for example "FLIP_VALUE", so renaming a constant
        // changes this name.
        return name();
    }
}
