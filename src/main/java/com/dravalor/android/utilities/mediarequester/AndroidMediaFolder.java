/*
 * Describes a media folder by path, its last path segment as display name, a changeable media
 * count and its newest media item, which supplies the date used for sorting.
 */
package com.dravalor.android.utilities.mediarequester;

import java.io.File;
import java.io.Serializable;
import java.util.GregorianCalendar;

public class AndroidMediaFolder implements ISortable, Serializable
{
  private static final long serialVersionUID = 2588182540194538227L;

  /**
   * The full path to the parent folder
   */
  public final String path;
  public final String filename;
  private int mediaCount;
  public final AndroidMedia latestMedia;

  public AndroidMediaFolder(AndroidMediaFolder copy)
  {
    // The copy shares the same latestMedia object with the source rather than copying it.
    this(copy.path, copy.getMediaCount(), copy.latestMedia);
  }

  public AndroidMediaFolder(String path, int mediaCount, AndroidMedia latestMedia)
  {
    this.path = path;
    String folder = path;
    // Trailing separators are stripped first, so /sdcard/DCIM/Camera/ yields Camera rather than an
    // empty name.
    while (folder.endsWith(File.separator))
    {
      folder = folder.substring(0, folder.length() - 1);
    }
    filename = folder.substring(folder.lastIndexOf(File.separator) + 1, folder.length());
    this.mediaCount = mediaCount;
    this.latestMedia = latestMedia;
  }

  @Override
  public boolean equals(Object o)
  {
    // Only the path string counts; count and latest media are ignored, and paths differing by a
    // trailing separator are not equal.
    return o instanceof AndroidMediaFolder && ((AndroidMediaFolder) o).path.equals(path);
  }

  @Override
  public int hashCode()
  {
    return path.hashCode();
  }

  public int getMediaCount()
  {
    return mediaCount;
  }

  public void setMediaCount(int mediaCount)
  {
    this.mediaCount = mediaCount;
  }

  public String getSortableName()
  {
    return filename;
  }

  public GregorianCalendar getSortableDate()
  {
    return latestMedia.getSortableDate();
  }
}
