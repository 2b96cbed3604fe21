/*
 * Bridges a Cocos2d-x script layer and native Android code in both directions. Script calls
 * onEvent with an integer type from native_ipc_enum and a string; the call is dispatched to the
 * AppActivity singleton, and the returned string goes back to the caller. Native-to-script calls
 * build a JavaScript snippet that invokes a named NativeBridge method with quoted arguments, then
 * evaluate it on the GL thread. When NativeBridge is not yet defined, the snippet pushes the
 * method name and arguments onto a __NativeBridgeQueue array in the script's global scope.
 */
package com.utils;

import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidJavaBridge {
    private static final String TAG = "CatDogAndroidJavaBridge";

    /**
     * JSON string quoting also yields a valid JavaScript string literal, so quotes, backslashes
     * and newlines in data stay inside the literal. Null becomes "".
     */
    private static String jsString(String value) {
        return JSONObject.quote(value == null ? "" : value);
    }

    /**
     * args is spliced raw into an array literal, so each piece must already be a number or a
     * quoted string. For example, method onEvent with args 3,"x" builds a=[3,"x"] and calls
     * NativeBridge.onEvent(3,"x").
     */
    private static String buildNativeBridgeCall(String method, String args) {
        return "(function(){"
                + "var w=typeof window!=='undefined'?window:(typeof globalThis!=='undefined'?globalThis:this);"
                + "var m=" + jsString(method) + ";"
                + "var a=[" + args + "];"
                + "if(w.NativeBridge&&typeof w.NativeBridge[m]==='function'){"
                + "w.NativeBridge[m].apply(w.NativeBridge,a);"
                + "}else{"
                + "(w.__NativeBridgeQueue=w.__NativeBridgeQueue||[]).push([m,a]);"
                + "}"
                + "})();";
    }

    private static void evalNativeBridgeCall(final String method, final String args) {
        // Evaluation is posted with runOnGLThread, so the snippet runs later on the GL thread
        // rather than on the caller's thread. The evalString return code is only logged.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final String js = buildNativeBridgeCall(method, args);
                Log.d(TAG, js);
                int ret = Cocos2dxJavascriptJavaBridge.evalString(js);
                Log.d(TAG, String.format("eval %d", ret));
            }
        });
    }

    /**
     * Only the device id and clipboard cases return data. Every other type, including unknown
     * ones, falls through to the empty string at the end.
     */
    public static String onEvent(int eventType, String data) throws JSONException {
        PLog.i(TAG, "onEvent=" + eventType + "  data=" + data);
        switch (eventType) {
            case native_ipc_enum.js2native_copystr:
                AppActivity.getInstance().copyStr(data);
                break;
            case native_ipc_enum.js2native_deviceid:
                return DUID.getDUID(AppActivity.getInstance());

            case native_ipc_enum.js2native_clipboard_content:
                return AppActivity.getInstance().getClipContent();
            case native_ipc_enum.js2native_show_backbtn:
                AppActivity.getInstance().showBackBtn();
                break;
            case native_ipc_enum.request_orientation:
                AppActivity.getInstance().requestOrientation(data);
                break;
            case native_ipc_enum.setorientation_landscape:
                AppActivity.getInstance().setLandScape();
                break;
            case native_ipc_enum.setorientation_auto:
                AppActivity.getInstance().setAuto();
                break;
            case native_ipc_enum.setorientation_portrait:
                AppActivity.getInstance().setPortrait();
                break;
            case native_ipc_enum.request_initconfig:
                AppActivity.getInstance().setInitconfig();
                break;
            case native_ipc_enum.installApk:
                AppActivity.getInstance().installApk(data);
                break;
            case native_ipc_enum.OpenWebX5:
                AppActivity.getInstance().ShowWebX5(data);
                break;

            case native_ipc_enum.ShowHomeType:
                AppActivity.getInstance().ShowHome(data);
                break;
            case native_ipc_enum.CloseX5WebView:
                AppActivity.getInstance().CloseX5WebView();
                break;
            default:
                PLog.e(TAG, "未处理的事件" + eventType);
        }
        return "";
    }

    public static void triggerEvent(int eventType, String data) {
        // eventType goes in as a bare number and data as a quoted string. So triggerEvent(5, null)
        // evaluates NativeBridge.onEvent(5,"").
        evalNativeBridgeCall("onEvent", String.format("%d,%s", eventType, jsString(data)));
    }


    public static void adjustEventSuc(String s) {
        evalNativeBridgeCall("adjustEventSuc", String.format("%s", jsString(s)));
    }

    public static void adjustEventFail(String adId, String msg) {
        evalNativeBridgeCall("adjustEventFail", String.format("%s,%s", jsString(adId), jsString(msg)));
    }

    public static void adjustEvents() {
        // Sends the full adjust asset line stored by DLApplication.initConfig, so this relies on
        // initConfig having run first; otherwise it sends "".
        evalNativeBridgeCall("setAdJustEvents", String.format("%s", jsString(DLApplication.getInstance().adjustEvents)));
    }

    public static void selectImage(String s) {
        evalNativeBridgeCall("imageSelect", String.format("%s", jsString(s)));
    }

    public static void selectVideo(String s) {
        evalNativeBridgeCall("selectVideo", String.format("%s", jsString(s)));
    }
}
