/*
 * Translates between effect types and the path-like names the native engine uses, and pushes
 * effect parameter descriptions to native code. getEffectName builds every name. The lookup and
 * listing methods walk EffectNumber, then AudioEffectType, then VideoEffectType in that fixed
 * order, so a name found in an earlier group wins and the arrays from getAllEffects and
 * getEffectDescriptionNames line up index by index. transferTranscriptionParamsToNative finds an
 * effect by name among freshly created models, adds each of its parameters to a native descriptor,
 * then marks the descriptor complete. Every method is static, and only constants are shared.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.effects.audio.AudioEffectType;
import com.dravalor.android.moviedroid.vimapp.effects.video.VideoEffectType;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.ParameterType;

import java.util.Locale;

public class EffectDescriptionStorage {
  /**
   * Prefix for effect names that start with vimapp_; all other effects get ANDROID_EFFECT_PATH,
   * see getEffectName.
   */
  private static final String VIMAPP_EFFECT_PATH         = "effects/";
  private static final String ANDROID_EFFECT_PATH        = "android/effects/";
  private static final String TAG                        = EffectDescriptionStorage.class.getSimpleName();

  /**
   * Resolves the type to its generated name and hands that string to native code, returning the
   * native int result unchanged.
   */
  public static int getNativeEffectDesc(IEffectType effectNumber) {
    String effectName = getEffectName(effectNumber);
    return nativeGetEffectDesc(effectName);
  }

  /**
   * Matches each generated name case-insensitively, so input case does not matter even though
   * vimapp names carry capitals. If createEffectModel throws for a match, the trace is printed and
   * the search goes on through the remaining entries and groups. Both native addresses are passed
   * to the EffectAdapter untouched.
   */
  public static IEffect getEffectFromNativeString(String effectName, int nativeEffectAdress, int nativeCurrentAdress) {
    int count, i;
    // first check the predefined effects
    EffectNumber numbers[] = EffectNumber.values();
    count = numbers.length;
    for (i = 0; i < count; i++) {
      String currentEffectName = getEffectName(numbers[i]);
      if (currentEffectName.equalsIgnoreCase(effectName)) {
        try {
          return new EffectAdapter(numbers[i].createEffectModel(), nativeEffectAdress, nativeCurrentAdress);
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
    // if the above haven't found something, we will check the vimapp effects
    EffectAdapter returnAdapter = null;

    AudioEffectType audioEffects[] = AudioEffectType.values();
    count = audioEffects.length;
    for (i = 0; i < count; i++) {
      String currentEffectName = getEffectName(audioEffects[i]);
      if (currentEffectName.equalsIgnoreCase(effectName)) {
        try {
          return new EffectAdapter(audioEffects[i].createEffectModel(), nativeEffectAdress, nativeCurrentAdress);
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }

    VideoEffectType videoEffects[] = VideoEffectType.values();
    count = videoEffects.length;
    for (i = 0; i < count; i++) {
      String currentEffectName = getEffectName(videoEffects[i]);
      if (currentEffectName.equalsIgnoreCase(effectName)) {
        try {
          return new EffectAdapter(videoEffects[i].createEffectModel(), nativeEffectAdress, nativeCurrentAdress);
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }

    // Reached only when no group produced an adapter, either because nothing matched or because
    // every matching creation failed; returnAdapter still holds null here.
    return returnAdapter;
  }

  public static IEffect[] getAllEffects() {
    // Sized for all three groups. k runs across the three loops and advances even when creation
    // fails, leaving a null slot so index k still matches getEffectDescriptionNames. Example: with
    // 3 EffectNumber values and 2 audio types, the audio models sit at indices 3 and 4 and the
    // first video model at 5.
    IEffect[] result = new IEffect[EffectNumber.values().length + AudioEffectType.values().length + VideoEffectType.values().length];
    int count = EffectNumber.values().length;
    int i, k = 0;
    IEffect currentEffect = null;
    for (i = 0; i < count; i++, k++) {
      try {
        currentEffect = EffectNumber.values()[i].createEffectModel();
        result[k] = currentEffect;
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    count = AudioEffectType.values().length;
    for (i = 0; i < count; i++, k++) {
      currentEffect = null;
      try {
        currentEffect = AudioEffectType.values()[i].createEffectModel();
        result[k] = currentEffect;
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    count = VideoEffectType.values().length;
    for (i = 0; i < count; i++, k++) {
      currentEffect = null;
      try {
        currentEffect = VideoEffectType.values()[i].createEffectModel();
        result[k] = currentEffect;
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  public static String[] getEffectDescriptionNames() {
    // Uses the same group order and offsets as getAllEffects, so result[k] names the model at
    // getAllEffects()[k]; nothing is instantiated here, so no slot is null.
    String[] result = new String[EffectNumber.values().length + AudioEffectType.values().length + VideoEffectType.values().length];
    int count = EffectNumber.values().length;
    int i, k = 0;
    for (i = 0; i < count; i++, k++) {
      result[k] = getEffectName(EffectNumber.values()[i]);
    }
    count = AudioEffectType.values().length;
    for (i = 0; i < count; i++, k++) {
      result[k] = getEffectName(AudioEffectType.values()[i]);
    }
    count = VideoEffectType.values().length;
    for (i = 0; i < count; i++, k++) {
      result[k] = getEffectName(VideoEffectType.values()[i]);
    }
    return result;
  }

  /**
   * A zero descriptor returns at once, without the completion call. Otherwise every effect model
   * is created, and the first non-null one whose generated name equals name exactly
   * (case-sensitive, unlike the lookups above) has its parameters added. The descriptor is marked
   * complete even when no effect matched or the match had no description.
   */
  private static void transferTranscriptionParamsToNative(int nEffectDesc, String name) {
    if (0 == nEffectDesc) {
      return;
    }

    IEffect effects[] = getAllEffects();
    for (IEffect currentEffect : effects) {
      // The null check covers slots that getAllEffects left empty when a model could not be
      // created.
      if (null != currentEffect && name.equals(getEffectName(currentEffect.getID()))) {
        IEffectDescription descr = currentEffect.getEffectDescription();
        if (descr != null) {
          for (ParameterType<?> currentParameter : descr.getParameters()) {

            // Dispatch is on the exact boxed Class, so each parameter is cast to the matching
            // generic type and sent to the native add call of the same primitive width; any other
            // type throws, and then the completion call never runs.
            if (currentParameter.getType() == Double.class) {
              @SuppressWarnings("unchecked")
              IEffectParameterDescription<Double> castedParameter = (IEffectParameterDescription<Double>) descr
                  .getEffectParameter(currentParameter);
              nativeAddParameterDouble(nEffectDesc, castedParameter.getID().getID(), castedParameter.getRangeMin(),
                  castedParameter.getRangeMax(), castedParameter.getDefaultValue(), castedParameter.getNeutralValue(),
                  castedParameter.getCurrentValue(), castedParameter.getName());
              Debug.v(name, "paramterid: " + castedParameter.getID().getID());
            } else if (currentParameter.getType() == Float.class) {
              @SuppressWarnings("unchecked")
              IEffectParameterDescription<Float> castedParameter = (IEffectParameterDescription<Float>) descr
                  .getEffectParameter(currentParameter);
              nativeAddParameterFloat(nEffectDesc, castedParameter.getID().getID(), castedParameter.getRangeMin(),
                  castedParameter.getRangeMax(), castedParameter.getDefaultValue(), castedParameter.getNeutralValue(),
                  castedParameter.getCurrentValue(), castedParameter.getName());
            } else if (currentParameter.getType() == Integer.class) {
              @SuppressWarnings("unchecked")
              IEffectParameterDescription<Integer> castedParameter = (IEffectParameterDescription<Integer>) descr
                  .getEffectParameter(currentParameter);
              nativeAddParameterInt(nEffectDesc, castedParameter.getID().getID(), castedParameter.getRangeMin(),
                  castedParameter.getRangeMax(), castedParameter.getDefaultValue(), castedParameter.getNeutralValue(),
                  castedParameter.getCurrentValue(), castedParameter.getName());
              Debug.v(name, "paramterid: " + castedParameter.getID().getID());
            } else if (currentParameter.getType() == Long.class) {
              @SuppressWarnings("unchecked")
              IEffectParameterDescription<Long> castedParameter = (IEffectParameterDescription<Long>) descr
                  .getEffectParameter(currentParameter);
              nativeAddParameterLong(nEffectDesc, castedParameter.getID().getID(), castedParameter.getRangeMin(),
                  castedParameter.getRangeMax(), castedParameter.getDefaultValue(), castedParameter.getNeutralValue(),
                  castedParameter.getCurrentValue(), castedParameter.getName());
              Debug.v(name, "paramterid: " + castedParameter.getID().getID());
            } else
              throw new RuntimeException("paramter type not supported");

          }
        }
        // Stops after the first name match, so later duplicates are not visited.
        break;
      }
    }
    nativeEffectDescriptionComplete(nEffectDesc);
    return;
  }

  private static native int nativeGetEffectDesc(String effectName);

  /**
   * Each add call takes the descriptor handle as pthis, plus the parameter id, range, default,
   * neutral and current values and the display name; the caller ignores the boolean result.
   */
  private static native boolean nativeAddParameterFloat(int pthis, int paramID, float rangeMin, float rangeMax, float defaultValue,
      float neutralValue, float currentValue, String name);

  private static native boolean nativeAddParameterDouble(int pthis, int paramID, double rangeMin, double rangeMax, double defaultValue,
      double neutralValue, double currentValue, String name);

  private static native boolean nativeAddParameterInt(int pthis, int paramID, int rangeMin, int rangeMax, int defaultValue, int neutralValue,
      int currentValue, String name);

  private static native boolean nativeAddParameterLong(int pthis, int paramID, long rangeMin, long rangeMax, long defaultValue, long neutralValue,
      long currentValue, String name);

  private static native void nativeEffectDescriptionComplete(int pthis);

  /**
   * Lowercases the effect and type names. For names starting with vimapp_, it strips that marker,
   * rewrites the rest to CamelCase and switches to the effects/ prefix. Example: name
   * VIMAPP_SOFT_GLOW with type name Video gives effects/video/SoftGlow, while SEPIA gives
   * android/effects/video/sepia. Only the vimapp form keeps capitals, so
   * transferTranscriptionParamsToNative needs them exact.
   */
  public static String getEffectName(IEffectType effect) {
    String effectName = effect.getName().toLowerCase(Locale.US);
    String prefix = ANDROID_EFFECT_PATH.toLowerCase(Locale.US);
    if (effectName.startsWith("vimapp_")) {
      prefix = VIMAPP_EFFECT_PATH.toLowerCase(Locale.US);
      effectName = effectName.substring("vimapp_".length()).toLowerCase(Locale.US);
      effectName = buildVimappCompatibleEffectName(effectName);
    }
    
    return prefix + effect.getTypeName().toLowerCase(Locale.US) + "/" + effectName;
  }

  // converts snake_case into CamelCase, e.g. "my_effect" -> "MyEffect"
  private static String buildVimappCompatibleEffectName(String effectName) {
    // Walks one character at a time. curr still holds the previous character when toUpper is
    // decided, so the first character and each one after an underscore are uppercased, and
    // underscores are dropped. Example: soft_glow gives SoftGlow, and a__b gives AB because the
    // second underscore is uppercased and then dropped. An empty string yields an empty result.
    StringBuilder result = new StringBuilder(effectName.length());
    String curr = "";
    for (int value = 0; value < effectName.length(); value++) {
      boolean toUpper = false;
      if (value == 0 || curr.equals("_"))
        toUpper = true;
      curr = effectName.substring(value, value + 1);
      if (toUpper)
        curr = curr.toUpperCase(Locale.US);
      if (!curr.equals("_"))
        result.append(curr);
    }
    return result.toString();
  }
}
