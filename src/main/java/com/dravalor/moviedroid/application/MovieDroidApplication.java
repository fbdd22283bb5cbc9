/*
 * Application subclass that stores itself in a static field during onCreate and then prepares the
 * process. It detects tablet and release builds, calls Native.init, sets log levels, starts
 * tracking, gives the project adapter its context, sets up the main EGL manager with the memory
 * manager, and registers trim-memory handling. The static getters return what onCreate stored, so
 * they must not be used before it runs, and getContext would throw on the still-null field.
 * Release status sets both loggers to INFO instead of VERBOSE, and its inverse is passed to
 * MXTracker.initialize.
 */
package com.dravalor.moviedroid.application;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.logging.Level;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.ScreenUtilities;
import com.dravalor.android.utilities.SignatureUtilities;
import com.dravalor.moviedroid.MemoryManager;
import com.dravalor.moviedroid.vimapp.Native;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.moviedroid.vimapp.VimappLogger;

public class MovieDroidApplication extends Application
{

    private static Application _application;
    /**
     * Set only in onCreate and false until then, as is the tablet flag.
     */
    private static boolean _isRelaseVersion;
    private static boolean _isTablet;

    private static final String TAG = MovieDroidApplication.class.getSimpleName();

    public static Context getContext()
    {
        return _application.getApplicationContext();
    }

    public static Application getApplication()
    {
        return _application;
    }

    public static boolean isTablet()
    {
        return _isTablet;
    }

    public static boolean isRelease()
    {
        return _isRelaseVersion;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        _application = this;
        // A smallest screen width of at least 600 dp marks the device as a tablet.
        _isTablet = ScreenUtilities.isSmallestWidthDp(600, getApplicationContext());
        // Release builds are recognised by the MD5 fingerprint of the signing certificate
        _isRelaseVersion = SignatureUtilities.isReleaseSignature(this,
                "8B:F0:FB:15:03:0D:D4:20:A5:32:CE:B3:C6:B8:88:B9");
        Native.init();
        Debug.setLevel(_isRelaseVersion ? Level.INFO : Level.VERBOSE);
        VimappLogger.setLevel(_isRelaseVersion ? Level.INFO : Level.VERBOSE);

        // The second argument is true exactly when the build is not a release build.
        MXTracker.initialize(this, !_isRelaseVersion);

        ProjectAdapter.getInstance().setContext(getApplicationContext());

        initGL();
        initMemoryManagerCallbacks();
    }

    @Override
    public void onTerminate()
    {
        // Android calls onTerminate only in emulated process environments, so this EGL shutdown
        // does not run on real devices.
        final MainEGLManager mainEGLManager = MainEGLManager.getInstance();
        mainEGLManager.shutdown();
        super.onTerminate();
    }

    private void initGL()
    {
        final MainEGLManager mainEGLManager = MainEGLManager.getInstance();
        mainEGLManager.initialize();

        // MemoryManager.init is wrapped in bind and unbind, so it runs with the main EGL context
        // current, and the thread is left without that context afterwards.
        mainEGLManager.bind();
        MemoryManager.getInstance().init(this);
        mainEGLManager.unbind();
    }

    private void initMemoryManagerCallbacks()
    {
        registerComponentCallbacks(new ComponentCallbacks2()
        {
            @Override
            public void onLowMemory()
            {
                // Low memory is only logged here. Freeing memory happens in onTrimMemory.
                Debug.i(TAG, "onLowMemory");
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig)
            {
                Debug.i(TAG, "onConfigurationChanged " + newConfig);
            }

            @Override
            public void onTrimMemory(int level)
            {
                // Only COMPLETE, RUNNING_CRITICAL and RUNNING_LOW free memory through
                // MemoryManager, while the other levels are just logged. A level not listed logs
                // an empty name followed by its number.
                String strLevel = "";
                switch (level)
                {
                    case TRIM_MEMORY_BACKGROUND:
                        strLevel = "TRIM_MEMORY_BACKGROUND";
                        break;
                    case TRIM_MEMORY_COMPLETE:
                        strLevel = "TRIM_MEMORY_COMPLETE";
                        MemoryManager.getInstance().freeMemory();
                        break;
                    case TRIM_MEMORY_MODERATE:
                        strLevel = "TRIM_MEMORY_MODERATE";
                        break;
                    case TRIM_MEMORY_RUNNING_CRITICAL:
                        strLevel = "TRIM_MEMORY_RUNNING_CRITICAL";
                        MemoryManager.getInstance().freeMemory();
                        break;
                    case TRIM_MEMORY_RUNNING_LOW:
                        strLevel = "TRIM_MEMORY_RUNNING_LOW";
                        MemoryManager.getInstance().freeMemory();
                        break;
                    case TRIM_MEMORY_RUNNING_MODERATE:
                        strLevel = "TRIM_MEMORY_RUNNING_MODERATE";
                        break;
                    case TRIM_MEMORY_UI_HIDDEN:
                        strLevel = "TRIM_MEMORY_UI_HIDDEN";
                        break;
                    default:
                        break;
                }

                Debug.i(TAG, "onTrimMemory " + strLevel + "(" + level + ")");
            }
        });
    }
}
