/*
 * Provides static helpers that the effect and transition screens use to map effect types to
 * parameters, categories, seek-bar positions, image resources and display names.
 * getDefaultParameter picks the one parameter that serves as each effect type's default. It
 * refuses OPTIMIZATIONS models and points callers to getOptimizationsParameter, which selects that
 * model's parameter from the original type instead. The seek-bar converters map a parameter value
 * linearly from its range onto 0..step count. The image and name lookups build a lowercase key
 * from a stored name and resolve it through PackageUtilities or StringUtilities. The class holds
 * no mutable state of its own; its two arrays are static constants.
 */
package com.dravalor.android.moviedroid.gui;

import android.content.Context;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.effects.audio.AudioEffectType;
import com.dravalor.android.moviedroid.vimapp.effects.audio.VolumeEffect;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffect;
import com.dravalor.android.moviedroid.vimapp.effects.video.VideoEffectType;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.renderengine.effects.AutoOptimizeEffect;
import com.dravalor.android.renderengine.effects.ColorSplashEffect;
import com.dravalor.android.renderengine.effects.ColorTempEffect;
import com.dravalor.android.renderengine.effects.ContrastEffect;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.renderengine.effects.FlipEffect;
import com.dravalor.android.renderengine.effects.GammaEffect;
import com.dravalor.android.renderengine.effects.GradientRGBEffect;
import com.dravalor.android.renderengine.effects.GrayScaleEffect;
import com.dravalor.android.renderengine.effects.HDREffect;
import com.dravalor.android.renderengine.effects.ImBlueEffect;
import com.dravalor.android.renderengine.effects.KaleidoscopeEffect;
import com.dravalor.android.renderengine.effects.LittlePlanetEffect;
import com.dravalor.android.renderengine.effects.LomoEffect;
import com.dravalor.android.renderengine.effects.MirrorEffect;
import com.dravalor.android.renderengine.effects.NegativeEffect;
import com.dravalor.android.renderengine.effects.OptimizationsEffect;
import com.dravalor.android.renderengine.effects.OrtonEffect;
import com.dravalor.android.renderengine.effects.PencilEffect;
import com.dravalor.android.renderengine.effects.PopArtEffect;
import com.dravalor.android.renderengine.effects.PosterizeEffect;
import com.dravalor.android.renderengine.effects.RotateEffect;
import com.dravalor.android.renderengine.effects.SaturationEffect;
import com.dravalor.android.renderengine.effects.SepiaEffect;
import com.dravalor.android.renderengine.effects.ThermalEffect;
import com.dravalor.android.renderengine.effects.TiltShiftEffect;
import com.dravalor.android.renderengine.effects.TresholdEffect;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.android.utilities.StringUtilities;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.moviedroid.vimapp.EffectDescriptionStorage;
import com.dravalor.moviedroid.vimapp.MixEffectStorage;

import java.util.Locale;

public class EffectGUIHelper
{
  /**
   * Log tag for the Debug.e and Debug.w calls below; it evaluates to "EffectGUIHelper".
   */
  private static final String     TAG                = EffectGUIHelper.class.getSimpleName();

  /**
   * holds all transitions to an easier access
   */
  private static final VideoTransition[] VIDEO_TRANSITIONS =
        { VideoTransition.DEFAULT, // Video
                VideoTransition.COLOR, // Color
                VideoTransition.ALPHA, // Alpha
                VideoTransition.BLUR, // Blur
                VideoTransition.BUBBLE, // Bubble
                VideoTransition.PAGE, // Page
                VideoTransition.CUBE, // Cube
                VideoTransition.SLIDE, // Slide
                VideoTransition.MORPH, // Morph
                VideoTransition.SLIFA, // SliFa
                VideoTransition.CIRCLE, // Circle
                VideoTransition.KALEI, // Kaléi
                VideoTransition.NOISE, // Noise
                VideoTransition.HORBL, // HorBl
                                                              };

  /**
   * global access to used videotransitions
   * @return
   */
  public static VideoTransition[] getTransitions()
  {
    // Returns the shared static array itself, not a copy, in the order it is declared.
    return VIDEO_TRANSITIONS;
  }

  /**
   * global access of number of used transitions
   * @return number of transitions
   */
  public static int getTransitionCount()
  {
    // The array declares 14 transitions, so this is 14.
    return VIDEO_TRANSITIONS.length;
  }

