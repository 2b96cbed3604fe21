package com.xj.jfbsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JFB SDK's entry point (the SDK and its server are not to be had). init gives a
 * handle that keeps the app's parameters and logs its messages; with no server to answer, the
 * init callback is never called.
 */
public class JFBMain {
    static final String TAG = "JFBMain";

    public interface InitCallback {
        void onInit(JFBRequstData data);
    }

    public static JFBHandle init(Context context, InitCallback callback) {
        Log.i(TAG, "init " + context.getPackageName());
        return new JFBHandle();
    }

    public static void setDebug(boolean debug) {
        Log.i(TAG, "setDebug " + debug);
    }
}
