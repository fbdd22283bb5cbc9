package com.example.android.trivialdrivesample.util;

/**
 * Stand-in for the result type of Google's in-app billing sample helper (no registry serves it):
 * a billing response code (0 = success) and its message, with the members the app calls.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message == null ? "" : message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}
