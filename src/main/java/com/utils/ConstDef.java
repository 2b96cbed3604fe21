package com.utils;

import android.Manifest;

/**
 * Values shared by the install and storage-permission code in DeviceUtils.
 */
public class ConstDef {
    /**
     * The APK that DeviceUtils.installApk was last asked to install, kept for the install that
     * follows the unknown-sources permission round trip.
     */
    public static String apkpath = "";

    /**
     * The two storage permissions, under the manifest names that the permission request and its
     * result both use.
     */
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
}
