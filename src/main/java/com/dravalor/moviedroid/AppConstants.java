/*
 * Fixes the target store at compile time and maps a store to its page prefix. Only Google Play
 * exists, and the default branch returns its market prefix for any store, so any new enum value
 * would get that prefix too.
 */
package com.dravalor.moviedroid;

/**
 * The app store this build is published in, and the page prefix that a package name completes to
 * its store page.
 */
public class AppConstants
{
    public enum Store
    {
        GOOGLE_PLAY
    }

    public static final Store STORE = Store.GOOGLE_PLAY;

    public static class StoreUri
    {
        /**
         * @return the store page prefix, to which a package name is appended
         */
        public static String get(Store store)
        {
            switch (store)
            {
                case GOOGLE_PLAY:
                default:
                    return "market://details?id=";
            }
        }
    }
}
