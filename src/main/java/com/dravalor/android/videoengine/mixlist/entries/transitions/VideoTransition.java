/*
 * Maps each video transition constant to an IVideoTransition class and builds instances of that
 * class by reflection. Both get methods look up a public constructor with the matching parameters,
 * Context alone or Context plus IIndicator, and wrap any lookup or construction failure in a
 * RuntimeException. getTypeName returns "video" for every constant, and getName returns the
 * constant's own name.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition;

import java.lang.reflect.Constructor;

public enum VideoTransition implements ITransitionType {
  DEFAULT(DefaultTransition.class),
  COLOR(ColorBlending.class),
  ALPHA(AlphaTransition.class),
  BLUR(BlurBlending.class),
  BUBBLE(BubbleTransition.class),
  PAGE(PageBlending.class),
  QUADS(QuadsTransition.class),
  SLIFA(SlideWithFadeTransition.class),
  CUBE(CubeTransition.class),
  SLIDE(SlideTransition.class),
  CIRCLE(CircleBlending.class),
  CLAP(ClapBlending.class),
  CROZO(CrossZoomTransition.class),
  KALEI(KaleidoscopeTransition.class),
  MORPH(MorphTransition.class),
  DISTO(DistortionTransition.class),
  NOISE(NoiseTransition.class),
  SLIBL(SlideWithBlurTransition.class),
  HORBL(HorizontalBlurTransition.class);
  
  /**
   * Set once per constant; a class lacking the public constructor that a get method asks for makes
   * that call throw.
   */
  private Class<? extends IVideoTransition> _clazz;
  
  /**
   * Initializes the enum with the class to create.
   * @param clazz Class to create.
   */
  private VideoTransition(Class<? extends IVideoTransition> clazz) {
    _clazz = clazz;
  }
  
  @Override
  public ITransition get(Context context) {
    try {
      Constructor<? extends ITransition> c = _clazz.getConstructor(Context.class);
      return c.newInstance(context);
    } catch (Exception e) {
      // This also catches exceptions thrown inside the constructor, which reflection reports as
      // InvocationTargetException, so the real cause sits one level deeper.
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getTypeName() {
    return "video";
  }

  @Override
  public String getName() {
    return name();
  }

  @Override
  public ITransition get(Context context, IIndicator indicator) {
    try {
      Constructor<? extends IVideoTransition> c = _clazz.getConstructor(Context.class, IIndicator.class);
      return c.newInstance(context, indicator);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
