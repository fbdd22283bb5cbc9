/*
 * Keeps a project path and modification time, and derives a name from the file name minus its
 * extension; the name stays null when the path is null.
 */
package com.dravalor.android.utilities;

import java.io.File;

public class ProjectPreferenceContainer {
  private String _path;
  private String _name;
  private Long _lastmodified;

  public String getPath() {
    return _path;
  }


  public String getName() {
    return _name;
  }


  public Long getLastmodified() {
    return _lastmodified;
  }


  public ProjectPreferenceContainer(String path, Long lastmodified) {
    this._path = path;
    this._lastmodified = lastmodified;

    File f = null;
    if (path != null) {
      f = new File(path);
    }

    if (f != null) {
      // the name is the file name without its extension
      int dot = f.getName().lastIndexOf('.');
      // Needs a dot that is not the first character and has at least one character after it;
      // "Movie.mxpl" gives dot 5 and length 10, so 5 <= 8 and the name is "Movie".
      if ((dot > 0) && (dot <= f.getName().length() - 2)) {
        this._name = f.getName().substring(0, dot);
      }
    }
  }

}
