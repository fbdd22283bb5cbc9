package com.dravalor.android.renderengine.interfaces;

/**
 * This interface provides a unit to terminate certain running tasks
 */
public interface IDisposable
{
    /**
     * Call this method if the there is no need to use the instance again
     */
    void dispose();
}
