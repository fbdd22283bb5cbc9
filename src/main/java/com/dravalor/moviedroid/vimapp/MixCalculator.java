/*
 * Connects the begin and end sample hooks of AbstractMixCalculator to native code, passing the
 * entry's native resource handle and the major type's ordinal.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;

public class MixCalculator extends AbstractMixCalculator {

  private native void nativeBeginGetSample(int audioEntryAdress, int majorType);

  private native void nativeEndGetSample(int audioEntryAdress, int majorType);

  public MixCalculator(ProjectAdapter.MajorType majorType) {
    super(majorType);
  }

  @Override
  protected void onEndGetSample(IMixListEntry entry, ProjectAdapter.MajorType majorType) {
    if (entry instanceof INativeRessource) {
      int nativeEntryAdress = ((INativeRessource) entry).getNativeRessource();
      // Entries that are not native resources, or whose handle is 0, are skipped. Native code
      // receives the ordinal, so reordering the MajorType constants changes the values it sees.
      if (nativeEntryAdress != 0)
        nativeEndGetSample(nativeEntryAdress, majorType.ordinal());
    }
  }

  @Override
  protected void onBeginGetSample(IMixListEntry entry, ProjectAdapter.MajorType majorType) {
    if (entry instanceof INativeRessource) {
      int nativeEntryAdress = ((INativeRessource) entry).getNativeRessource();
      if (nativeEntryAdress != 0)
        nativeBeginGetSample(nativeEntryAdress, majorType.ordinal());
    }
  }

}
