/*
 * Copies a fixed set of EXIF tags from one image's ExifInterface into string fields, then writes
 * them onto another ExifInterface and saves that file. The constructor reads each tag once. The
 * accessors let callers inspect or replace values in between, and setImageLengthAndWidthFrom
 * refreshes the two size tags from an image file. addAllInfoTo then sets each non-null field on
 * the target and saves it. Altitude tags are read and written only on API level 9 and above, and
 * aperture, exposure time and ISO only on level 11 and above.
 */
package com.dravalor.android.utilities;

import android.media.ExifInterface;
import android.os.Build;

import com.dravalor.android.logging.Debug;

import java.io.IOException;

public class MXExifInformation
{
    /**
     * Log tag for the Debug calls below, taken from the simple class name.
     */
    private static final String TAG = MXExifInformation.class.getSimpleName();
    
    /**
     * Each field holds the raw attribute string as ExifInterface returns it, with no parsing or
     * unit conversion. Null means the tag was absent, was not read on this API level, or the
     * source exif was null.
     */
    private String              _aperture = null;
    private String              _dateTime;
    private String              _exposureTime;
    private String              _flash;
    private String              _focalLength;
    private String              _gpsAltitude;
    private String              _gpsAltitudeRef;
    private String              _gpsDateStamp;
    private String              _gpsLatitude;
    private String              _gpsLatitudeRef;
    private String              _gpsLongitude;
    private String              _gpsLongitudeRef;
    private String              _gpsProcessingMethod;
    private String              _gpsTimeStamp;
    private String              _imageLength;
    private String              _imageWidth;
    private String              _iso;
    private String              _make;
    private String              _model;
    private String              _orientation;
    private String              _whiteBalance;
    
    /**
     * A null exif leaves every field null, so a later addAllInfoTo writes no tags but still saves
     * the target.
     */
    public MXExifInformation(ExifInterface exif)
    {
        if (exif != null)
        {
            // Reads the tags that need no API level check; getAttribute returns null for a tag the
            // image does not contain.
            _dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            _flash = exif.getAttribute(ExifInterface.TAG_FLASH);
            _focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            _gpsDateStamp = exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            _gpsLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            _gpsLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            _gpsLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            _gpsLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            _gpsProcessingMethod = exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            _gpsTimeStamp = exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            _make = exif.getAttribute(ExifInterface.TAG_MAKE);
            _model = exif.getAttribute(ExifInterface.TAG_MODEL);
            _whiteBalance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            _imageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            _imageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            _orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            
            // The altitude constants are used only from level 9, and aperture, exposure time and
            // ISO only from level 11. The level 11 branch sits inside the level 9 one, and
            // addAllInfoTo uses the same nesting.
            if (Build.VERSION.SDK_INT >= 9)
            {
                _gpsAltitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                _gpsAltitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
                
                if (Build.VERSION.SDK_INT >= 11)
                {
                    _aperture = exif.getAttribute(ExifInterface.TAG_APERTURE);
                    _exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                    _iso = exif.getAttribute(ExifInterface.TAG_ISO);
                }
            }
        }
    }
    
