/*
 * Static helpers for strings: formatting a millisecond count as a clock string, escaping text for
 * SQL literals and HTML, reading a stream into text, shortening and searching strings, and
 * reflection lookups between int field values and field names. They also encrypt and decrypt with
 * DES under a key phrase, and the ciphertext is carried as Base64 text. The methods are
 * independent, share no state and can be called in any order.
 */
package com.dravalor.android.utilities;

import com.dravalor.android.logging.Debug;

import biz.source_code.base64Coder.Base64Coder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Holds all not android spezific functionalities for dealing with Strings
 * 
 */
public class StringUtilities {

	/**
	 * Log tag passed to Debug when encryption or decryption fails or decryption is timed.
	 */
	private static final String TAG = StringUtilities.class.getSimpleName();

	/**
	 * Builds "MM:SS:hh" from minutes, seconds and hundredths, each padded to two digits. For
	 * example, 125430 ms gives minutes 2, seconds 5 and hundredths 43, which yields "02:05:43".
	 */
	public static String convertMillisecondsToString(long milliseconds) {
		long uAllSeconds = milliseconds / 1000;
		long uSecond = uAllSeconds % 60;
		// Minutes are not wrapped at 60, so 3600000 ms gives "60:00:00".
		long uMinute = milliseconds / 60000;
		long uMillisecond = (milliseconds % 1000)/10;

		if (uMillisecond >= 100) {
			uMillisecond = 0;
		}

		String uSecondStr;
		// uSecondStr receives the padded minute count and uMinutenStr the padded seconds, so the
		// output order is minutes, seconds, hundredths.
		if (uMinute < 10) {
			uSecondStr = "0" + Long.toString(uMinute);
		} else {
			uSecondStr = Long.toString(uMinute);
		}
		String uMinutenStr;
		if (uSecond < 10) {
			uMinutenStr = "0" + Long.toString(uSecond);
		} else {
			uMinutenStr = Long.toString(uSecond);
		}
		String uMillisecondStr;
		if (uMillisecond < 10) {
			uMillisecondStr = "0" + Long.toString(uMillisecond);
		} else {
			uMillisecondStr = Long.toString(uMillisecond);
		}
		return uSecondStr + ":" + uMinutenStr + ":" + uMillisecondStr;

	}

	/**
	 * Escapes every element in place and returns the same array, so the caller's array is changed.
	 * A null array comes back as null.
	 */
	public static String[] convertForSQLUse(String[] sList) {

		if (sList == null) {
			sList = null;
		} else {
			for (int i = 0; i < sList.length; i++) {
				sList[i] = convertForSQLUse(sList[i]);

			}
		}
		return sList;
	}

	public static String convertForSQLUse(String s) {
		// Doubles each single quote so the text can sit inside a quoted SQL literal: O'Brien
		// becomes O''Brien.
		return s.replaceAll("'", "''");
	}