  //holds all Effects that have their own shader.
  public static final IEffectType[] USED_SHADERS = { EffectNumber.LOMO,
                                                     EffectNumber.KALEIDOSCOPE,
                                                     EffectNumber.HDR,
                                                     EffectNumber.LITTLE_PLANET,
                                                     EffectNumber.TILT_SHIFT,
                                                     EffectNumber.XMAS,
                                                     EffectNumber.PENCIL,
                                                     EffectNumber.ORTON,
                                                     EffectNumber.AUTOOPT,
                                                     EffectNumber.MIRROR,
                                                     EffectNumber.RB_SWITCH,
                                                     EffectNumber.THERMAL,
                                                     EffectNumber.POSTERIZE,
                                                     EffectNumber.QUAD_SCREEN,
                                                     EffectNumber.NEGATIVE,
                                                     EffectNumber.TRESHOLD,
                                                     EffectNumber.SEPIA,
                                                     EffectNumber.GRAYSCALE,
                                                     EffectNumber.GRADIENT_BLUE_RED,
                                                     EffectNumber.GAMMA,
                                                     EffectNumber.CONTRAST,
                                                     EffectNumber.ROTATE,
                                                     VideoEffectType.VIMAPP_SIZE_POS,
                                                     EffectNumber.SATURATION,
                                                     EffectNumber.COLORTEMPERATURE,
                                                     EffectNumber.FLIP,
                                                     EffectNumber.OPTIMIZATIONS };

