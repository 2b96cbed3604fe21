package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for Adjust's tracker (an analytics service, not served): each tracked event is logged
 * where the SDK would send it.
 */
public class Adjust {
    private static final String TAG = "Adjust";

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
    }
}
