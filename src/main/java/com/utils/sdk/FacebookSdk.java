/*
 * Bridges Facebook login into the Cocos script layer. init starts the Facebook SDK, creates a
 * callback manager and registers one login callback, and FacebookSignIn then starts a
 * read-permission login on the GL thread. The host activity must pass its results to
 * onActivityResult so the callback manager can deliver the outcome. Each outcome becomes a call on
 * cc.FacebookSDK._nativeCallback through SdkUtils: onLoginSuccess with user ID, token and expiry,
 * onLoginCancel, or onLoginError. The static helpers read the SDK's current token directly and
 * need no instance.
 */
package com.utils.sdk;

import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class FacebookSdk extends SDKClass implements IFacebookAccount {
    final static String TAG = "FacebookSdk";

    //定义一个静态成员变量
    private static FacebookSdk instance;
    //定义一个静态方法
    public static FacebookSdk getInstance() {
        // Created on first call and then reused; init is not called here, so the caller must still
        // call init with a Cocos2dxActivity context before sign-in.
        if (instance == null) {
            instance = new FacebookSdk();
        }
        return instance;
    }

    /**
     * Null until init runs, which is why onActivityResult checks it before forwarding.
     */
    private CallbackManager callbackManager;
    /**
     * Script function path that SdkUtils puts in front of every callback call made from this
     * class.
     */
    private static final String tsCallBackPath = "cc.FacebookSDK._nativeCallback";

    @Override
    public void init(Context context) {
        super.init(context);

        // The SDK is initialized before LoginManager is used, so the callback registration below
        // has a ready SDK.
        com.facebook.FacebookSdk.sdkInitialize(context);

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userID", accessToken.getUserId());
                            jsonObject.put("token", accessToken.getToken());
                            // Expiry is sent as epoch milliseconds from Date.getTime.
                            jsonObject.put("expires", accessToken.getExpires().getTime());
                            // 成功后会向后期发送 登录数据
                            callTSMethod("onLoginSuccess", jsonObject.toString());
                        } catch (Exception e){
                            // A JSON failure is reported as onLoginError with a fixed message
                            // instead of partial login data.
                            Cocos2dxActivity act = (Cocos2dxActivity)getContext();
                            act.runOnGLThread(() -> {
                                // 失败后会向后期发送 登录失败的原因
                                callTSMethod("onLoginError", "Data parse error");
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 失败后会向后期发送 登录取消
                        callTSMethod("onLoginCancel", "");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // 失败后会向后期发送 登录失败的原因
                        callTSMethod("onLoginError", exception.getMessage());
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            // Without this forwarding the registered callback never receives the login result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 开启facebook登录业务，传送需要登录的 权限id 列表 permissions
    @Override
    public void FacebookSignIn(String permissions) {
        Cocos2dxActivity act = (Cocos2dxActivity)getContext();
        act.runOnGLThread(() -> {
            // The comma list becomes a set, so "email,public_profile,email" yields two
            // permissions; spaces are not trimmed, and an empty string yields one empty entry.
            Set<String> set = new HashSet<>(Arrays.asList(permissions.split(",")));
            LoginManager.getInstance().logInWithReadPermissions(act, set);
        });
    }

    // 登出facebook业务
    @Override
    public void FacebookSignOut() {
        // No callback is sent to the script side for sign-out.
        LoginManager.getInstance().logOut();
    }

    // 获取用户的token, 用于用户请求用户信息等业务
    public static String getAccessToken() {
        // With no token or an expired one this returns an empty string instead of a stale token.
        if(!isLoggedIn()){
            return "";
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return accessToken.getToken();
        }
        return "";
    }

    // 用户facebook用户登录状态
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only when a current token exists and has not expired.
        return accessToken != null && !accessToken.isExpired();
    }

    private void callTSMethod(String methodName, String message) {
        SdkUtils.callTSMethod(getContext(), tsCallBackPath, "FacebookSdk", methodName, message);
    }
}
