package com.example.android.trivialdrivesample.util;

/**
 * Stand-in for the exception of Google's in-app billing sample helper (no registry serves it).
 */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Only a message here; the sample's IabException carries an IabResult.
     */
    public IabException(String message) { super(message); }
}
