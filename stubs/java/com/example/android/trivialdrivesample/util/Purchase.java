package com.example.android.trivialdrivesample.util;

/**
 * Stand-in for a purchase of Google's in-app billing sample helper (no registry serves it). The
 * billing stand-in never completes a purchase, so the app only passes this type through.
 */
public class Purchase {
}
