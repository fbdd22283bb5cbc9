/*
 * A mix calculator for one major type whose hooks before and after sample retrieval do nothing,
 * leaving all work to AbstractMixCalculator.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;

public class PreloadMixCalculator extends AbstractMixCalculator {

    public PreloadMixCalculator(ProjectAdapter.MajorType majorType) {
        super(majorType);
    }

    @Override
    protected void onBeginGetSample(IMixListEntry rootEntry, ProjectAdapter.MajorType majorType) {
    }

    @Override
    protected void onEndGetSample(IMixListEntry rootEntry, ProjectAdapter.MajorType majorType) {
    }
}
