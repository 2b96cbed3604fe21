/*
 * Wraps Android runtime permission checks and requests. Below API 23 every permission counts as
 * granted and request calls do nothing. SYSTEM_ALERT_WINDOW is never checked through
 * checkSelfPermission; it goes through isFloatWindowOpAllowed instead, which tries
 * Settings.canDrawOverlays and then a reflective AppOps checkOp. requestPermissions filters the
 * input through getNotGrantPermissions so that only missing permissions are requested.
 * getPermissionName turns permission strings into display names from string resources and caches
 * them in a static map.
 */
package com.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionsHelper {

    public  static final String TAG = "CatDogPermissionsHelper";

    /**
     * The cache is static, so it is shared by every caller and every activity for the life of the
     * process, and no entry is ever removed.
     */
    private static HashMap<String, String> permissionNameMap = new HashMap<>();

    /**
     * The string resource looked up has exactly the permission string as its name, and entries
     * with no resource or an empty one are dropped, so the result can be shorter than the input.
     */
    public static String[] getPermissionName(Activity activity, String[] permissions) {
        int num = permissions.length;
        List<String> permissionNames = new ArrayList<>(num);
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        // The loop walks from the last element to the first, so the names come out in reverse
        // order: for ["a", "b"] the result is [name of b, name of a].
        while (num > 0) {
            String permission = permissions[--num];
            if (permissionNameMap.containsKey(permission)) {
                permissionNames.add(permissionNameMap.get(permission));
                continue;
            }
            String permissionName = null;
            try{
                // getIdentifier returns 0 when no resource of that name exists, and getString(0)
                // then throws Resources.NotFoundException, which the catch logs and then skips.
                permissionName = resources.getString(resources.getIdentifier(permission, "string", packageName));
            } catch (Exception notExist) {
                Log.d(TAG, "name not exist:" + permission);
            }
            // Only non-empty names are cached, so a permission whose lookup failed is looked up
            // again on every later call.
            if (null != permissionName && permissionName.length() > 0) {
                permissionNames.add(permissionName);
                permissionNameMap.put(permission, permissionName);
            }
        }
        return permissionNames.toArray(new String[permissionNames.size()]);
    }

    public static boolean checkSelfPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A null activity or permission counts as granted here, whereas the isGranted helpers
        // below return false for a null activity.
        if (activity == null || permission == null) {
            return true;
        }
        // The overlay permission cannot be checked through checkSelfPermission, so it is answered
        // by the overlay and app-op checks instead.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            Log.d(TAG, "check alertwindow:");
            return isFloatWindowOpAllowed(activity);
        }
        return (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestSelfPermissions(Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (activity == null || permission == null) {
            return;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public static void requestSelfPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestSelfPermissions(Activity activity, List<String> permissions, int requestCode) {
        requestSelfPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * The denied permissions keep their input order, and duplicates in the input stay duplicated.
     * Null or empty input yields an empty array.
     */
    public static String[] getNotGrantPermissions(Activity activity, String[] permissions) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return new String[0];
        }
        List<String> permissionDenyList = new ArrayList<>(permissions.length);
        String permission;
        for (int i = 0, n = permissions.length; i < n; ++i) {
            permission = permissions[i];
            if (!checkSelfPermission(activity, permission)) {
                Log.d(TAG, "permission DENIED:" + permission);
                permissionDenyList.add(permission);
            }
        }
        return permissionDenyList.toArray(new String[permissionDenyList.size()]);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (activity != null && permission != null) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * Each isGranted helper checks one permission; the null check comes first so that a null
     * activity reads as not granted rather than granted.
     */
    public static boolean isGrantedContacts(Activity activity) {
        if (activity == null) {
            return false;
        }
        return checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);
    }

    public static boolean isGrantedSMS(Activity activity) {
        if (activity == null) {
            return false;
        }
        return checkSelfPermission(activity, Manifest.permission.READ_SMS);
    }

    public static boolean isGrantedRecordAudio(Activity activity) {
        if (activity == null) {
            return false;
        }
        return checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isGrantedStorage(Activity activity) {
        if (activity == null) {
            return false;
        }
        return checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns true only when at least one permission was actually requested. It returns false
     * below API 23, for null input, for a null activity (the filter returns empty) and when
     * everything is already granted.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permissions == null) {
            return false;
        }
        // Filtering first means the system dialog only lists what is missing: with CAMERA granted
        // and RECORD_AUDIO not, only RECORD_AUDIO is requested.
        permissions = getNotGrantPermissions(activity, permissions);
        if (permissions.length < 1) {
            return false;
        }
        requestSelfPermissions(activity, permissions, requestCode);
        return true;
    }


    /**
     * The SDK version is only logged. Any false or failed canDrawOverlays result falls through to
     * the app-op query.
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        Log.d(TAG, "version:" + version);
        if (getCanDrawOverlays(context)) {
            return  true;
        }
        Log.d(TAG, "checkOp:");
        return checkOp(context);
    }

    /**
     * The app-op query is made reflectively through AppOpsManager's checkOp(int, int, String). Any
     * exception, including a SecurityException or a missing method, ends in false.
     */
    private static boolean checkOp(Context context) {
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                Log.d(TAG, "service null:" + Context.APP_OPS_SERVICE);
                return  false;
            }
            Class appOpsClass = appOps.getClass();
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = Integer.TYPE;
            parameterTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", parameterTypes);
            if (method == null) {
                Log.d(TAG, "method null: checkOp");
                return false;
            }
            // 24 is the app-op code for drawing over other apps
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24);
            // Binder.getCallingUid returns this process's own uid when it is not handling an
            // incoming binder call.
            args[1] = Integer.valueOf(Binder.getCallingUid());
            args[2] = context.getPackageName();
            // Any mode other than MODE_ALLOWED counts as denied.
            int mode = ((Integer) method.invoke(appOps, args)).intValue();
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            Log.d(TAG, "checkOpError:");
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Any exception thrown by canDrawOverlays is swallowed and read as not allowed, leaving the
     * decision to checkOp.
     */
    @TargetApi(23)
    private static boolean getCanDrawOverlays(Context context) {
        try {
            return Settings.canDrawOverlays(context);
        } catch (Exception e) {}
        return false;
    }

}
