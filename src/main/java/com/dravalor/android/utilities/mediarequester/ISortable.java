/*
 * Supplies the date and name that media items and folders expose for sorting.
 */
package com.dravalor.android.utilities.mediarequester;

import java.util.GregorianCalendar;

public interface ISortable
{
  public GregorianCalendar getSortableDate();
  public String getSortableName();
}
