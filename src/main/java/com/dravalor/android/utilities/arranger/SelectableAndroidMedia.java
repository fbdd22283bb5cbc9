/*
 * Pairs an AndroidMedia with a flag telling whether it should be selected once added; both values
 * are set only in the constructor.
 */
package com.dravalor.android.utilities.arranger;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;

public class SelectableAndroidMedia {

  private AndroidMedia _androiMedia;
  private boolean _doSelect;
  
  public SelectableAndroidMedia(AndroidMedia androidMedia, boolean toSelect)
  {
    _androiMedia = androidMedia;
    _doSelect = toSelect;
  }

  public AndroidMedia getAndroidMedia()
  {
    return _androiMedia;
  }
  
  public boolean doSelect()
  {
    return _doSelect;
  }
}
