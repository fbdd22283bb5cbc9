/*
 * Joins two DMSPart values into one coordinate written in degrees, minutes and seconds.
 */
package com.dravalor.android.utilities.location;

public class DMSLocation {

  private DMSPart         _latitude;
  private DMSPart         _longitude;

  /**
   * Holds the Location of a DMS Coodrinate component
   *
   */  
  public DMSLocation(DMSPart Longitude, DMSPart Latitude)
  {
    _latitude = Latitude;
    // Longitude comes first in the argument list and latitude second, so callers must pass them in
    // that order.
    _longitude = Longitude;
  }

  public DMSPart getLongitude()
  {
    return _longitude;
  }

  public void setLongitude(DMSPart longitude)
  {
    this._longitude = longitude;
  }

  public DMSPart getLatitude()
  {
    return _latitude;
  }

  public void setLatitude(DMSPart latitude)
  {
    this._latitude = latitude;
  }

  @Override 
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    // Each part's text ends in a newline, so the result shows the longitude on the first line and
    // the latitude on the second.
    builder.append(_longitude.toString()).append(_latitude.toString());
    return builder.toString();
  }
  
}
