package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnenor.erqiwu.R;
import com.utils.AndroidJavaBridge;
import com.utils.BaseWebViewActivity;
import com.utils.DLApplication;
import com.utils.DeviceUtils;
import com.utils.EditBoxUtil;
import com.utils.GameLoadingStaticManager;
import com.utils.PLog;
import com.utils.native_ipc_enum;
import com.utils.sdk.FacebookSdk;
import com.utils.sdk.GoogleSdk;
import com.utils.sdk.SdkUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: hosts the Cocos game, shows the splash and the global loading overlay while the
 * game starts, and carries out what the game script asks through AndroidJavaBridge.onEvent.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "CatDogAppActivity";
    /**
     * The progress rises by one every 100 ms and stops at 99. That is about 9.9 seconds after
     * onCreate, and it never reaches 100 on its own.
     */
    private static final int LOADING_STEP_MS = 100;
    private static final int LOADING_MAX = 99;

    /**
     * Set in onCreate. It is cleared in onDestroy only by the same instance, so an older
     * activity's destroy never unsets a newer one.
     */
    private static AppActivity sInstance;

    /**
     * The game's loading progress, 0 to 99; the web page's loading continues from it.
     */
    public int loadingValue = 0;

    /**
     * Bound to the main looper, so every loading step runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mSplash;
    private FacebookSdk mFacebookSdk;
    private GoogleSdk mGoogleSdk;

    private final Runnable mLoadingStep = new Runnable() {
        @Override
        public void run() {
            // Reposts itself until 99. stopGameLoading removes the pending post.
            if (loadingValue < LOADING_MAX) {
                loadingValue++;
                GameLoadingStaticManager.getInstance().updateProgress(loadingValue);
                mHandler.postDelayed(this, LOADING_STEP_MS);
            }
        }
    };

    public static AppActivity getInstance() {
        return sInstance;
    }

    /**
     * Takes the splash away; the game calls it once its first scene is up.
     */
    public static void hideSplash() {
        // Read once into a local, so the null check and the later UI-thread work see the same
        // activity.
        final AppActivity app = sInstance;
        if (app == null) {
            return;
        }
        // The view is removed on the UI thread. The null check there makes a second call do
        // nothing.
        app.runOnUiThread(() -> {
            if (app.mSplash != null) {
                ((ViewGroup) app.mSplash.getParent()).removeView(app.mSplash);
                app.mSplash = null;
            }
        });
    }

    /**
     * Sign-in and sign-out for the game script, forwarded to the SDKs that onCreate set up; the
     * results come back through cc.FacebookSDK._nativeCallback and cc.GoogleSDK._nativeCallback.
     */
    public static void FacebookSignIn(String permissions) {
        // Nothing happens while no activity is alive.
        final AppActivity app = sInstance;
        if (app != null) {
            app.mFacebookSdk.FacebookSignIn(permissions);
        }
    }

    public static void FacebookSignOut() {
        final AppActivity app = sInstance;
        if (app != null) {
            app.mFacebookSdk.FacebookSignOut();
        }
    }

    public static void GoogleSignIn() {
        final AppActivity app = sInstance;
        if (app != null) {
            app.mGoogleSdk.GoogleSignIn();
        }
    }

    public static void GoogleSignOut() {
        final AppActivity app = sInstance;
        if (app != null) {
            app.mGoogleSdk.GoogleSignOut();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;

        DLApplication.m_deviceInfo.setActivity(this, this);
        EditBoxUtil.getInstance().init(this, getEditBox());

        mFacebookSdk = FacebookSdk.getInstance();
        mFacebookSdk.init(this);
        mGoogleSdk = new GoogleSdk();
        mGoogleSdk.init(this);
        SdkUtils.printKeyHash(this, TAG);
        SdkUtils.printSHA1(this);

        mSplash = new ImageView(this);
        mSplash.setImageResource(R.drawable.splash_slogan_with_bg);
        mSplash.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added to mFrameLayout last and at full size, so it covers what is already there until
        // hideSplash removes it.
        mFrameLayout.addView(mSplash, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The overlay starts at loadingValue, which is 0 on a fresh activity.
        GameLoadingStaticManager.getInstance().show(this, loadingValue);
        mHandler.postDelayed(mLoadingStep, LOADING_STEP_MS);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending step, so the handler stops updating the progress after destroy.
        stopGameLoading();
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PLog.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
        // Every result goes to DeviceUtils and both SDKs in this order, whatever the request code.
        DeviceUtils.onActivityResult(requestCode, resultCode, data);
        mFacebookSdk.onActivityResult(requestCode, resultCode, data);
        mGoogleSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DeviceUtils receives every permission result, whatever the request code.
        DeviceUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stops the loading progress where it is; the overlay stays until removeLoading.
     */
    public void stopGameLoading() {
        // Removes only the pending step. loadingValue keeps the value reached so far.
        mHandler.removeCallbacks(mLoadingStep);
    }

    public void removeLoading() {
        stopGameLoading();
        // The steps stop before the overlay hides, so no later step updates a hidden overlay.
        GameLoadingStaticManager.getInstance().hide();
    }

    public void copyStr(String text) {
        DLApplication.m_deviceInfo.gameCopyMessage(text);
    }

    public String getClipContent() {
        return DLApplication.m_deviceInfo.PasteData();
    }

    public void showBackBtn() {
        // "1" shows the button and "0" hides it. Both go through the same event.
        AndroidJavaBridge.triggerEvent(native_ipc_enum.js2native_show_backbtn, "1");
    }

    public void hideBackBtn() {
        AndroidJavaBridge.triggerEvent(native_ipc_enum.js2native_show_backbtn, "0");
    }

    /**
     * Tells the game that the web page has gone and the hall is back.
     */
    public void notifyBackHall(boolean fromGame) {
        // fromGame reaches the game as "true" or "false".
        AndroidJavaBridge.triggerEvent(native_ipc_enum.native2js_back_hall, String.valueOf(fromGame));
    }

    /**
     * Tells the game that the web page closes itself through its back action.
     */
    public void realClose() {
        // Empty payload; the event alone carries the meaning.
        AndroidJavaBridge.triggerEvent(native_ipc_enum.JSBBackHome, "");
    }

    /**
     * data is "landscape", "portrait" or "auto", as for the web page; anything else is taken as
     * landscape. The game is told the orientation that was set.
     */
    public void requestOrientation(String data) {
        String orientation;
        // Compared by calling equals on the literal, so a null data falls through to landscape.
        if ("portrait".equals(data)) {
            setPortrait();
            orientation = "portrait";
        } else if ("auto".equals(data)) {
            setAuto();
            orientation = "auto";
        } else {
            setLandScape();
            orientation = "landscape";
        }
        // Sent at once. The game may hear of the orientation before the UI thread has applied it.
        AndroidJavaBridge.triggerEvent(native_ipc_enum.orientation_changed, orientation);
    }

    public void setLandScape() {
        // SENSOR_LANDSCAPE allows both landscape directions. setPortrait below is fixed to upright
        // portrait.
        runOnUiThread(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    }

    public void setAuto() {
        runOnUiThread(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR));
    }

    public void setPortrait() {
        runOnUiThread(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    }

    public void setInitconfig() {
        AndroidJavaBridge.triggerEvent(native_ipc_enum.request_initconfig, DeviceUtils.getInitconfig());
    }

    public void installApk(String path) {
        DeviceUtils.installApk(path);
    }

    /**
     * data is a JSON object: url (required), openType ("1" when url holds the page's HTML),
     * screenOrientation, showHome, jsCall (the name of the page's JS interface) and startProgress.
     */
    public void ShowWebX5(String data) throws JSONException {
        // Parsed on the calling thread, so malformed JSON throws to the caller before any UI work.
        JSONObject json = new JSONObject(data);
        // getString throws JSONException when url is missing, so no page opens.
        final String url = json.getString("url");
        final String openType = json.optString("openType", "0");
        final String screenOrientation = json.optString("screenOrientation", "landscape");
        final String showHome = json.optString("showHome", "1");
        final String jsCall = json.optString("jsCall", "");
        // Without startProgress the overload that lacks it is called, instead of one that gets
        // null.
        final String startProgress = json.has("startProgress") ? json.getString("startProgress") : null;
        runOnUiThread(() -> {
            if (startProgress != null) {
                DeviceUtils.ShowWebX5(openType, url, screenOrientation, showHome, jsCall, startProgress);
            } else {
                DeviceUtils.ShowWebX5(openType, url, screenOrientation, showHome, jsCall);
            }
        });
    }

    /**
     * Shows ("1") or hides ("0") the home button of the open web page.
     */
    public void ShowHome(String data) {
        runOnUiThread(() -> {
            // staticMe is read on the UI thread. When no page is open, nothing happens.
            BaseWebViewActivity page = BaseWebViewActivity.staticMe;
            if (page != null) {
                // Anything other than "0", null included, shows the home button.
                page.showHome(!"0".equals(data));
            }
        });
    }

    public void CloseX5WebView() {
        runOnUiThread(() -> {
            // Does nothing when no page is open.
            BaseWebViewActivity page = BaseWebViewActivity.staticMe;
            if (page != null) {
                page.finish();
            }
        });
    }
}
