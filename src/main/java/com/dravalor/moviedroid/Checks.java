/*
 * Runs a one-time check of whether the device can decode two 1080p AVC streams at once, and stores
 * the result as a shared preference. perform1080pCheckAsync queues the work on the default GL
 * thread of MainEGLManager and returns its Future, so callers can wait for the result. The check
 * is skipped when the stored key for the platform and app version matches the current one. It runs
 * under the GLLock, which is released in every case.
 */
package com.dravalor.moviedroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dravalor.android.codec.helper.DecoderEncoderLIBCheck;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.renderengine.GLLock;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.tracking.MXTracker;

import java.util.concurrent.Future;

public class Checks {
    /**
     * The Future completes when perform1080pCheck has returned on the GL thread. Exceptions inside
     * the check are caught there.
     */
    public static Future<?> perform1080pCheckAsync(final Context context, final String tag) {
        MainEGLManager mainEGLManager = MainEGLManager.getInstance();

        Future<?> result = mainEGLManager.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                perform1080pCheck(context, tag);
            }
        }, MainEGLManager.GLThreadType.Default);
        return result;
    }

    private static void perform1080pCheck(Context context, String tag){
        // If the package lookup fails, the build number stays 0 and only the SDK level tells
        // versions apart.
        int buildNumber = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            buildNumber = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The SDK level fills the low 32 bits and the app build the high 32. For example, SDK 21
        // with build 5 gives (5 << 32) | 21, so a change to either value triggers a new check.
        long versionCode = (Build.VERSION.SDK_INT | (((long) buildNumber) << 32));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        long savedVersionCode = 0; // default value
        try {
            // A missing key reads as -1. A value of the wrong type is removed and leaves 0.
            // Neither equals a real key, so the check runs.
            savedVersionCode = sharedPref.getLong("preference_android_version_code", -1);
        }
        catch (ClassCastException ex){
            editor.remove("preference_android_version_code");
            editor.commit();
        }

        if(savedVersionCode == versionCode){
            Debug.i(tag,"Multiple Full-HD decoder check not necessary!");
            return;
        }
        else{
            // The key is stored before the check runs, so a check that throws is not retried until
            // the SDK level or build changes.
            editor.putLong("preference_android_version_code", versionCode);
            editor.commit();
        }

        //do full-hd multiple decoder check
        GLLock gllock = GLLock.getInstance();
        try{
            DecoderEncoderLIBCheck decEncLib = DecoderEncoderLIBCheck.getInstance();
            gllock.lock();
            boolean multiFullHDCheck = decEncLib.check(context, R.raw.delc_avc_1920_1080, 2);
            if(!multiFullHDCheck){
                // A failed check with no decoder at all is thrown into the catch below. The
                // boolean is then left unwritten, and a decoder exception is tracked instead.
                if(decEncLib.getLastDecoderInfos().getMaxDecoderCount() == 0){
                    throw new RuntimeException("Could not initialize 1 decoder");
                }
            }
            editor.putBoolean("preference_multiple_full_hd_decoder_possible", multiFullHDCheck);
            editor.commit();

            Debug.i(tag,"Multiple Full-HD decoder check finished! Result: " + multiFullHDCheck);
            // Track only devices not supporting two HD videos
            if(!multiFullHDCheck) {
                MXTracker.trackEvent("System", "DecoderIncapable", Build.MODEL);
            }
        }
        catch(Exception ex){
            Debug.e(tag, "Multiple Full-HD decoder check failed!");
            Debug.e(tag, ex);
            MXTracker.trackEvent("System", "DecoderException", Build.MODEL);
        }
        finally{
            gllock.unlock();
        }
    }
}
