/*
 * Shared helpers for the SDK wrappers. callTSMethod turns a native event into a script call
 * evaluated on the Cocos GL thread, with both arguments escaped for single-quoted strings. The two
 * print methods log digests of the app's signing certificates: one as Base64 SHA, the other as
 * colon-separated uppercase SHA1 hex.
 */
package com.utils.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SdkUtils {

    static public void callTSMethod(Context context, String nativeCallbackPath, String TAG, String methodName, String arg){
        Cocos2dxActivity act = (Cocos2dxActivity)context;
        // The script bridge is evaluated on the GL thread, so callers may call this from any
        // thread.
        act.runOnGLThread(() -> {
            try {
                // For example path cc.GoogleSDK._nativeCallback, method onLoginCancel and an empty
                // arg, this builds cc.GoogleSDK._nativeCallback('onLoginCancel', ''); a null arg
                // prints as 'null'.
                String message = String.format(nativeCallbackPath + "('%s', '%s');", escapeJs(methodName), escapeJs(arg));
                Cocos2dxJavascriptJavaBridge.evalString(message);
            } catch (Exception e) {
                // Errors are only logged under the caller's tag; the script side gets no callback.
                Log.e(TAG, "callTSMethod error: " + e.getMessage());
            }
        });
    }

    // 转义后才能放进单引号的 JS 字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    static public void printKeyHash(Context context, String TAG) {
        try {
            Cocos2dxActivity act = (Cocos2dxActivity)context;
            PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES);
            // Each signing certificate gets its own log line.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a newline, so trim removes it.
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                Log.d(TAG, "KeyHash: " + keyHash);
            }
        } catch (Exception e) {
            Log.e(TAG, "KeyHash error:", e);
        }
    }

    // 打印APK 发布包的签名哈希
    static public void printSHA1(Context context) {
        try {
            // From API 28 the signing certificates flag and signingInfo are used; older versions
            // read the signatures array.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                            PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);

            // Android P（API 28）起从 signingInfo 读取签名
            Signature[] signatures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                    packageInfo.signingInfo.getApkContentsSigners() :
                    packageInfo.signatures;

            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                byte[] bytes = md.digest();

                // 格式化输出（每字节间加冒号并大写）
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < bytes.length; i++) {
                    if (i > 0)
                        hex.append(":");
                    // Masking with 0xFF turns a negative byte into 0 to 255, so -1 gives ff; a
                    // single digit is padded, so 10 gives 0A.
                    String part = Integer.toHexString(bytes[i] & 0xFF);
                    if (part.length() == 1)
                        hex.append("0");
                    hex.append(part.toUpperCase());
                }

                Log.d("GoogleLogin", "当前 APK 的 SHA1 = " + hex.toString());
            }

        } catch (Exception e) {
            Log.e("GoogleLogin", "获取 SHA1 出错", e);
        }
    }
}
