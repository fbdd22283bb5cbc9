package com.dravalor.android.videoengine.mixlist.interfaces;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;

/**
 * Effects are held as an ordered list addressed by index. getUniqueID tells users apart, while the
 * index methods cover only effects within one user.
 */
public interface IEffectUser {
  
  /**
   * Adds the given effect to this entry.
   * @param effect Effect to be appended.
   */
  void addEffect(IEffect effect);
  
  /**
   * Removes the Effect at the given index. Does nothing if there isn't such an effect.
   * @param index Index of the effect to remove.
   */
  void removeEffect(int index);
  
  /**
   * Gets the effect at the given index. If there isn't any effect present, null is returned.
   * @param index Index of the effect to get.
   * @return The Effect, null if there's no effect on that index.
   */
  IEffect getEffect(int index);
  
  /**
   * Return the count of all Effects in this Entry.
   * @return Count of all effects.
   */
  int getEffectListSize();
  
  /**
   * Clears all Effects.
   */
  void clearEffects();
  
  /**
   * Returns a unique ID for this EffectUser.
   * @return Unique ID.
   */
  String getUniqueID();

}
