/*
 * Static network helpers that share no state: one picks a plain or gzip-decoding stream for an
 * HTTP response body, one finds a local non-loopback IP address, and one asks the connectivity
 * service whether the active network is connected or connecting. Errors are logged or swallowed
 * and give null or false.
 */
package com.dravalor.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dravalor.android.logging.Debug;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class InternetUtilities {

	private static final String TAG = InternetUtilities.class.getSimpleName();
	
	public static InputStream getEncodeMatchingInputStream(HttpResponse httpResponse)
	{
		InputStream inputStream = null;
		
		try {			
			HttpEntity httpEntity = httpResponse.getEntity();
			if(httpEntity != null)
			{
				Header contentEncoding = httpEntity.getContentEncoding();
				// Only a Content-Encoding element named gzip, in any case, wraps the body in a
				// GZIPInputStream; the loop stops at the first such element.
				if(contentEncoding != null) 
				{
					HeaderElement[] elements = contentEncoding.getElements();
					if(elements != null) {
						for (HeaderElement element : elements) {
							if(element.getName().equalsIgnoreCase("gzip"))
							{
								Debug.i(TAG, "Response was zipped");
								inputStream = new GZIPInputStream(httpResponse.getEntity().getContent());
								break;
							}
						}
					}
				}
			}
			// A missing header or gzip element falls through to the raw content; with no entity at
			// all, getContent throws, which is logged and yields null.
			if(inputStream == null)
			{
				Debug.i(TAG, "Response was not zipped");
				inputStream = httpResponse.getEntity().getContent();
			}
			
		} catch (Exception e) {
			Debug.w(TAG, e);
		}

		return inputStream;
	}
	
	public static String getIPAddress(boolean useIPv4) {
		try {
			// Returns the first non-loopback address in enumeration order, only IPv4 ones when
			// useIPv4 is set. Returns null if there is none or on a socket error.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && (!useIPv4 || inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Debug.e("InetUtilities", ex);
		}
		return null;
	}

    public static boolean hasInternetAccess(Context _context) {
        try {
            // A null active network info throws inside this chain; the catch turns that and any
            // other exception into false.
            return ((ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception iex) { }
        return false;
    }
			
}
