/*
 * Converts coordinates between decimal degrees and degree-minute-second parts, handling longitude
 * and latitude separately. The sign of a decimal value picks E/W or N/S, and on the way back any
 * letter other than E or N makes the decimal value negative.
 */
package com.dravalor.android.utilities.location;

public class LocationConverter {
  
  private static final char CHAR_EAST = 'E';
  private static final char CHAR_WEST = 'W';
  private static final char CHAR_NORTH = 'N';
  private static final char CHAR_SOUTH = 'S';
  
  private enum Dir {
    LONGITUDE,
    LATITUDE
  }

  public static DMSLocation convertToDMS(DegreeLocation degLoc) {
    DMSLocation result = new DMSLocation(convertToDMSPart(degLoc.getLongitude(), Dir.LONGITUDE), convertToDMSPart(degLoc.getLatitude(),
        Dir.LATITUDE));
    return result;
  }

  public static DegreeLocation convertToDegree(DMSLocation dmsLoc) {
    DegreeLocation result = new DegreeLocation(convertToDouble(dmsLoc.getLongitude()),convertToDouble(dmsLoc.getLatitude()));
    return result;
  }

  /**
   * Example: W, 13, 24, 36 gives 24*60+36 = 1476 seconds, 1476/3600 = 0.41, so 13.41, negated to
   * -13.41 because W is neither E nor N.
   */
  private static double convertToDouble(DMSPart dmsPart) {
    double result = 0;
    double minSec = dmsPart.getMinute() * 60 + dmsPart.getSecond();
    double sec = minSec / 3600;
    result = dmsPart.getDegree() + sec;
    char direction = dmsPart.getDir();
    if (direction != CHAR_EAST && direction != CHAR_NORTH) {
      result = -result;
    }
    return result;
  }
  
  
  private static DMSPart convertToDMSPart(double doubleValue, Dir dir)
  {
    char tmpDir;

    if(dir.equals(Dir.LONGITUDE)){
      // Zero is not greater than zero, so 0.0 gets W here and S in the latitude branch.
      tmpDir = doubleValue > 0 ? CHAR_EAST:CHAR_WEST;
    }else{
      tmpDir = doubleValue > 0 ? CHAR_NORTH:CHAR_SOUTH;
    }
    
    if(doubleValue<0){
      doubleValue = -doubleValue;  
    }
    int degree = (int)(doubleValue);
    
    // Example: 13.41 gives degree 13, then 0.41*60 = 24.6 held as a float, so 24 minutes and about
    // 60*0.6 = 36 seconds, with float precision carried into the seconds.
    float tmp1 = (float)((doubleValue-degree) * 60);
    int min = (int)tmp1;
    
    double tmp2 = 60 * (tmp1-min);
    double sec = tmp2;
    // carry rounding overflow of seconds and minutes
    if(tmp2 >= 60){
      sec -= 60; 
      min +=1;
    }
    
    if(min == 60){
      min = 0;
      degree += 1;
    } 
    
    DMSPart dmsPart = new DMSPart(tmpDir, degree, min, sec);
    return dmsPart;
  }

  
}
