package com.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 功能描述：安装完成广播接收者
 */

public class InstalledReceiver extends BroadcastReceiver {
    private static final String TAG="InstalledReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        PLog.e(TAG,"=====> onReceive  ====================");
        // Only these two package actions are handled; every other action does nothing.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            // getDataString returns the whole package URI.
            PLog.e(TAG,"onReceive"+intent.getDataString()+"Install");
            Bundle bundle = new Bundle();
            long timeInstalled = System.currentTimeMillis();
            bundle.putLong("installTime", timeInstalled);
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
            // The scheme-specific part of the package URI is the package name.
            PLog.e(TAG,"onReceive" +intent.getData().getSchemeSpecificPart() +"removed");
            Bundle bundle = new Bundle();
            long uninstallSubmit = System.currentTimeMillis();
            bundle.putLong("uninstallSubmit", uninstallSubmit);
        }
    }
}
