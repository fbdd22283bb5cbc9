/*
 * Collects the device's GPU limits and CPU memory figures in a lazily created singleton and
 * derives a framebuffer cache budget from them. init must run on a thread with a current GL
 * context before the getters return anything but zero. The figures are logged on every init and
 * sent to tracking only the first time, guarded by a preference flag. freeMemory passes trim
 * requests on to the playback controllers.
 */
package com.dravalor.moviedroid;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.preference.PreferenceManager;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.tracking.MXTrackerHelper;
import com.dravalor.moviedroid.playback.PlaybackController;

/**
 * Holds the GPU and CPU memory figures of the device, read once at start while the main GL context
 * is bound, and frees cached memory when the system asks the app to trim.
 */
public class MemoryManager
{
    private static final String TAG = MemoryManager.class.getSimpleName();

    /**
     * The GPU shares the device memory, and the framebuffer cache may take this share of what the
     * system has left for graphics.
     */
    private static final int FRAMEBUFFER_CACHE_SHARE = 4;

    /**
     * Created by the first getInstance call; the synchronized accessor keeps two threads from
     * creating two instances.
     */
    private static MemoryManager _instance;

    /**
     * All of these fields stay zero until init runs.
     */
    private int _gpuMaxTextureSize;
    private int _gpuMaxTextureUnits;
    private long _gpuMaxGraphicMemorySize;
    private long _cpuTotalMemory;
    private int _cpuMemoryClass;
    private int _cpuLargeMemoryClass;
    private long _maxFramebufferCacheSize;

    public static synchronized MemoryManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new MemoryManager();
        }
        return _instance;
    }

    private MemoryManager()
    {
    }

    /**
     * Must be called with a GL context bound on the calling thread, since the GPU limits are read
     * from it.
     */
    public void init(Context context)
    {
        // One buffer serves both GL queries. It is reset in between, so a second query that writes
        // nothing leaves 0 rather than the texture size.
        final int[] value = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
        _gpuMaxTextureSize = value[0];
        value[0] = 0;
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, value, 0);
        _gpuMaxTextureUnits = value[0];

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The per-app heap limits for normal and large-heap apps, in MiB.
        _cpuMemoryClass = activityManager.getMemoryClass();
        _cpuLargeMemoryClass = activityManager.getLargeMemoryClass();
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        _cpuTotalMemory = memoryInfo.totalMem;

        // Textures live outside the Java heap: graphics may use what the system has available
        // before it reaches its low-memory threshold.
        _gpuMaxGraphicMemorySize = Math.max(0, memoryInfo.availMem - memoryInfo.threshold);
        // Example: 1000 MiB available with a 200 MiB threshold gives 800 MiB for graphics and a
        // 200 MiB cache budget. When available memory is already below the threshold, both figures
        // are 0.
        _maxFramebufferCacheSize = _gpuMaxGraphicMemorySize / FRAMEBUFFER_CACHE_SHARE;

        Debug.i(TAG, "GPU max texture size " + _gpuMaxTextureSize + ", units " + _gpuMaxTextureUnits
                + ", graphic memory " + (_gpuMaxGraphicMemorySize / 1024 / 1024) + " MiB, CPU total "
                + (_cpuTotalMemory / 1024 / 1024) + " MiB, memory class " + _cpuMemoryClass + "/"
                + _cpuLargeMemoryClass + " MiB, framebuffer cache " + (_maxFramebufferCacheSize / 1024 / 1024) + " MiB");

        // The figures of a device are tracked once.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag persists in the preferences, so tracking happens again only after the app's
        // preferences are cleared.
        if (!prefs.getBoolean(PreferenceConstants.KEY_MEMORY_INFOS_TRACKED, false))
        {
            MXTrackerHelper.trackMemoryInfos(this);
            // commit writes before returning.
            prefs.edit().putBoolean(PreferenceConstants.KEY_MEMORY_INFOS_TRACKED, true).commit();
        }
    }

    /**
     * Releases the memory cached by all playback controllers.
     */
    public void freeMemory()
    {
        // A static call, so the caches of every controller are released, not just one.
        PlaybackController.freeMemory();
    }

    public int getGPUMaxTextureSize()
    {
        return _gpuMaxTextureSize;
    }

    public int getGPUMaxTextureUnits()
    {
        return _gpuMaxTextureUnits;
    }

    /**
     * @return bytes
     */
    public long getGPUMaxGraphicMemorySize()
    {
        return _gpuMaxGraphicMemorySize;
    }

    /**
     * @return bytes
     */
    public long getCPUTotalMemory()
    {
        return _cpuTotalMemory;
    }

    /**
     * @return MiB
     */
    public int getCPUMemoryClass()
    {
        return _cpuMemoryClass;
    }

    /**
     * @return MiB
     */
    public int getCPULargeMemoryClass()
    {
        return _cpuLargeMemoryClass;
    }

    /**
     * @return bytes
     */
    public long getMaxFramebufferCacheSize()
    {
        return _maxFramebufferCacheSize;
    }
}
