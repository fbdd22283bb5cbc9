/*
 * Describes one media file by id, path, derived file name and MIME type, date, description and
 * duration, and can travel between components as a Parcel or through Java serialization. Equality
 * and hashing use the id alone, so objects with different paths but the same id count as equal.
 * The write order in writeToParcel must match the read order in the private Parcel constructor
 * field by field.
 */
package com.dravalor.android.utilities.mediarequester;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravalor.android.utilities.SupportedFormats;

import java.io.File;
import java.io.Serializable;
import java.util.GregorianCalendar;

public class AndroidMedia implements ISortable, Parcelable, Serializable
{
  private static final long serialVersionUID = 1L;

  public final String path;
  public final String filename;
  public final GregorianCalendar date;
  public final String mimeType;
  public final long id;
  public final String description;
  public final long duration;

  public AndroidMedia(AndroidMedia copy)
  {
    // Rebuilds through the main constructor, so file name and MIME type are derived again and the
    // copy gets its own calendar.
    this(copy.id, copy.path, copy.date.getTimeInMillis(), copy.description, copy.duration);
  }

  public AndroidMedia(long id, String path, long date, String description, long duration)
  {
    this.id = id;
    this.path = path;
    // Takes the text after the last separator: /sdcard/DCIM/a.mp4 gives a.mp4, while a path
    // without a separator gives the whole path because lastIndexOf returns -1.
    filename = this.path.substring(this.path.lastIndexOf(File.separator) + 1, this.path.length());
    this.date = new GregorianCalendar();
    this.date.setTimeInMillis(date);
    this.mimeType = SupportedFormats.getMimeType(filename);
    this.description = description;
    this.duration = duration;
  }

  public AndroidMedia(long id, String path, long date, String description)
  {
    // Duration defaults to 0 when not given.
    this(id, path, date, description, 0);
  }
  
  @Override
  public boolean equals(Object o)
  {
    return (o instanceof AndroidMedia && ((AndroidMedia) o).id == this.id);
  }

  @Override
  public int hashCode()
  {
    // Folds the high 32 bits into the low 32, the same mix as Long.hashCode, which keeps it
    // consistent with equals on id.
    return (int) (id ^ (id >>> 32));
  }

  public GregorianCalendar getSortableDate()
  {
    // Returns the field itself, so changes a caller makes to this calendar show up in this object.
    return date;
  }

  public String getSortableName()
  {
    return filename;
  }

  public AndroidMedia copy()
  {
    return new AndroidMedia(this);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public final String getPath()
  {
    return path;
  }

  public final long getId()
  {
    return id;
  }

  public final String getDescription()
  {
    return description;
  }

  public final GregorianCalendar getDate()
  {
    return date;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(path);
    out.writeString(filename);
    out.writeLong(id);
    out.writeString(mimeType);
    out.writeString(description);
    out.writeLong(date.getTimeInMillis());
    out.writeLong(duration);
  }

  public static final Parcelable.Creator<AndroidMedia> CREATOR = new Parcelable.Creator<AndroidMedia>() {
                                                                 public AndroidMedia createFromParcel(Parcel in)
                                                                 {
                                                                   return new AndroidMedia(in);
                                                                 }

                                                                 public AndroidMedia[] newArray(int size)
                                                                 {
                                                                   return new AndroidMedia[size];
                                                                 }
                                                               };

  /**
   * Reads file name and MIME type as written instead of deriving them from the path again.
   */
  private AndroidMedia(Parcel in)
  {
    path = in.readString();
    filename = in.readString();
    id = in.readLong();
    mimeType = in.readString();
    description = in.readString();
    GregorianCalendar tmpDate = new GregorianCalendar();
    tmpDate.setTimeInMillis(in.readLong());
    date = tmpDate;
    duration = in.readLong();
  }
}
