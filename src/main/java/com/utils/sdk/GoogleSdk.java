/*
 * Runs Google Sign-In for the Cocos script layer. init builds a sign-in client from the
 * google_client_id string resource, asking for an ID token and email. GoogleSignIn first checks
 * Play services, then either reuses a cached unexpired account or launches the sign-in activity
 * under RC_SIGN_IN. The host activity must forward its result to onActivityResult, which parses
 * the returned account. Every outcome reaches cc.GoogleSDK._nativeCallback through SdkUtils as
 * onLoginSuccess, onLoginCancel, onLoginError or onLoginOutComplete.
 */
package com.utils.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class GoogleSdk extends SDKClass implements IGoogleAccount {
    final static String TAG = "GoogleSdk";
    /**
     * Request code that links the sign-in activity's result back to onActivityResult; results with
     * other codes are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String tsCallBackPath = "cc.GoogleSDK._nativeCallback";

    /**
     * Set in init; GoogleSignIn and GoogleSignOut both use it, so init must run first.
     */
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void init(Context context){
        super.init(context);

        // Configure Google Sign In
        configureGoogleSignIn();
    }

    private void configureGoogleSignIn() {
        String packageName = getContext().getPackageName();

        // 动态获取 google_client_id
        int resId = getContext().getResources().getIdentifier(
                "google_client_id", "string", packageName);
        // getIdentifier returns 0 when no string named google_client_id exists, and getString then
        // throws, so the resource must be present for init to finish.
        String google_client_id = getContext().getString(resId);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(google_client_id) // client_id: 这里使用google后台配置项目中生成的`client_id`
                .requestEmail()
                .build();
        // The client is bound to the activity, so the context given to init must be a
        // Cocos2dxActivity.
        mGoogleSignInClient = GoogleSignIn.getClient((Cocos2dxActivity)this.getContext(), gso);
    }

    @Override
    public void GoogleSignIn() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        // Any status other than SUCCESS, such as a missing or outdated Play services app, ends the
        // attempt with a fixed error string.
        if (resultCode != ConnectionResult.SUCCESS) {
            // 谷歌服务不可用，需要检查 是否此设备受支持
            Log.e(TAG, "Google Play services unavailable: " + resultCode);
            callTSMethod("onLoginError", "GOOGLE_PLAY_SERVICE_UNAVAILABLE");
            return;
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        // A cached account whose ID token is still valid skips the sign-in screen and is reported
        // as a success right away.
        if (account == null || account.isExpired()) {
            // Intent directing the user to sign in.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            ((Cocos2dxActivity)getContext()).startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            // Reuses the same success path as a fresh sign-in, so the script side sees no
            // difference.
            updateAccount(account);
        }
    }

    @Override
    public void GoogleSignOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener(task -> {
            Log.d(TAG, "Google Sign-Out Successful" + task.isSuccessful());
            // Sends the task's success flag as the text "true" or "false".
            callTSMethod("onLoginOutComplete", String.valueOf(task.isSuccessful()));
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The account task is already complete here, so handleSignInResult can read it at
            // once.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed task as ApiException, which carries the status code used
            // below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateAccount(account);
        } catch (ApiException e) {
            int code = e.getStatusCode();
            Log.w(TAG, "Login Failed: " + code);
            // Both cancel codes map to onLoginCancel; every other failure code goes to
            // onLoginError with the exception message.
            if (code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || code == GoogleSignInStatusCodes.CANCELED) {
                callTSMethod("onLoginCancel", "");
                return;
            }
            callTSMethod("onLoginError", e.getMessage());
        }
    }

    private void updateAccount(GoogleSignInAccount account) {
        JSONObject jsonObject = new JSONObject();
        try {
            // These four fields make up the success JSON; a JSONException from put is reported as
            // onLoginError.
            jsonObject.put("id", account.getId());
            jsonObject.put("account", account.getAccount());
            jsonObject.put("idToken", account.getIdToken());
            jsonObject.put("email", account.getEmail());
            callTSMethod("onLoginSuccess", jsonObject.toString());
        } catch (Exception e) {
            // 失败后会向cocos发送 登录失败的原因
            callTSMethod("onLoginError", "Data parse error");
        }
    }

    private void callTSMethod(String methodName, String arg) {
        SdkUtils.callTSMethod(getContext(), tsCallBackPath, "GoogleSdk", methodName, arg);
    }
}
