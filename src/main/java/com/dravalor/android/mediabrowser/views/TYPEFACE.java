/*
 * Lazily loads three bundled fonts from raw resources and caches each in a static field, so later
 * calls return the same Typeface. Loading copies the resource into a temporary file under external
 * storage, builds the typeface with Typeface.createFromFile, which takes a path, and deletes the
 * file again.
 */
package com.dravalor.android.mediabrowser.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Environment;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Exposes the .TTF fonts as Typeface object. The typefaces are loaded on
 * demand and cached afterwards. Because the Typefaces get extracted into a
 * temporary file, this class requires the WRITE_EXTERNAL_STORAGE permission!
 * 
 * 
 * 
 */
public class TYPEFACE {

    // Static vars
    private static Typeface _robotoLight = null;
    private static Typeface _robotoBold = null;
    private static Typeface _robotoRegular = null;
    private static String TAG = TYPEFACE.class.getName();

    /**
     * A failed load leaves the field null, so the next call tries again instead of caching the
     * failure.
     */
    public final static Typeface RobotoRegular(Context c) {
        if (_robotoRegular == null)
            _robotoRegular = FileStreamTypeface(c, R.raw.robotoregular);
        return _robotoRegular;
    }

    public final static Typeface RobotoLight(Context c) {
        if (_robotoLight == null)
            _robotoLight = FileStreamTypeface(c, R.raw.robotolight);
        return _robotoLight;
    }

    public final static Typeface RobotoBold(Context c) {
        if (_robotoBold == null)
            _robotoBold = FileStreamTypeface(c, R.raw.robotobold);
        return _robotoBold;
    }

    private final static Typeface FileStreamTypeface(Context c, int resource) {
        // Check permission
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // A missing permission is only logged; loading continues, and a failure to open the output
        // file ends in the IOException branch returning null.
        int res = c.checkCallingOrSelfPermission(permission);
        if (res != PackageManager.PERMISSION_GRANTED)
            Debug.e(TAG, "TYPEFACE requires WRITE_EXTERNAL_STORAGE permission");

        InputStream is = c.getResources().openRawResource(resource);

        // Generate temp directory
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/tmp";
        File f = new File(path);
        boolean dirOkay = true;

        // If the directory cannot be created, null is returned without writing anything.
        if (!f.exists())
        {
            dirOkay = f.mkdirs();
        }

        if (dirOkay) {

            Typeface tf = null;
            // All three fonts use this same temp path; it is written, read and deleted within one
            // call.
            String outPath = path + "/tmp.raw";
            try {
                // Create tempfile and load the font in to this file

                byte[] buffer = new byte[is.available()];

                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(outPath));

                int l = 0;
                // The buffer is sized from available(), and the loop copies until read reports no
                // more bytes.
                while ((l = is.read(buffer)) > 0)
                    bos.write(buffer, 0, l);
                bos.close();

                // Load typeface from the tempfile
                tf = Typeface.createFromFile(outPath);
                // Delete tempfile
                File f2 = new File(outPath);
                f2.delete();

            } catch (IOException e) {
                // Any I/O failure while writing the temp file yields null instead of an exception.
                tf = null;
            }
            return tf;
        }
        else
        {
            return null;
        }

    }
}