	/**
	 * Checks, if a given string is contained in a string array
	 * 
	 * @param array
	 *            The string array to search
	 * @param string
	 *            The string to look after
	 * @return true if it is in the array, else false
	 */
	public static boolean doesStringArrayContains(String[] array, String string) {
		// The match ignores case, and a null array or null search string always gives false.
		if (array != null && string != null) {
			for (String s : array) {
				if (s.equalsIgnoreCase(string)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Decodes the stream as UTF-8 in 1024-char chunks. A null stream gives the empty string.
	 */
	public static String convertStreamToString(InputStream aIs) throws IOException {

		String uResult = "";

		if (aIs != null) {
			Writer uWriter = new StringWriter();

			char[] uBuffer = new char[1024];
			try {
				Reader uReader = new BufferedReader(new InputStreamReader(aIs, "UTF-8"));
				int n;
				while ((n = uReader.read(uBuffer)) != -1) {
					uWriter.write(uBuffer, 0, n);
				}
			} finally {
				// The stream is closed even when reading fails, so the caller gives up ownership
				// of it.
				aIs.close();
			}
			uResult = uWriter.toString();
		}
		return uResult;
	}

	public static String encodeHTML(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Non-ASCII chars and the four markup chars become decimal entities: '<' becomes
			// "&#60;" and 'é' becomes "&#233;".
			if (c > 127 || c == '"' || c == '<' || c == '>' || c == '&') {
				out.append("&#" + (int) c + ";");
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Shortens a string. In that case it must not be larger than the defined
	 * maximum size, else it will be cutted and at te end of the string "..."
	 * will be added
	 * 
	 * @param string
	 *            The string to convert
	 * @param maxSize
	 *            The maximum size of the string
	 * @return The converted string
	 */
	public static String stringShortening(String string, int maxSize) {
		// When cutting happens, maxSize must be at least 3, because the kept part is maxSize - 3
		// chars long. For example, "abcdefghij" with maxSize 8 gives "abcde...", which is exactly
		// 8 chars.
		if (string.length() > maxSize) {
			return string.substring(0, maxSize - 3) + "...";
		} else {
			return string;
		}
	}

	/**
	 * Checks, if a string contains the search keyword
	 * 
	 * @param path
	 *            The path to input the search key phrase
	 * @param searchPhrase
	 *            The key phrase which will be searched for
	 * @return 0 if the key phrase is part of the path, else 1
	 */
	public static int searchInString(String path, String searchPhrase) {
		// The match is case-sensitive, and the result is 0 when found and 1 when not, the reverse
		// of a boolean-like flag.
		return path.contains(searchPhrase) ? 0 : 1;
	}

	public static int getStringResourceId(String string, Class<?> stringClass) {
		// use reflection to find the string resource by given string
		int id = 0;
		try {
			Field myField = stringClass.getDeclaredField(string);
			// The field is read as a static int, so the object passed to getInt is ignored. Any
			// failure, such as a missing name or a non-int field, leaves the result at 0.
			id = myField.getInt(myField);
		} catch (Exception ex) {
			// Do nothing
		}

		return id;
	}

	public static String getResourceAsString(int id, Class<?> stringClass) {
		// search the given stringClass for the given id and return the name of the field
		try
		{
			final Field[] fields=stringClass.getDeclaredFields();

			// Returns the first field in getDeclaredFields order whose int value equals id. Any
			// field whose value cannot be read as an int aborts the whole scan, and the method
			// returns null.
			for(final Field f:fields)
			{
				final int value=f.getInt(f); 

				if(id==value)
				{
					return f.getName();
				}
			}
		}
		catch(Exception e)
		{
			// Do nothing
		}
		return null;
	}

	/**
	 * Encrypts a string
	 * 
	 * @param decryptedText
	 *            The string to encrypt
	 * @param keyPhrase
	 *            The key phrase which will be used to encrypt
	 * @return The encrypted string
	 */
	public static String encryptStringDES(String decryptedText, String keyPhrase) {
		try {
			// DESKeySpec uses the first 8 bytes of the key phrase. A phrase shorter than 8 UTF-8
			// bytes throws, which ends in the catch block and a null result.
			DESKeySpec keySpec = new DESKeySpec(keyPhrase.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);

			byte[] cleartext = decryptedText.getBytes("UTF8");

			Cipher cipher = Cipher.getInstance("DES"); // cipher is not thread safe
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// The raw cipher bytes are Base64-encoded so they can be stored as text.
			// decryptStringDES expects this form.
			return new String(Base64Coder.encode(cipher.doFinal(cleartext)));
		} catch (Exception e) {
			Debug.w(TAG, e);
		}
		return null;
	}

	/**
	 * Decrypts a encrypted string
	 * 
	 * @param encryptedText
	 *            The encrypted string
	 * @param keyPhrase
	 *            The key phrase which will be used to decrypt
	 * @return The decrypted string
	 */
	public static String decryptStringDES(String encryptedText, String keyPhrase) {
		try {
			// The start time is taken before key setup, so the logged duration covers key
			// derivation, decoding and decryption.
			long time = System.nanoTime();
			DESKeySpec keySpec = new DESKeySpec(keyPhrase.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);

			// Input must be the Base64 text made by encryptStringDES with the same key phrase.
			// Otherwise decoding or doFinal throws, and the method returns null.
			byte[] encrypedPwdBytes = Base64Coder.decode(encryptedText);
			Cipher cipher = Cipher.getInstance("DES"); // cipher is not thread safe
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));
			time = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - time));
			Debug.i(TAG, "decrypting took: " + time + " ms");
			return new String(plainTextPwdBytes);
		} catch (Exception e) {
			Debug.w(TAG, e);
		}
		return null;
	}

	/**
	 * Checks if a string is null or empty
	 *
	 * @param s
	 *            The string to check
	 * @return true if the string is null or empty, else false
	 */
	public static boolean isEmpty(String s) {
		if (s == null || s.isEmpty()) {
			return true;
		}
		return false;
	}
}
