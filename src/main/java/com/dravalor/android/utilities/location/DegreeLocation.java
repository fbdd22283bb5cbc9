/*
 * Holds a longitude and a latitude in decimal degrees as immutable values. No range check is made,
 * so any double, NaN included, is kept as given.
 */
package com.dravalor.android.utilities.location;

/**
 * A location in decimal degrees. Like {@link DMSLocation}, the constructor takes longitude first
 * and latitude second.
 */
public class DegreeLocation {

  private final double _longitude;
  private final double _latitude;

  public DegreeLocation(double longitude, double latitude)
  {
    _longitude = longitude;
    _latitude = latitude;
  }

  public double getLongitude()
  {
    return _longitude;
  }

  public double getLatitude()
  {
    return _latitude;
  }
}
