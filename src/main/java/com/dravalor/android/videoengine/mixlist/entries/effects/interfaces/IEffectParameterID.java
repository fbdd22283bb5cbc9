/*
 * Declares a parameter identifier as an integer ID with a name.
 */
package com.dravalor.android.videoengine.mixlist.entries.effects.interfaces;

public interface IEffectParameterID {
    int getID();

    String getName();
}
