/*
 * A stateless shared instance hashes a string's UTF-8 bytes and writes the 16-byte digest as 32
 * lower-case hex digits.
 */
package com.dravalor.serialregistration.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the lower-case hex MD5 hash of a string (UTF-8).
 */
public class MD5Builder
{
	private static final MD5Builder instance = new MD5Builder();

	public static MD5Builder getInstance() { return instance; }

	/**
	 * A null text throws NullPointerException from getBytes.
	 */
	public String hashString(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform provides MD5
			throw new IllegalStateException(e);
		}
	}
}
