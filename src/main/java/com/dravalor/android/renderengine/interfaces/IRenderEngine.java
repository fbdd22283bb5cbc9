/*
 * Declares a disposable engine with a create step and a render call returning a sample per mix
 * list entry.
 */
package com.dravalor.android.renderengine.interfaces;

import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;

public interface IRenderEngine extends IDisposable
{
    void create();

    IMXSample render(IMixListEntry entry);
}
