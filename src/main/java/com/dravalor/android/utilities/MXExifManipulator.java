/*
 * Reads and writes the orientation and GPS position tags of an image file through ExifInterface.
 * Rotation is converted between degrees and the EXIF orientation constants, and failures there are
 * only logged. The location writers accept a platform Location, a DegreeLocation or a DMSLocation;
 * the first two are converted to DMSLocation through LocationConverter. All three end in
 * insertLocation, which sets the four GPS tags and saves. getLocationFromImage reverses this by
 * parsing the stored rationals into whole degrees, minutes and seconds.
 */
package com.dravalor.android.utilities;

import android.location.Location;
import android.media.ExifInterface;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.location.DMSLocation;
import com.dravalor.android.utilities.location.DMSPart;
import com.dravalor.android.utilities.location.DegreeLocation;
import com.dravalor.android.utilities.location.LocationConverter;

import java.io.File;
import java.io.IOException;

public class MXExifManipulator
{
    /**
     * Writes the orientation tag for an angle in degrees. Only 0, 90, 180 and 270 map to a value;
     * any other angle leaves the tag unchanged, but the file is still saved.
     */
    public static void setRotation(String path, int angle)
    {
        try
        {
            ExifInterface exif = new ExifInterface(path);
            switch (angle)
            {
            case 90:
                exif.setAttribute("Orientation", String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                break;
            
            case 180:
                exif.setAttribute("Orientation", String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
                break;
            
            case 270:
                exif.setAttribute("Orientation", String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
                break;
            
            case 0:
                exif.setAttribute("Orientation", String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                break;
            }
            exif.saveAttributes();
        }
        catch (Exception e)
        {
            // Any failure, such as an unreadable file or a failed save, is logged as a warning and
            // not rethrown.
            Debug.w(TAG, e.getMessage());
        }
    }
    
    /**
     * Returns 0, 90, 180 or 270. Orientation values other than the three rotation constants,
     * including normal and mirrored ones, fall through to 0.
     */
    public static int getRotation(String path)
    {
        int output = 0;
        try
        {
            ExifInterface exif = new ExifInterface(path);
            String orientation = exif.getAttribute("Orientation");
            // A missing tag gives null, which Integer.valueOf rejects with NumberFormatException.
            // That and any non-numeric value are caught below, so the result stays 0.
            switch (Integer.valueOf(orientation))
            {
            case ExifInterface.ORIENTATION_ROTATE_90:
                output = 90;
                break;
            
            case ExifInterface.ORIENTATION_ROTATE_180:
                output = 180;
                break;
            
            case ExifInterface.ORIENTATION_ROTATE_270:
                output = 270;
                break;
            
            default:
            }
        }
        catch (Exception e)
        {
            Debug.w(TAG, e.getMessage());
        }
        return output;
    }
    
    /**
     * Adds the specified location to the image at path. The location
     * should be converted to {@link DMSLocation} before.
     * 
     * @param path
     *            The path of the image.
     * @param dmsLocation
     *            The location to add.
     * @throws IOException
     */
    public static void addLocationInformation(String path, DMSLocation dmsLocation) throws IOException
    {
        // A null location does nothing and throws nothing. For a non-null one, both a null path
        // and a path to a file that does not exist raise NullPointerException before the file is
        // opened.
        if (dmsLocation != null)
        {
            if (path == null || !new File(path).exists())
                throw new NullPointerException("The path is null");
            
            ExifInterface exif = new ExifInterface(path);
            insertLocation(exif, dmsLocation);
        }
    }
    
    /**
     * Adds the specified location to the image at path.
     * 
     * @param path
     *            The path of the image.
     * @param location
     *            The location to add.
     * @throws IOException
     */
    public static void addLocationInformation(String path, Location location) throws IOException
    {
        // Same checks as the DMSLocation overload; the conversion of the platform Location happens
        // in insertLocation.
        if (location != null)
        {
            if (path == null || !new File(path).exists())
                throw new NullPointerException("The path is null");
            
            ExifInterface exif = new ExifInterface(path);
            insertLocation(exif, location);
        }
    }
    
    /**
     * Adds the specified location to the image at path. The {@link DegreeLocation} is converted to a
     * {@link DMSLocation}.
     * 
     * @param path
     *            The path of the image.
     * @param location
     *            The location to add.
     * @throws IOException
     */
    public static void addLocationInformation(String path, DegreeLocation location) throws IOException
    {
        if (location != null)
        {
            if (path == null || !new File(path).exists())
                throw new NullPointerException("The path is null");
            
            ExifInterface exif = new ExifInterface(path);
            // Converted through LocationConverter.convertToDMS before the tags are written.
            DMSLocation dmsLocation = LocationConverter.convertToDMS(location);
            insertLocation(exif, dmsLocation);
        }
    }
    
    /**
     * Sets longitude and latitude with their reference characters and saves immediately, so each
     * call rewrites the file. Each reference value is the direction character from getDir, turned
     * into a String by string concatenation.
     */
    private static void insertLocation(ExifInterface exif, DMSLocation location) throws IOException
    {
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, location.getLongitude().toExifString());
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "" + location.getLongitude().getDir());
        
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, location.getLatitude().toExifString());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "" + location.getLatitude().getDir());
        exif.saveAttributes();
    }
    