  /**
   * Get for the given Effect Model the default parameter
   * 
   * @param effect the EffectModel to work on
   * @return default parameter for this effect
   */
  public static IEffectParameterDescription<?> getDefaultParameter(IEffect effect)
  {
    // ret stays null when the effect or its ID is null, or when no branch below matches the type.
    IEffectParameterDescription<?> ret = null;
    // Only the effect and its ID are checked here; desc is not, so a matched branch with a null
    // description throws NullPointerException.
    if (effect != null && effect.getID() != null)
    {
      IEffectType enm = effect.getID();
      IEffectDescription desc = effect.getEffectDescription();
      // The chain compares with equals, and the first match wins. Each branch reads one named
      // parameter from the effect's own description; for example, a SEPIA effect yields its
      // SEPIA_PARAMETER_GAMMA description.
      if (enm.equals(EffectNumber.NEGATIVE))
      {
        ret = desc.getEffectParameter(NegativeEffect.NEGATIVE_PARAMETER_COLOR_MIX);
      }
      else if (enm.equals(EffectNumber.PENCIL))
      {
        ret = desc.getEffectParameter(PencilEffect.PENCIL_PARAMETER_STYLE);
      }
      else if (enm.equals(EffectNumber.RB_SWITCH))
      {
        ret = desc.getEffectParameter(ImBlueEffect.IM_BLUE_PARAMETER_STRENGTH);
      }
      else if (enm.equals(EffectNumber.SEPIA))
      {
        ret = desc.getEffectParameter(SepiaEffect.SEPIA_PARAMETER_GAMMA);
      }
      else if (enm.equals(EffectNumber.THERMAL))
      {
        ret = desc.getEffectParameter(ThermalEffect.THERMAL_PARAMETER_COLOR_OFFSET);
      }
      else if (enm.equals(EffectNumber.GRAYSCALE))
      {
        ret = desc.getEffectParameter(GrayScaleEffect.GRAYSCALE_PARAMETER_COLOR_MIX);
      }
      else if (enm.equals(EffectNumber.ORTON))
      {
        ret = desc.getEffectParameter(OrtonEffect.ORTON_PARAMETER_COLOR_MIX);
      }
      else if (enm.equals(EffectNumber.POSTERIZE))
      {
        ret = desc.getEffectParameter(PosterizeEffect.POSTERIZE_PARAMETER_COLOR_COUNT);
      }
      else if (enm.equals(EffectNumber.LOMO))
      {
        ret = desc.getEffectParameter(LomoEffect.LOMO_PARAMETER_COLOR_MIX);
      }
      else if (enm.equals(EffectNumber.AUTOOPT))
      {
        ret = desc.getEffectParameter(AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_GAMMA_STRENGTH);
      }
      else if (enm.equals(EffectNumber.GRADIENT_BLUE_RED))
      {
        ret = desc.getEffectParameter(GradientRGBEffect.GRADIENT_R_G_B_PARAMETER_COLOR_MIX);
      }
      else if (enm.equals(EffectNumber.KALEIDOSCOPE))
      {
        ret = desc.getEffectParameter(KaleidoscopeEffect.KALEIDOSCOPE_PARAMETER_PIECES);
      }
      else if (enm.equals(EffectNumber.QUAD_SCREEN))
      {
        ret = desc.getEffectParameter(PopArtEffect.POP_ART_PARAMETER_COLOR_MIX);
      }
      else if (enm.equals(EffectNumber.TRESHOLD))
      {
        ret = desc.getEffectParameter(TresholdEffect.TRESHOLD_PARAMETER_COLOR_MIX);
      }
      else if (enm.equals(EffectNumber.XMAS))
      {
        ret = desc.getEffectParameter(ColorSplashEffect.COLOR_SPLASH_PARAMETER_COLOR_OFFSET);
      }
      else if (enm.equals(EffectNumber.MIRROR))
      {
        ret = desc.getEffectParameter(MirrorEffect.MIRROR_PARAMETER_TYPE);
      }
      else if (enm.equals(EffectNumber.LITTLE_PLANET))
      {
        ret = desc.getEffectParameter(LittlePlanetEffect.LITTLE_PLANET_PARAMETER_KOEFF);
      }
      else if (enm.equals(EffectNumber.TILT_SHIFT))
      {
        ret = desc.getEffectParameter(TiltShiftEffect.TILT_SHIFT_PARAMETER_EFFECT_OFFSET);
      }
      else if (enm.equals(EffectNumber.HDR))
      {
        ret = desc.getEffectParameter(HDREffect.HDR_PARAMETER_EFFECT_STRENGTH);
      }
      else if (enm.equals(EffectNumber.GAMMA))
      {
        ret = desc.getEffectParameter(GammaEffect.GAMMA_PARAMETER_STRENGTH);
      }
      else if (enm.equals(EffectNumber.COLORTEMPERATURE))
      {
        ret = desc.getEffectParameter(ColorTempEffect.COLOR_TEMP_PARAMETER_STRENGTH);
      }
      else if (enm.equals(EffectNumber.CONTRAST))
      {
        ret = desc.getEffectParameter(ContrastEffect.CONTRAST_PARAMETER_STRENGTH);
      }
      else if (enm.equals(EffectNumber.SATURATION))
      {
        ret = desc.getEffectParameter(SaturationEffect.SATURATION_PARAMETER_STRENGTH);
      }
      else if (enm.equals(EffectNumber.ROTATE))
      {
        ret = desc.getEffectParameter(RotateEffect.ROTATE_PARAMETER_ANGLE);
      }
      else if (enm.equals(EffectNumber.FLIP))
      {
        ret = desc.getEffectParameter(FlipEffect.FLIP_PARAMETER_VALUE);
      }
      else if (enm.equals(VideoEffectType.VIMAPP_SIZE_POS)) {
        // VIMAPP_SIZE_POS is a VideoEffectType, not an EffectNumber, but the equals chain works on
        // any IEffectType, so it is matched here too.
        ret = desc.getEffectParameter(SizePosEffect.PREPROCESS_ROTATION);
      }
      else if (enm.equals(EffectNumber.OPTIMIZATIONS))
      {
        // OPTIMIZATIONS carries several parameters, so this throws an unchecked exception instead
        // of returning one. Callers holding such a model must call getOptimizationsParameter with
        // the original type.
        throw new RuntimeException("Optimizations does not have one" +
                " default parameter... call getOptimizationsParameter() instead!");
      }
      else if (enm.equals(AudioEffectType.VOLUME_LEVEL))
      {
        // Audio effect types go through the same lookup; only VOLUME_LEVEL is recognised.
        ret = desc.getEffectParameter(VolumeEffect.AUDIO_VOLUME_LEVEL);
      }
      else
      {
        // Unmatched types log an error and fall through to return null, so callers must handle a
        // null result.
        Debug.e(TAG, "Coult not match Effect to EffectNumber." + enm.getName());
      }
    }
    return ret;
  }

