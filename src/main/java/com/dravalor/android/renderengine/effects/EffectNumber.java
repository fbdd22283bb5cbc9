package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;

/**
 * Enumeration of all effect types, each referencing
 * its model class implementing the {@link IEffect} interface
 */
public enum EffectNumber implements IEffectType
{
    /**
     * Position in this list is the effect ID: getID returns the ordinal and getEffectNumberById
     * indexes values(), so inserting or reordering entries changes the IDs of all later entries.
     * NONE sits at ID 0 and has no model class.
     */
    NONE(null),
    POSTERIZE(PosterizeEffect.class),
    ORTON(OrtonEffect.class),
    ROTATE(RotateEffect.class),
    THERMAL(ThermalEffect.class),
    TRESHOLD(TresholdEffect.class),
    RB_SWITCH(ImBlueEffect.class),
    QUAD_SCREEN(PopArtEffect.class),
    NEGATIVE(NegativeEffect.class),
    KALEIDOSCOPE(KaleidoscopeEffect.class),
    LOMO(LomoEffect.class),
    GRADIENT_BLUE_RED(GradientRGBEffect.class),
    SEPIA(SepiaEffect.class),
    GRAYSCALE(GrayScaleEffect.class),
    AUTOOPT(AutoOptimizeEffect.class),
    XMAS(ColorSplashEffect.class),
    LITTLE_PLANET(LittlePlanetEffect.class),
    TILT_SHIFT(TiltShiftEffect.class),
    HDR(HDREffect.class),
    PENCIL(PencilEffect.class),
    CONTRAST(ContrastEffect.class),
    BRIGHTNESS(BrightnessEffect.class),
    COLORTEMPERATURE(ColorTempEffect.class),
    SATURATION(SaturationEffect.class),
    MIRROR(MirrorEffect.class),

    FLIP(FlipEffect.class),


    BOXBLUR(BoxBlurEffect.class),
    BOXBLURWEIGHTED(BoxBlurWeightedEffect.class),

    GAMMA(GammaEffect.class),

    OPTIMIZATIONS(OptimizationsEffect.class);



    /** Reference to the effect model class */
    private Class<? extends IEffect> _clazz;


    /**
     * Constructor initializing the enum element
     * with the effect model class
     *
     * @param clazz Effect model class
     */
    EffectNumber( Class<? extends IEffect> clazz )
    {
        _clazz = clazz;
    }



    /**
     * Creates a new object of the
     * current {@link IEffectType}
     *
     * @return new effect model, or null if no model class is set
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    @Override
    public IEffect createEffectModel() throws InstantiationException, IllegalAccessException
    {
        // Returns null for NONE. Any other model class needs an accessible no-argument
        // constructor, or newInstance throws.
        return _clazz != null ? _clazz.newInstance() : null;
    }


    /**
     * Factory method returning the enum element
     * belonging to the passed value
     *
     * @param index id of the enum element
     * @return the enum element
     */
    public static EffectNumber getEffectNumberById( int index )
    {
        // An index outside 0..values().length-1 throws ArrayIndexOutOfBoundsException; for example
        // 0 gives NONE and 1 gives POSTERIZE.
        return EffectNumber.values()[ index ];
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public int getID()
    {
        return ordinal();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getTypeName()
    {
        // Every entry reports the same type name.
        return "video";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name();
    }

}