    private static void insertLocation(ExifInterface exif, Location location) throws IOException
    {
        // The Location's decimal longitude and latitude are wrapped in that argument order, then
        // converted just as in the DegreeLocation overload.
        DegreeLocation degLocation = new DegreeLocation(location.getLongitude(), location.getLatitude());
        DMSLocation dmsLocation = LocationConverter.convertToDMS(degLocation);
        insertLocation(exif, dmsLocation);
    }
    
    /**
     * Extracts the location from the image. Returns null, if the image contains no location information
     * 
     * @param path
     *            The path of the image.
     * @return The location or null if no location could be found.
     * @throws IOException
     */
    public static DMSLocation getLocationFromImage(String path) throws IOException
    {
        // Opens the file only after the same null and existence checks as the writers; missing or
        // unparsable GPS tags make it return null rather than throw.
        if (path == null || !new File(path).exists())
            throw new NullPointerException("The path is null");
        
        ExifInterface exif = new ExifInterface(path);
        return extractLocation(exif);
    }
    
    /**
     * Expects each coordinate tag as three comma-separated rationals num/den for degrees, minutes
     * and seconds. Each rational is divided as a float and truncated to an int, so fractional
     * seconds are dropped: 52/1,30/1,1234/100 gives 52 degrees, 30 minutes and 12 seconds.
     */
    private static DMSLocation extractLocation(ExifInterface exif)
    {
        String dmsLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String dmsLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        
        String dmsLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String dmsLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        
        DMSLocation loc = null;
        try
        {
            // Format: degree, minutes, seconds as rationals
            String[] parts = null;
            
            // longitude
            parts = dmsLongitude.split(",", 3);
            
            // Splitting with limit 2 keeps just the numerator and denominator; a part with no
            // slash leaves degree[1] missing and throws, which is caught below.
            String[] degree = parts[0].split("/", 2);
            int deg = (int) (Float.parseFloat(degree[0]) / Float.parseFloat(degree[1]));
            
            String[] minute = parts[1].split("/", 2);
            int min = (int) (Float.parseFloat(minute[0]) / Float.parseFloat(minute[1]));
            
            String[] second = parts[2].split("/", 2);
            int sec = (int) (Float.parseFloat(second[0]) / Float.parseFloat(second[1]));
            
            // Only the first character of the reference tag is used as the direction.
            DMSPart longitude = new DMSPart(dmsLongitudeRef.charAt(0), deg, min, sec);
            
            // latitude
            parts = dmsLatitude.split(",", 3);
            
            degree = parts[0].split("/", 2);
            deg = (int) (Float.parseFloat(degree[0]) / Float.parseFloat(degree[1]));
            
            minute = parts[1].split("/", 2);
            min = (int) (Float.parseFloat(minute[0]) / Float.parseFloat(minute[1]));
            
            second = parts[2].split("/", 2);
            sec = (int) (Float.parseFloat(second[0]) / Float.parseFloat(second[1]));
            
            DMSPart latitude = new DMSPart(dmsLatitudeRef.charAt(0), deg, min, sec);
            // The parts are passed in the order longitude, latitude, the same order insertLocation
            // reads them back.
            loc = new DMSLocation(longitude, latitude);
        }
        catch (Exception e)
        {
            // An absent coordinate or reference tag, an empty reference, a malformed rational, or
            // fewer than three parts throws inside the try, and the method returns null.
            Debug.w(TAG, "No Exif there!");
        }
        
        return loc;
    }
    
    /**
     * Declared after the methods, but static initialization finishes before any of them runs, so
     * every logging call sees the class name.
     */
    private static final String TAG = MXExifManipulator.class.getSimpleName();
}
