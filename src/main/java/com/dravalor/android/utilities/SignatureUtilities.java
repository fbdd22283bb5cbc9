/*
 * Checks whether the running app's package is signed with a certificate of a given MD5
 * fingerprint. Each certificate is hashed and written as upper-case hex pairs joined by colons,
 * then compared ignoring case, so the given fingerprint may use either case but must use the colon
 * format. A missing package or MD5 digest is logged and yields false.
 */
package com.dravalor.android.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dravalor.android.logging.Debug;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtilities {

  private static final String TAG = SignatureUtilities.class.getSimpleName();

  /**
   * @param context current Context
   * @param md5Fingerprint MD5 fingerprint of the release certificate as colon separated hex pairs,
   *          e.g. "8B:F0:..."
   * @return true if the app is signed with a certificate of the given fingerprint
   */
  public static boolean isReleaseSignature(Context context, String md5Fingerprint) {
    try {
      // A package may carry several certificates; a match with any one of them is enough.
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      // An unsigned package has no signatures and is never the release build.
      if (info.signatures != null) {
        for (Signature signature : info.signatures) {
          if (md5Fingerprint.equalsIgnoreCase(getMD5Fingerprint(signature.toByteArray()))) {
            return true;
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      Debug.e(TAG, e);
    } catch (NoSuchAlgorithmException e) {
      Debug.e(TAG, e);
    }
    return false;
  }

  private static String getMD5Fingerprint(byte[] certificate) throws NoSuchAlgorithmException {
    byte[] digest = MessageDigest.getInstance("MD5").digest(certificate);
    StringBuilder fingerprint = new StringBuilder();
    for (int i = 0; i < digest.length; i++) {
      if (i > 0) {
        fingerprint.append(':');
      }
      // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 prints as FF.
      fingerprint.append(String.format("%02X", digest[i] & 0xff));
    }
    return fingerprint.toString();
  }
}
