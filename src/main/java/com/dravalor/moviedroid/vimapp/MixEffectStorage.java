/*
 * Names transitions as lowercase paths under android/transitions/, lists all the names, and
 * resolves a name back to a transition object. Video transitions come before audio ones in both
 * the listing and the lookup. getVideoTransitionFromID maps an ordinal back to its
 * VideoTransition.
 */
package com.dravalor.moviedroid.vimapp;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dravalor.android.audio.transition.AudioTransitionType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.ITransitionType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition;

public class MixEffectStorage {

  private static final String ANDROID_TRANSITIONS_PATH = "android/transitions/";
  private static final String TAG                      = MixEffectStorage.class.getSimpleName();

  public static String[] getMixEffectNames() {
    // Video names fill the first indices; audio names follow from index
    // VideoTransition.values().length onward.
    String[] result = new String[VideoTransition.values().length + AudioTransitionType.values().length];
    int count = VideoTransition.values().length;
    int i, k = 0;
    for (i = 0; i < count; i++, k++) {
      result[k] = getEffectName(VideoTransition.values()[i]);
    }
    count = AudioTransitionType.values().length;
    for (i = 0; i < count; i++, k++) {
      result[k] = getEffectName(AudioTransitionType.values()[i]);
    }
    return result;
  }

  @SuppressLint("DefaultLocale")
  public static String getEffectName(ITransitionType transition) {
    String result = ANDROID_TRANSITIONS_PATH + transition.getTypeName() + "/" + transition.getName();
    return result.toLowerCase();
  }

  /**
   * Compares ignoring case, so a name matching both groups resolves to the video transition,
   * wrapped in VideoTransitionAdapter together with the native address. Audio transitions come
   * back from get(context) unwrapped, and the address is not used for them. Returns null when
   * nothing matches.
   */
  public static ITransition getEffectFromNativeString(String effectName, Context context, int nativeEffectAdress) {
    int count = VideoTransition.values().length;
    {
      int i;
      for (i = 0; i < count; i++) {
        String currentEffectName = getEffectName(VideoTransition.values()[i]);
        if (currentEffectName.compareToIgnoreCase(effectName) == 0) {
          return new VideoTransitionAdapter((IVideoTransition) VideoTransition.values()[i].get(context), nativeEffectAdress);
        }
      }
    }
    {
      count = AudioTransitionType.values().length;
      for (int i = 0; i < count; i++) {
        String currentEffectName = getEffectName(AudioTransitionType.values()[i]);
        if (currentEffectName.compareToIgnoreCase(effectName) == 0) {
          return AudioTransitionType.values()[i].get(context);
        }
      }
    }
    return null;
  }

  /**
   * Linear search by ordinal, so the id is the enum's position; a negative or too-large id returns
   * null.
   */
  public static VideoTransition getVideoTransitionFromID(int uniqueID) {
    int count = VideoTransition.values().length;
    for (int i = 0; i < count; i++) {
      if (VideoTransition.values()[i].ordinal() == uniqueID) {
        return VideoTransition.values()[i];
      }
    }
    return null;
  }
}
