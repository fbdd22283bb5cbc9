/*
 * Builds and caches effect engines and effect models behind one lazily created shared instance.
 * Engines are cached per effect ID in two maps, one for external sources and one for all others,
 * because each engine's shaders are built for one source kind. Models sit in a third map keyed by
 * enum ordinal. A destroy-GL listener registered in the constructor clears all three maps, so
 * after that event every request builds fresh objects.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;
import android.util.SparseArray;

import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;

/**
 * EffectFactory, diensth zur erzeugung von effect-engines und nodels
 *
 * @see IEffect
 */
public class EffectFactory implements IEffectFactory
{
  private static EffectFactory _me;

  private SparseArray<AbstractEffect> _effectMap         = new SparseArray<AbstractEffect>();
  /**
   * Kept separate from the map above because an engine built with sourceIsExternal true has
   * shaders set up for that source kind, so the two cannot share an entry.
   */
  private SparseArray<AbstractEffect> _effectMapExternal = new SparseArray<AbstractEffect>();
  /**
   * Keyed by EffectNumber.ordinal() rather than getID(), so its keys are independent of the engine
   * maps.
   */
  private SparseArray<IEffect>        _effectModels      = new SparseArray<IEffect>();

  private EffectFactory()
  {
    // Registered for the Default GL thread type; the listener calls dispose, so every engine and
    // model handed out before the GL teardown is dropped from the caches.
    MainEGLManager.getInstance().addDestroyGLListener(new MainEGLManager.DestroyGLListener()
    {
      @Override
      public void onDestroyGL()
      {
        EffectFactory.this.dispose();
      }
    }, MainEGLManager.GLThreadType.Default);
  }

  public static EffectFactory getInstance()
  {
    if (_me == null) _me = new EffectFactory();
    return _me;
  }

  /**
   * get the suitable Effect from an given effect number<br>
   *
   * @throws IllegalArgumentException
   */
  @Override
  public IEffectEngine getEffect(Context context, IEffectType number, boolean sourceIsExternal, String nameKey)
  {
    SparseArray<AbstractEffect> effects;
    if (sourceIsExternal) effects = _effectMapExternal;
    else effects = _effectMap;

    // A cached engine is reused for every caller that asks for the same ID and source kind, so all
    // such callers share one instance.
    AbstractEffect effect = effects.get(number.getID());
    if (effect == null)
    {
      // This is the only call to createNewEffect, so both dimensions and the framebuffer manager
      // are always null when an engine is created.
      effect = createNewEffect(context, null, null, number, sourceIsExternal, null, nameKey);
      effects.put(number.getID(), effect);
    }
    else
    {
      try
      {
        // An existing engine is still run through create again with the new nameKey; an
        // IOException there becomes an unchecked RuntimeException, and the cached entry stays in
        // the map.
        effect.create(null, null, nameKey);
      }
      catch (IOException e)
      {
        throw new RuntimeException("Could not reinitialize effect!");
      }
    }

    return effect;
  }

  private AbstractEffect createNewEffect(Context context, Dimensions sourceDimension, Dimensions targetDimension, IEffectType number, boolean sourceIsExternal, FramebufferManager fbManager, String nameKey)
  {
    AbstractEffect effect = null;
    // A type that is not an EffectNumber, or an EffectNumber with no case below, leaves effect
    // null and ends in the IllegalArgumentException.
    if (number instanceof EffectNumber)
    {
      switch ((EffectNumber) number)
      {
      case BOXBLUR:
        effect = new BoxBlur(context, sourceIsExternal);
        break;
      case BOXBLURWEIGHTED:
        effect = new BoxBlurWeighted(context, sourceIsExternal, fbManager);
        break;
      case LOMO:
        effect = new Lomo(context, sourceIsExternal);
        break;
      case ORTON:
        effect = new Orton(context, sourceIsExternal);
        break;
      case HDR:
        effect = new HDR(context, sourceIsExternal);
        break;
      case KALEIDOSCOPE:
        effect = new Kaleidoscope(context, sourceIsExternal);
        break;
      case RB_SWITCH:
        effect = new ImBlue(context, sourceIsExternal);
        break;
      case PENCIL:
        effect = new Pencil(context, sourceIsExternal);
        break;
      case GRAYSCALE:
        effect = new GrayScale(context, sourceIsExternal);
        break;
      case NEGATIVE:
        effect = new Negative(context, sourceIsExternal);
        break;
      case TILT_SHIFT:
        effect = new TiltShift(context, sourceIsExternal);
        break;
      case MIRROR:
        effect = new Mirror(context, sourceIsExternal);
        break;
      case QUAD_SCREEN:
        effect = new PopArt(context, sourceIsExternal);
        break;
      case SEPIA:
        effect = new Sepia(context, sourceIsExternal);
        break;
      case THERMAL:
        effect = new Thermal(context, sourceIsExternal);
        break;
      case TRESHOLD:
        effect = new Treshold(context, sourceIsExternal);
        break;
      case GRADIENT_BLUE_RED:
        effect = new GradientRGB(context, sourceIsExternal);
        break;
      case POSTERIZE:
        effect = new Posterize(context, sourceIsExternal);
        break;
      case SATURATION:
        effect = new Saturation(context, sourceIsExternal);
        break;
      case BRIGHTNESS:
        effect = new Brightness(context, sourceIsExternal);
        break;
      case GAMMA:
        effect = new Gamma(context, sourceIsExternal);
        break;
      case LITTLE_PLANET:
        effect = new LittlePlanet(context, sourceIsExternal, fbManager);
        break;
      case CONTRAST:
        effect = new Contrast(context, sourceIsExternal);
        break;
      case COLORTEMPERATURE:
        effect = new ColorTemp(context, sourceIsExternal);
        break;
      case FLIP:
        effect = new Flip(context, sourceIsExternal);
        break;
      case XMAS:
        effect = new ColorSplash(context, sourceIsExternal);
        break;
      case AUTOOPT:
        effect = new AutoOptimize(context, sourceIsExternal, fbManager);
        break;
      case OPTIMIZATIONS:
        effect = new Optimizations(context, sourceIsExternal, fbManager);
        break;
      case ROTATE:
        effect = new Rotate(context, sourceIsExternal, fbManager);
        break;
      }
    }

    if (effect == null) throw new IllegalArgumentException("The Effect you choose does not exist!");

    try
    {
      // An IOException from create is rethrown as IllegalArgumentException naming the effect; the
      // half-built engine is not cached, because getEffect stores only a value that was returned.
      effect.create(sourceDimension, targetDimension, nameKey);
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("Could not create effect: " + number.toString());
    }
    return effect;
  }

  /**
   * get an IEffect model instance for the given effect number
   */
  public IEffect getEffect(EffectNumber id)
  {
    // Each model is created once per enum constant and then shared. If createEffectModel throws,
    // the stack trace is printed, null is returned and nothing is cached, so the next call tries
    // again.
    IEffect effect = _effectModels.get(id.ordinal());
    if (effect == null)
    {
      try
      {
        effect = id.createEffectModel();
        _effectModels.put(id.ordinal(), effect);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return effect;
  }

  private void dispose()
  {
    // Clears the maps only; the next getEffect call for any ID builds a new engine or model.
    _effectMap.clear();
    _effectMapExternal.clear();
    _effectModels.clear();
  }
}
