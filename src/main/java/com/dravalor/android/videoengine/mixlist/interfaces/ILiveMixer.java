package com.dravalor.android.videoengine.mixlist.interfaces;

import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;

/**
 * A mixer that applies a single effect to every mixed item and returns the IEffect it sets.
 */
public interface ILiveMixer extends IMixer{
  
  /**
   * Sets the effect with the given id for all mixed items.
   * @param id ID of the effect to be set.
   */
  IEffect setEffect(EffectNumber id);

}
