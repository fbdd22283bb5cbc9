package com.dravalor.android.moviedroid.registration;

/** all constants which we need for registration */
public class RegistrationConstants {

  /** the password used for registration */
  public static final String PHASH = "YOUR_PHASH";
  /** the short name of our app */
  public static final String SHORTNAME = "Movie_Edit_Touch_Special_Edition";
}
