package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's helper. There is no GL thread without the engine, so the
 * work meant for it runs in order on the main looper.
 */
public class Cocos2dxHelper {
    private static final Handler sGLHandler = new Handler(Looper.getMainLooper());
    private static String sPackageName;

    static void init(Activity activity) {
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static void runOnGLThread(Runnable runnable) {
        sGLHandler.post(runnable);
    }
}
