package com.dravalor.android.utilities.location;

import android.location.Location;
import android.location.LocationManager;

import com.dravalor.android.logging.Debug;

public class LocationEvaluator
{

  private static String     TAG                              = LocationEvaluator.class.getSimpleName();
  private static final int  GPS_NETWORK_TOLERANCE_TIME_MS    = 1000 * 60;
  private static final float ACCURACY_DIFFERENCE             = 2.0f;
  private static final float MAX_ACCURACY_FOR_WITHIN_CALCULATION = 300.0f;

  /**
   * Picks the more useful of two fixes. If one is null the other is returned, and null if both
   * are. The fixes are ordered by time first, so on equal times the first argument is treated as
   * the newer one.
   */
  public static Location getBetterLocation(Location oldLocation, Location newLocation)
  {
    if (oldLocation == null)
    {
      Debug.i(TAG, "take location2, location1 is null");
      return newLocation;
    }
    if (newLocation == null)
    {
      Debug.i(TAG, "take location1, location2 is null");
      return oldLocation;
    }

    Location tmpNewLocation = newLocation;
    Location tmpOldLocation = oldLocation;
    if(tmpOldLocation.getTime() >= tmpNewLocation.getTime()){
      tmpNewLocation = oldLocation;
      tmpOldLocation = newLocation;
    }
    
    long timeDif = tmpNewLocation.getTime() - tmpOldLocation.getTime();
    //check if new Location is gps provicer
    if (tmpNewLocation.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER))
    {
      Debug.i(TAG, "New Location is from GPS provider");
      // take gps location is it is known to be more accurate in general
      Debug.i(TAG, "Take new location");
    }
    else
    {
      // new location is not from gps provider, check if location1 is old enough or close enough
      if (tmpOldLocation.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER))
      {
        Debug.i(TAG, "New Location is from Wifi provider - Old Location is from GPS provider");
        // A non-GPS fix arriving less than 60 s after a GPS fix loses to that GPS fix.
        if (timeDif < GPS_NETWORK_TOLERANCE_TIME_MS)
        {
          //take old gps location
          Debug.i(TAG, "Take old location, it is new enough");
          return tmpOldLocation;
        }
        else
        {
          // calculate distance between locations
          float distance = tmpNewLocation.distanceTo(tmpOldLocation);
          // Once 60 s or more have passed, the older GPS fix is kept only if it lies within the
          // newer fix's accuracy radius, capped at 300 m. For example, a newer accuracy of 500 m
          // gives a threshold of 300 m.
          if (distance < Math.min((MAX_ACCURACY_FOR_WITHIN_CALCULATION), tmpNewLocation.getAccuracy()))
          {
            // old location is close enough, take it
            Debug.i(TAG, "Take old location, it is close enough");
            return tmpOldLocation;
          }
          else
          {
            // old location is too awful, take newLocation
            Debug.i(TAG, "Take new location, old one is not new or close enough");
          }
        }
      }
      else
      {
        //both locations are coming from wifi take the better one
        Debug.i(TAG, "Both Locations are from Wifi provider");
        Debug.i(TAG, "Old accuracy: " + tmpOldLocation.getAccuracy() + "   New Accuracy: " + tmpNewLocation.getAccuracy());
        if (tmpNewLocation.getAccuracy() < tmpOldLocation.getAccuracy())
        {
          Debug.i(TAG, "Take new location, it is more accurate");
        }
        else
        {
          // Reached only when the newer fix is no more accurate. A ratio of 2 or more means the
          // older radius is at most half the newer one, for example 100 m against 40 m gives 2.5.
          float accuracyDifference = tmpNewLocation.getAccuracy()/tmpOldLocation.getAccuracy();
          // take the old one only if it is much more accurate and close enough
          float distance = tmpNewLocation.distanceTo(tmpOldLocation);
          if(accuracyDifference >= ACCURACY_DIFFERENCE && distance < Math.min((MAX_ACCURACY_FOR_WITHIN_CALCULATION), tmpNewLocation.getAccuracy())){
            Debug.i(TAG, "Take old location, it is way more accurate and close enough");
            return tmpOldLocation;
          }else{
            Debug.i(TAG, "Take new location, old one is not way more accurate or close enough");
          }
        }
      }
    }

    return tmpNewLocation;
  }
}
