/*
 * Stores one coordinate axis as a direction letter, whole degrees, whole minutes and fractional
 * seconds, and formats it either for display or as an EXIF rational string.
 */
package com.dravalor.android.utilities.location;

public class DMSPart {

  private int    _degree;
  private int    _minute;
  private double _second;
  private char   _dir;

  /**
   * Holds a component of a DMS Coordinate with a direction (N,W,S,E)
   * 
   * @param dir
   * @param degree
   * @param minute
   * @param second
   */
  public DMSPart(char dir, int degree, int minute, double second)
  {
    _dir = dir;
    _degree = degree;
    _minute = minute;
    _second = second;
  }

  public int getDegree()
  {
    return _degree;
  }

  public void setDegree(int degree)
  {
    this._degree = degree;
  }

  public int getMinute()
  {
    return _minute;
  }

  public void setMinute(int minute)
  {
    this._minute = minute;
  }

  public double getSecond()
  {
    return _second;
  }

  public void setSecond(int second)
  {
    this._second = second;
  }

  public char getDir()
  {
    return _dir;
  }

  public void setDir(char dir)
  {
    this._dir = dir;
  }

  @Override
  public String toString()
  {
    StringBuilder strb = new StringBuilder();
    // Seconds are rounded to a whole number here: 'N', 48, 8, 29.6 prints as N 48°8'30" followed
    // by a newline.
    strb.append(_dir).append(' ').append(_degree).append('\u00B0').append(_minute).append('\'').append(Math.round(_second)).append('"').append('\n');
    return strb.toString();
  }
  
  
  /**
   * Writes three rationals with the seconds scaled by 1000, so 48, 8, 29.6 gives
   * 48/1,8/1,29600/1000.
   */
  public String toExifString()
  {
    StringBuilder strb = new StringBuilder();
    strb.append(_degree).append("/1,");
    strb.append(_minute).append("/1,");
    int multiplier = 1000;
    // Rounding after scaling keeps three decimals, so 29.6004 becomes 29600 and 29.6006 becomes
    // 29601.
    long tmpSec = Math.round(_second * multiplier); //round to three decimals
    strb.append(tmpSec).append("/"+multiplier);
    return strb.toString();
  }
}
