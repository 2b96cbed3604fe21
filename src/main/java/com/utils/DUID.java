package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A device id that stays the same across calls and restarts: the MD5 of the Android id and the
 * Wi-Fi MAC address (a random UUID when the device gives neither), made once and kept in the
 * app's preferences.
 */
public class DUID {
    private static final String PREFS = "duid";
    private static final String KEY = "DUID";

    /**
     * Synchronized so that two first calls cannot each make and store a different id. Once an id
     * is stored, it is returned unchanged.
     */
    public static synchronized String getDUID(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String duid = preferences.getString(KEY, null);
        if (TextUtils.isEmpty(duid)) {
            String androidId = DeviceUtils.getAndroidId(context);
            String mac = DeviceUtils.getWifiMacAddress();
            // A null part counts as empty, so either part alone still gives a stable id.
            String source = (androidId == null ? "" : androidId) + (mac == null ? "" : mac);
            // The id is random only when both parts are missing, and it is kept like any other.
            if (source.isEmpty()) {
                source = UUID.randomUUID().toString();
            }
            duid = MD5Utils.getMD5(source);
            preferences.edit().putString(KEY, duid).apply();
        }
        return duid;
    }
}
