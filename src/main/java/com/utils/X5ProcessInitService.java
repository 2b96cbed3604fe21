/*
 * A service whose onBind returns null, so binding to it gives clients no interface, and whose
 * onCreate does nothing.
 */
package com.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class X5ProcessInitService  extends Service {
    private static final String TAG = "X5ProcessInitService";

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service OnBind");
        return null;
    }
}
