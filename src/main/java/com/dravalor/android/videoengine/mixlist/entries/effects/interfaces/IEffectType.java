/*
 * Declares an effect type by integer ID and names, and creates its effect model.
 */
package com.dravalor.android.videoengine.mixlist.entries.effects.interfaces;

public interface IEffectType {
    int getID();

    String getName();

    String getTypeName();

    IEffect createEffectModel() throws InstantiationException, IllegalAccessException;
}