    /**
     * Only non-null fields are written, so a null field leaves whatever the target already holds
     * for that tag instead of clearing it. Each attribute that is set is logged, and a single save
     * follows at the end.
     */
    public void addAllInfoTo(ExifInterface exif)
    {
        if (exif != null)
        {
            // The same API level gates as in the constructor apply here. On older devices the
            // altitude, aperture, exposure time and ISO values are not written, even if they were
            // supplied through the setters.
            if (Build.VERSION.SDK_INT >= 9)
            {
                if (_gpsAltitude != null)
                {
                    exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, _gpsAltitude);
                    Debug.i(TAG, "Set Exif: GPS/Altitude - " + _gpsAltitude);
                }
                
                if (_gpsAltitudeRef != null)
                {
                    exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, _gpsAltitudeRef);
                    Debug.i(TAG, "Set Exif: GPS/AltitudeRef - " + _gpsAltitudeRef);
                }
                
                if (Build.VERSION.SDK_INT >= 11)
                {
                    if (_aperture != null)
                    {
                        exif.setAttribute(ExifInterface.TAG_APERTURE, _aperture);
                        Debug.i(TAG, "Set Exif: Aperture - " + _aperture);
                    }
                    
                    if (_exposureTime != null)
                    {
                        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, _exposureTime);
                        Debug.i(TAG, "Set Exif: ExposureTime - " + _exposureTime);
                    }
                    
                    if (_iso != null)
                    {
                        exif.setAttribute(ExifInterface.TAG_ISO, _iso);
                        Debug.i(TAG, "Set Exif: Iso - " + _iso);
                    }
                }
            }
            
            // The tags below have no API level gate; each is set only when its field is not null.
            if (_dateTime != null)
            {
                exif.setAttribute(ExifInterface.TAG_DATETIME, _dateTime);
                Debug.i(TAG, "Set Exif: DateTime - " + _dateTime);
            }
            
            if (_flash != null)
            {
                exif.setAttribute(ExifInterface.TAG_FLASH, _flash);
                Debug.i(TAG, "Set Exif: Flash - " + _flash);
            }
            
            if (_focalLength != null)
            {
                exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, _focalLength);
                Debug.i(TAG, "Set Exif: FocalLength - " + _focalLength);
            }
            
            if (_gpsDateStamp != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, _gpsDateStamp);
                Debug.i(TAG, "Set Exif: GPS/DateStamp - " + _gpsDateStamp);
            }
            
            if (_gpsLatitude != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, _gpsLatitude);
                Debug.i(TAG, "Set Exif: GPS/Latitude - " + _gpsLatitude);
            }
            
            if (_gpsLatitudeRef != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, _gpsLatitudeRef);
                Debug.i(TAG, "Set Exif: GPS/LatitudeRef - " + _gpsLatitudeRef);
            }
            
            if (_gpsLongitude != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, _gpsLongitude);
                Debug.i(TAG, "Set Exif: GPS/Longitude - " + _gpsLongitude);
            }
            
            if (_gpsLongitudeRef != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, _gpsLongitudeRef);
                Debug.i(TAG, "Set Exif: GPS/LongitudeRef - " + _gpsLongitudeRef);
            }
            
            if (_gpsProcessingMethod != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, _gpsProcessingMethod);
                Debug.i(TAG, "Set Exif: GPS/ProcessingMethod - " + _gpsProcessingMethod);
            }
            
            if (_gpsTimeStamp != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, _gpsTimeStamp);
                Debug.i(TAG, "Set Exif: GPS/TimeStamp - " + _gpsTimeStamp);
            }
            
            if (_make != null)
            {
                exif.setAttribute(ExifInterface.TAG_MAKE, _make);
                Debug.i(TAG, "Set Exif: Make - " + _make);
            }
            
            if (_model != null)
            {
                exif.setAttribute(ExifInterface.TAG_MODEL, _model);
                Debug.i(TAG, "Set Exif: Model - " + _model);
            }
            
            if (_whiteBalance != null)
            {
                exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, _whiteBalance);
                Debug.i(TAG, "Set Exif: WhitewBalance - " + _whiteBalance);
            }
            
            if (_imageLength != null)
            {
                exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, _imageLength);
                Debug.i(TAG, "Set Exif: ImageLength - " + _imageLength);
            }
            
            if (_imageWidth != null)
            {
                exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, _imageWidth);
                Debug.i(TAG, "Set Exif: ImageWidth - " + _imageWidth);
            }
            
            // The attributes set above reach the file only here. A failed save is logged and
            // swallowed, so the caller gets no exception and cannot tell whether the write
            // happened.
            try
            {
                exif.saveAttributes();
                Debug.i(TAG, "Write Exif!");
            }
            catch (IOException e)
            {
                Debug.e(TAG, e);
            }
        }
        else
        {
            // A null target is only logged as an error; nothing is thrown and nothing is saved.
            Debug.e(TAG, "EXIF not written, because Exifinterface == null!");
        }
    }
    
    /**
     * The getters and setters below give direct access to the fields. Setting one to null makes
     * addAllInfoTo skip that tag on the target instead of removing it.
     */
    public String get_aperture()
    {
        return _aperture;
    }
    
    public void set_aperture(String _aperture)
    {
        this._aperture = _aperture;
    }
    
    public String get_dateTime()
    {
        return _dateTime;
    }
    
    public void set_dateTime(String _dateTime)
    {
        this._dateTime = _dateTime;
    }
    
    public String get_exposureTime()
    {
        return _exposureTime;
    }
    
    public void set_exposureTime(String _exposureTime)
    {
        this._exposureTime = _exposureTime;
    }
    
    public String get_flash()
    {
        return _flash;
    }
    
    public void set_flash(String _flash)
    {
        this._flash = _flash;
    }
    
    public String get_focalLength()
    {
        return _focalLength;
    }
    
    public void set_focalLength(String _focalLength)
    {
        this._focalLength = _focalLength;
    }
    
    public String get_gpsAltitude()
    {
        return _gpsAltitude;
    }
    
    public void set_gpsAltitude(String _gpsAltitude)
    {
        this._gpsAltitude = _gpsAltitude;
    }
    
    public String get_gpsAltitudeRef()
    {
        return _gpsAltitudeRef;
    }
    
    public void set_gpsAltitudeRef(String _gpsAltitudeRef)
    {
        this._gpsAltitudeRef = _gpsAltitudeRef;
    }
    
    public String get_gpsDateStamp()
    {
        return _gpsDateStamp;
    }
    
    public void set_gpsDateStamp(String _gpsDateStamp)
    {
        this._gpsDateStamp = _gpsDateStamp;
    }
    
    public String get_gpsLatitude()
    {
        return _gpsLatitude;
    }
    
    public void set_gpsLatitude(String _gpsLatitude)
    {
        this._gpsLatitude = _gpsLatitude;
    }
    
    public String get_gpsLatitudeRef()
    {
        return _gpsLatitudeRef;
    }
    
    public void set_gpsLatitudeRef(String _gpsLatitudeRef)
    {
        this._gpsLatitudeRef = _gpsLatitudeRef;
    }
    
    public String get_gpsLongitude()
    {
        return _gpsLongitude;
    }
    
    public void set_gpsLongitude(String _gpsLongitude)
    {
        this._gpsLongitude = _gpsLongitude;
    }
    
    public String get_gpsLongitudeRef()
    {
        return _gpsLongitudeRef;
    }
    
    public void set_gpsLongitudeRef(String _gpsLongitudeRef)
    {
        this._gpsLongitudeRef = _gpsLongitudeRef;
    }
    
    public String get_gpsProcessingMethod()
    {
        return _gpsProcessingMethod;
    }
    
    public void set_gpsProcessingMethod(String _gpsProcessingMethod)
    {
        this._gpsProcessingMethod = _gpsProcessingMethod;
    }
    
    public String get_gpsTimeStamp()
    {
        return _gpsTimeStamp;
    }
    
    public void set_gpsTimeStamp(String _gpsTimeStamp)
    {
        this._gpsTimeStamp = _gpsTimeStamp;
    }
    
    public String get_imageLength()
    {
        return _imageLength;
    }
    
    public void set_imageLength(String _imageLength)
    {
        this._imageLength = _imageLength;
    }
    
    public String get_imageWidth()
    {
        return _imageWidth;
    }
    
    public void set_imageWidth(String _imageWidth)
    {
        this._imageWidth = _imageWidth;
    }
    
    public String get_iso()
    {
        return _iso;
    }
    
    public void set_iso(String _iso)
    {
        this._iso = _iso;
    }
    
    public String get_make()
    {
        return _make;
    }
    
    public void set_make(String _make)
    {
        this._make = _make;
    }
    
    public String get_model()
    {
        return _model;
    }
    
    public void set_model(String _model)
    {
        this._model = _model;
    }
    
    public String get_orientation()
    {
        return _orientation;
    }
    
    public void set_orientation(String _orientation)
    {
        this._orientation = _orientation;
    }
    
    public String get_whiteBalance()
    {
        return _whiteBalance;
    }
    
    public void set_whiteBalance(String _whiteBalance)
    {
        this._whiteBalance = _whiteBalance;
    }
    
    /**
     * Replaces the two size tags with values measured from the image at path. The first element of
     * the returned array is stored as length and the second as width, both as decimal strings. The
     * array is used as returned, with no check of its length or contents.
     */
    public void setImageLengthAndWidthFrom(String path)
    {
        int[] size = BitmapUtilities.getBitmapSize(path, false);
        _imageLength = String.valueOf(size[0]);
        _imageWidth = String.valueOf(size[1]);
    }
}
