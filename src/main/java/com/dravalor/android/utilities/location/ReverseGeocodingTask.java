/*
 * Looks up a street address for a coordinate off the UI thread and hands the result to a Handler.
 * Execute it with latitude first and longitude second; every path ends by sending a message with
 * what 0 whose obj is the first Address found, or null when none is found or the lookup fails.
 */
package com.dravalor.android.utilities.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dravalor.android.logging.Debug;

import java.util.List;
import java.util.Locale;

public class ReverseGeocodingTask extends AsyncTask<Double, Void, Void>
{
  public static final String TAG = ReverseGeocodingTask.class.getSimpleName();
  
  private Context            _Context;
  private Handler                     _handler;
  
  public ReverseGeocodingTask(Context context, Handler handler) {
    super();
    _Context = context;   
    _handler = handler;
    
  }
   
  
  @Override
  protected Void doInBackground(Double... params)
  {
    Address addressResult;
    try
    {
      final double latitude = params[0];
      final double longitude = params[1];
 
      Geocoder geocoder = new Geocoder(_Context, Locale.getDefault());
      Debug.i(TAG,"Try to find location -> lat: "+ latitude + " lon: " + longitude);
      // Asks for at most one result; the Geocoder call can block, which is why it runs in
      // doInBackground.
      final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
      if (addresses != null && addresses.size() > 0)
      {
        addressResult = addresses.get(0);
        
        Message.obtain(_handler,0, addressResult).sendToTarget();
      } else {
        Message.obtain(_handler,0, null).sendToTarget();
      }
    }
    catch (Exception e)
    {
      Debug.e(TAG, e);
      // Also covers too few parameters, since a missing array index throws inside the try.
      Message.obtain(_handler,0, null).sendToTarget();
    }
    
    return null;
  }
  
  

}
