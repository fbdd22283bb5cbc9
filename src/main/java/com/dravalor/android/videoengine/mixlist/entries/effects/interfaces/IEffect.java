/*
 * Declares an effect model identified by its type, with a bypass flag and a description whose
 * parameter changes are committed.
 */
package com.dravalor.android.videoengine.mixlist.entries.effects.interfaces;

public interface IEffect {
    IEffectType getID();

    boolean bypass();

    boolean setBypass(boolean bypass);

    IEffectDescription getEffectDescription();

    <T> void commitParameter(IEffectParameterDescription<T> parameter);

    void commitChanges(IEffectDescription description);
}