  /**
   * Get the Optimizations-Parameter from the given EffectModel and return this parameter.
   * 
   * @param fx the EffectModel which contains the needed parameter
   * @param fxNr the effectnumber to work with
   * @return the right Optimizations-parameter as special case of IEffectParameterDescription
   */
  public static IEffectParameterDescription<?> getOptimizationsParameter(IEffect fx, IEffectType fxNr)
  {
    // The parameter is chosen by fxNr, the original type, not by fx's own ID, and is read from
    // fx's description. For example, fxNr ROTATE reads OPTIMIZATIONS_ROTATE_ANGLE. VIMAPP_SIZE_POS
    // reads the same PREPROCESS_ROTATION key that getDefaultParameter uses for it. Any other type
    // yields null. A null fxNr throws NullPointerException.
    return fxNr.equals(EffectNumber.GAMMA) ? fx.getEffectDescription().getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_GAMMA_STRENGTH)
          : fxNr.equals(EffectNumber.CONTRAST) ? fx.getEffectDescription().getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_CONTRAST_STRENGTH)
                : fxNr.equals(EffectNumber.SATURATION) ? fx.getEffectDescription().getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_SATURATION_STRENGTH)
                      : fxNr.equals(EffectNumber.COLORTEMPERATURE) ? fx.getEffectDescription().getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_COLORTEMP_STRENGTH)
                            : fxNr.equals(EffectNumber.ROTATE) ? fx.getEffectDescription().getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_ROTATE_ANGLE)
                                  : fxNr.equals(EffectNumber.FLIP) ? fx.getEffectDescription().getEffectParameter(OptimizationsEffect.OPTIMIZATIONS_FLIP_VALUE)
                                        : fxNr.equals(VideoEffectType.VIMAPP_SIZE_POS) ?
                                              fx.getEffectDescription().getEffectParameter(SizePosEffect.PREPROCESS_ROTATION)
                                              : null;
  }

  /**
   * Checks if the given Effectnumber is a manipulation
   * 
   * @param num the Effectnumber to check
   * @return true if yes, false if not
   */
  public static boolean isManipulation(IEffectType num)
  {
    // Starts true; only the case labels listed below keep it true, and every other path sets it to
    // false.
    boolean ret = true;
    if (num instanceof EffectNumber) {
      // Exactly six EffectNumber values count as manipulations. They are the same six EffectNumber
      // types that getOptimizationsParameter maps to an OPTIMIZATIONS parameter.
      switch ((EffectNumber) num) {
        case COLORTEMPERATURE:
        case GAMMA:
        case SATURATION:
        case FLIP:
        case CONTRAST:
        case ROTATE:
          break;
        default:
          ret = false;
          break;
      }
    } else if (num instanceof VideoEffectType) {
      // VIMAPP_SIZE_POS is the only VideoEffectType treated as a manipulation.
      switch ((VideoEffectType) num) {
        case VIMAPP_SIZE_POS:
          break;
        default: ret = false;
      }
    } else { // no valid type
      // Other IEffectType implementations, such as AudioEffectType, give false, and so does null,
      // because instanceof is false for null.
      ret = false;
    }
    return ret;
  }

  /**
   * Same result as isManipulation except that ROTATE becomes false, so five EffectNumber types
   * plus VIMAPP_SIZE_POS return true.
   */
  public static boolean isVisibleManipulation(IEffectType num) {
    boolean ret = isManipulation(num);
    if (num instanceof EffectNumber) {
      // An identity comparison is enough here because EffectNumber values are enum constants.
      if ((EffectNumber) num == EffectNumber.ROTATE) {
        ret = false;
      }
    } else if (num instanceof VideoEffectType) {

    }
    // else nothing to do, isManipulation returns false in this case
    return ret;
  }

  /**
   * get the corresponding Optimization-EffectModel to the given Effect-Model
   * 
   * @param originalEffectType the original effect type
   * @return the right optimized Effect to the given original Effect
   */
  public static IEffect createOptimizationEffectModel(final IEffectType originalEffectType)
  {
    // Stays null if any of the caught exceptions occurs, so callers must check the result.
    IEffect effect = null;
    try {
      // For any EffectNumber this is OPTIMIZATIONS, so GAMMA and ROTATE, for instance, both
      // produce a new OPTIMIZATIONS model. Other types create a model of their own type.
      IEffectType effectType = getOptimizationEffectType(originalEffectType);
      effect = effectType.createEffectModel();
    } catch (InstantiationException e) {
      Debug.w(TAG, e);
    } catch (IllegalAccessException e) {
      Debug.w(TAG, e);
    } catch (NullPointerException e) {
      Debug.w(TAG, e);
    }
    return effect;
  }

  public static IEffectType getOptimizationEffectType(final IEffectType originalEffectType) {
    // Non-EffectNumber types such as VIMAPP_SIZE_POS, and null, are returned unchanged.
    IEffectType result = originalEffectType;
    if (originalEffectType instanceof EffectNumber) {
      result = EffectNumber.OPTIMIZATIONS;
    }
    return result;
  }

  /**
   * check if the fiven effectnumber represents an realy effect, not some
   * manipulation or else
   * 
   * @param effectNumber the number to check
   * @return true if yes, false if not
   */
  public static boolean isEffect(IEffectType effectNumber)
  {
    // Non-EffectNumber types and null always give false.
    boolean ret = false;
    if (effectNumber instanceof EffectNumber)
    {
      // These 19 values are exactly USED_SHADERS minus the seven manipulation types and
      // OPTIMIZATIONS, so no type is both an effect here and a manipulation in isManipulation.
      switch ((EffectNumber)effectNumber)
      {
        case LOMO:
        case AUTOOPT:
        case GRADIENT_BLUE_RED:
        case GRAYSCALE:
        case HDR:
        case KALEIDOSCOPE:
        case LITTLE_PLANET:
        case MIRROR:
        case NEGATIVE:
        case ORTON:
        case PENCIL:
        case POSTERIZE:
        case QUAD_SCREEN:
        case RB_SWITCH:
        case SEPIA:
        case THERMAL:
        case TILT_SHIFT:
        case TRESHOLD:
        case XMAS:
          ret = true;
          break;
        default:
          // nothing to do
      }
    }
    return ret;
  }

  /**
   * returns true, if this Effect is NOT inactive.
   * 
   * @param en
   * @return whether an Effect is used or not
   */
  public static boolean isUsedShader(IEffectType en)
  {
    // Linear scan of USED_SHADERS with equals. It is true for the 27 listed types and false for
    // others, such as VOLUME_LEVEL, and for null.
    boolean ret = false;
    for (IEffectType nr : USED_SHADERS)
    {
      if (nr.equals(en))
      {
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * holds the behaviour to get the effectmodel of an playlistentry
   * 
   * @param ple the IPlaylistEntry to handle
   * @param nr the EffectNumber to get
   * @return the Effect (Model) from the EffectUser, or null if there is none
   */
  public static IEffect getEffectFromPLE(IPlaylistEntry ple, IEffectType nr)
  {
    // Entries that do not implement IEffectUser, and a null entry, give null without any lookup.
    if (ple instanceof IEffectUser)
    {
      for (int i = 0; i < ((IEffectUser) ple).getEffectListSize(); i++)
      {
        IEffect effect = ((IEffectUser) ple).getEffect(i);
        IEffectType ids = effect.getID();
        // Compares by identity and returns the first match in list order, so later effects with
        // the same type are not reached.
        if (ids == nr)
        {
          return effect;
        }
      }
    }
    return null;
  }

  /**
   * Gives the same answer as getEffectFromPLE(ple, nr) != null: the same identity scan, stopping
   * at the first match.
   */
  public static boolean containsPLEEffect(IPlaylistEntry ple, IEffectType nr)
  {
    boolean ret = false;
    if (ple instanceof IEffectUser)
    {
      for (int i = 0; i < ((IEffectUser) ple).getEffectListSize(); i++)
      {
        IEffect effect = ((IEffectUser) ple).getEffect(i);
        IEffectType ids = effect.getID();
        if (ids == nr)
        {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }

  /**
   * get matching integer value relative to the seekBarinterval to a given value of an effect parameter
   * 
   * @param value the value to convert
   * @param fxParam the parameter giving range and step count
   * @return the matching integer value between 0 and the step count
   */
  public static int convertToSeekBarValue(Number value, IEffectParameterDescription<? super Number> fxParam) {
    // Scales the value's position within [min, max] by the step count and rounds. Example: range
    // 0..2, 100 steps, value 0.5 gives 0.25 * 100 = 25. The result is not clamped, so out-of-range
    // values fall below 0 or above the step count. When min equals max the float division gives
    // NaN or infinity, which Math.round turns into 0 or an int extreme.
    return Math.round(((value.floatValue() - ((Number) fxParam.getRangeMin()).floatValue()) / (((Number) fxParam.getRangeMax()).floatValue() - ((Number) fxParam.getRangeMin()).floatValue())) * fxParam.getStepCount());
  }

  /**
   * Same mapping as convertToSeekBarValue, applied to the default value. Example: range -1..1,
   * default 0, 20 steps gives 0.5 * 20 = 10.
   */
  public static int getDefaultSeekBarValue(IEffectParameterDescription<? super Number> fxParam) {
    final float defValue = ((Number) fxParam.getDefaultValue()).floatValue();
    final float minValue = ((Number) fxParam.getRangeMin()).floatValue();
    final float maxValue = ((Number) fxParam.getRangeMax()).floatValue();
    return Math.round(((defValue - minValue) / (maxValue - minValue)) * fxParam.getStepCount());
  }

  /**
   * Same mapping again, applied to the parameter's current value, so a seek bar set from this
   * matches convertToSeekBarValue(current, fxParam).
   */
  public static int getCurrentSeekBarValue(IEffectParameterDescription<? super Number> fxParam) {
    final float curValue = ((Number) fxParam.getCurrentValue()).floatValue();
    final float minValue = ((Number) fxParam.getRangeMin()).floatValue();
    final float maxValue = ((Number) fxParam.getRangeMax()).floatValue();
    return Math.round(((curValue - minValue) / (maxValue - minValue)) * fxParam.getStepCount());
  }

  public static int getEffectImageId(final Context c, final IEffectType effectType) {
    // Delegates with active false, so the plain "_IMAGE" variant is looked up.
    return getEffectImageId(c, effectType, false);
  }

  public static int getEffectImageId(final Context c, final IEffectType effectType, final boolean active) {
    String str;
    if (effectType == null) {
      // A null type maps to the delete icon's resource name instead of throwing.
      str = "icon_delete_IMAGE";
    } else {
      // Slashes become underscores and the name is lowercased with Locale.US, so the key does not
      // depend on the device language. The suffix is appended after lowercasing and keeps its
      // capitals; for example, a stored name "Foo/Bar" gives "foo_bar_IMAGE_ACTIVE".
      str = EffectDescriptionStorage.getEffectName(effectType).replace("/", "_").toLowerCase(Locale.US) + (active ? "_IMAGE_ACTIVE" : "_IMAGE");
    }
    // The key is resolved against the fields of EffectGUIConstants, not against R directly.
    return PackageUtilities.getResourceId(str, EffectGUIConstants.class);
  }

  public static int getTransitionImageId(final Context c, final VideoTransition videoTransition) {
    String str;
    if (videoTransition == null) {
      str = "icon_delete_IMAGE";
    } else {
      // The name comes from MixEffectStorage, using the ID of the model that the transition
      // returns from get(c), and gets the same slash and case handling.
      str = MixEffectStorage.getEffectName(videoTransition.get(c).getID()).replace("/", "_").toLowerCase(Locale.US) + "_IMAGE";
    }
    return PackageUtilities.getResourceId(str, EffectGUIConstants.class);
  }

  public static String getEffectName(final Context c, final IEffectType effectType) {
    final String ret;
    if (effectType == null) {
      ret = "unknown effect";
    } else {
      // Builds the same key as getEffectImageId but with a "_NAME" suffix, looked up in R.string.
      String name = EffectDescriptionStorage.getEffectName(effectType).replace("/", "_").toLowerCase(Locale.US)+"_NAME";
      final int resId = StringUtilities.getStringResourceId(name, R.string.class);
      // Zero means no matching string resource; returning fallback text avoids passing 0 to
      // getString, which would throw Resources.NotFoundException.
      if (resId == 0) {
        ret = "unknown effect";
      } else {
        ret = c.getString(resId);
      }
    }
    return ret;
  }

  public static String getTransitionName(final Context c, final VideoTransition videoTransition) {
    final String ret;
    if (videoTransition == null) {
      ret = "unknown transition";
    } else {
      // Unlike the image lookup, this key comes from the transition's own getName under a fixed
      // "android_transitions_video_" prefix, not from MixEffectStorage.
      String name = "android_transitions_video_"+videoTransition.getName().replace("/", "_").toLowerCase(Locale.US) + "_NAME";
      final int resId = StringUtilities.getStringResourceId(name,R.string.class);
      ret = c.getString(resId);
    }
    return ret;
  }
}
