package com.dravalor.android.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dravalor.android.logging.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class PackageUtilities {

  /**
   * checks if a library is installed
   * 
   * @param context current Context
   * @param libName Library name
   * @return true if the library is installed, false otherwise
   */
  public static boolean checkIsLibraryInstalled(Context context, String libName) {
    // A null or empty name never matches, so the platform lookup is skipped.
    if (TextUtils.isEmpty(libName)) {
      return false;
    }

    PackageManager pm = context.getPackageManager();
    String[] systemSharedLibraryNames = pm.getSystemSharedLibraryNames();
    // No shared-library list is treated the same as the library being absent.
    if (systemSharedLibraryNames == null) {
      return false;
    }

    for (String libraryName : systemSharedLibraryNames) {
      if (libName.equals(libraryName))
        return true;
    }

    return false;
  }

  
  /**
   * Checks if a package is installed
   * 
   * @return true if the package is installed
   */
  public static boolean isPackageInstalled(Context context, String targetPackage) {
    boolean ret = false;
    PackageManager pm = context.getPackageManager();

    try {
      // Only success matters here: the returned info is discarded, and NameNotFoundException means
      // the package is not installed.
      pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
      ret = true;
    } catch (PackageManager.NameNotFoundException e) {
      ret = false;
    }
    return ret;

  }  
  
  
  
  /**
   * Gets the id of a specified resource, or -1 if it cannot be found
   */
  public static int getResourceId(String varname, Class<?> c) {
    int rid = -1;
    try {
      Field idField = c.getDeclaredField(varname);
      // This works for static int fields, where the object argument is ignored. A missing,
      // non-static or non-int field ends in the catch and yields -1.
      rid = idField.getInt(idField);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return rid;
  }
  
  
 /**
  * Copies a resource to a temporary file
  * 
  * @param context The application context
  * @return The temporary file, or null on failure
  */
  public static File copyResourceToFile(Context context, int resId, String tmpfilename) {
    File result = null;

    byte[] buffer = new byte[10 * 1024];
    File tmpfile = new File(tmpfilename);

    try {
      InputStream s = context.getResources().openRawResource(resId);
      FileOutputStream fo = new FileOutputStream(tmpfile);

      int n = 0;
      // The last read may fill the buffer only partly, so only the n bytes read are written.
      while ((n = s.read(buffer)) != -1) {
        fo.write(buffer, 0, n);
      }
      s.close();
      fo.close();

      result = tmpfile;
    } catch (IOException e) {
      Debug.w(PackageUtilities.class.getSimpleName(), e.getMessage());
    }

    return result;
  }
  
  

}
