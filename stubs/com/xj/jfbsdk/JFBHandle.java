package com.xj.jfbsdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JFB SDK's handle: it keeps the custom parameters and logs each message with
 * them, where the SDK would send it to its server.
 */
public class JFBHandle {
    private final Map<String, String> mParameters = new HashMap<>();

    JFBHandle() {
    }

    public synchronized void puCustomParameters(String key, String value) {
        mParameters.put(key, value);
        Log.i(JFBMain.TAG, "parameter " + key + "=" + value);
    }

    public synchronized void postMessage(String messageId, String info) {
        Log.i(JFBMain.TAG, "postMessage " + messageId + " " + info + " " + mParameters);
    }
}
