/*
 * Tests Facebook and Google sign-in as AppActivity drives them. Results are delivered through
 * Robolectric's receiveResult, and the tests check the callback scripts that come out. Each script
 * starts with an SDK prefix, followed by the callback name, and then a payload in single quotes.
 * For Google, the Play services and Play Store packages are faked with the library's own trusted
 * certificate so sign-in goes past its availability check. Signing hashes are checked in the log
 * lines AppActivity writes at start.
 */
package com.obnenor.erqiwu;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.utils.sdk.FacebookSdk;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** Facebook and Google sign-in as AppActivity sets them up, with results through its onActivityResult. */
public class SignInTest extends AppTest {
    /**
     * The scripts take the form prefix + name + "', '" + payload + "');", for example
     * onLoginCancel with an empty payload.
     */
    private static final String FB = "cc.FacebookSDK._nativeCallback('", GG = "cc.GoogleSDK._nativeCallback('";

    /**
     * Delivers a result for an intent already started for a result and returns the scripts it
     * produced.
     */
    private List<String> result(Intent request, int resultCode, Intent data) {
        shadowOf(app).receiveResult(request, resultCode, data);
        return newScripts();
    }

    /**
     * receiveResult finds the request code by matching an intent the activity started, so a
     * placeholder is started first with that code.
     */
    private List<String> result(int requestCode, int resultCode, Intent data) {
        Intent request = new Intent("request" + requestCode);
        app.startActivityForResult(request, requestCode);
        return result(request, resultCode, data);
    }

    /**
     * Google result data carries a Status under the "googleSignInStatus" extra.
     */
    private static Intent status(int code, String message) {
        return new Intent().putExtra("googleSignInStatus", new Status(code, message));
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    @Test
    public void activityResultsReachBothSdks() {
        startApp();
        // Request code 9001 with status 12501 is a Google cancel even under RESULT_OK, and 64206
        // cancelled is a Facebook cancel. Any other code produces no script.
        assertEquals(List.of(GG + "onLoginCancel', '');"), result(9001, RESULT_OK, status(12501, null)));
        assertEquals(List.of(FB + "onLoginCancel', '');"), result(64206, RESULT_CANCELED, null));
        assertEquals(List.of(), result(1234, RESULT_CANCELED, status(8, null)));
    }

    @Test
    public void facebookSignInStartsFacebookActivityAndReportsErrors() {
        startApp();
        AppActivity.FacebookSignIn("email,public_profile");
        idle();
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // Returning OK without data makes Facebook report the library's own message as an error.
        assertEquals(List.of(FB + "onLoginError', 'Unexpected call to LoginManager.onActivityResult');"),
                result(started.intent, RESULT_OK, null));
    }

    @Test
    public void facebookTokenCountsUntilExpiryOrSignOut() {
        startApp();
        long now = System.currentTimeMillis();
        // A token that expired a second ago counts as signed out with an empty token. One valid
        // for an hour counts as signed in with its value, and FacebookSignOut clears it.
        AccessToken.setCurrentAccessToken(token(now - 1000));
        assertFalse(FacebookSdk.isLoggedIn());
        assertEquals("", FacebookSdk.getAccessToken());
        AccessToken.setCurrentAccessToken(token(now + 3600_000));
        assertTrue(FacebookSdk.isLoggedIn());
        assertEquals("tok", FacebookSdk.getAccessToken());
        AppActivity.FacebookSignOut();
        assertFalse(FacebookSdk.isLoggedIn());
        assertEquals("", FacebookSdk.getAccessToken());
    }

    private static AccessToken token(long expires) {
        // Only the expiry varies between the tokens these tests build.
        return new AccessToken("tok", "000000000000000", "user", Set.of("email"), null, null, null,
                new Date(expires), null, null);
    }

    @Test
    public void googleSignInWithoutPlayServicesReportsUnavailable() {
        startApp();
        // Without Play services it reports unavailable at once and starts no activity.
        AppActivity.GoogleSignIn();
        assertEquals(List.of(GG + "onLoginError', 'GOOGLE_PLAY_SERVICE_UNAVAILABLE');"), newScripts());
        assertNull(shadowOf(app).getNextStartedActivityForResult());
    }

    /** Play services and the Play Store look installed when signed with the first certificate the library trusts. */
    @Test
    public void googleSignInWithPlayServicesStartsSignInAndReportsTheAccount() throws Exception {
        // Reads the first certificate in the library's trusted list by reflection, along with the
        // method that returns its bytes.
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Object cert = ((Object[]) certs.get(null))[0];
        Method bytes = cert.getClass().getSuperclass().getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        // Installs both packages signed with those bytes, so the library accepts them as genuine.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 240000000;
            info.signatures = new Signature[]{new Signature((byte[]) bytes.invoke(cert))};
            packages().installPackage(info);
        }
        startApp();
        // The library's store of the signed-in account (what its sign-in screen writes) holds one
        // whose ID token has expired, so the sign-in screen is shown again.
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.createDefault());
        // No script comes straight away; instead the sign-in screen starts with request code 9001.
        AppActivity.GoogleSignIn();
        assertEquals(List.of(), newScripts());
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        List<String> scripts = result(started.intent, RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        // Success carries the account as a JSON object that includes its email.
        assertTrue(scripts.get(0), scripts.get(0).startsWith(GG + "onLoginSuccess', '{")
                && scripts.get(0).contains("\"email\":\"<<default account>>\""));
        zbn.zbc(app).zbd();
    }

    @Test
    public void googleCancelCodesAreCancelsAndOtherFailuresEscapedErrors() {
        startApp();
        // Status 16 counts as a cancel. A cancel without data becomes code 8 with an empty
        // message. Other failures are sent as "code: message", with the quote escaped, the
        // backslash doubled and the newline written as \n, so the text stays inside the
        // single-quoted argument.
        assertEquals(List.of(GG + "onLoginCancel', '');"), result(9001, RESULT_CANCELED, status(16, null)));
        assertEquals(List.of(GG + "onLoginError', '8: ');"), result(9001, RESULT_CANCELED, null));
        assertEquals(List.of(GG + "onLoginError', '7: it\\'s C:\\\\x\\nend');"),
                result(9001, RESULT_OK, status(7, "it's C:\\x\nend")));
    }

    @Test
    public void googleSignOutReportsCompletion() throws Exception {
        startApp();
        // Completion arrives from another thread, so the test polls up to 500 times at 10 ms,
        // about 5 seconds. The payload is 'false'.
        AppActivity.GoogleSignOut();
        List<String> scripts = newScripts();
        for (int i = 0; i < 500 && scripts.isEmpty(); i++) {
            Thread.sleep(10);
            scripts = newScripts();
        }
        assertEquals(List.of(GG + "onLoginOutComplete', 'false');"), scripts);
    }

    @Test
    public void signingHashesAreLogged() throws Exception {
        Signature sig = new Signature("308201");
        PackageInfo info = packages().getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Both signatures and signingInfo hold the same signature, so it is found whichever of the
        // two the app reads.
        info.signatures = new Signature[]{sig};
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(info.signatures);
        startApp();
        // The expected SHA-1 of the signature bytes, which the app logs twice.
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest(sig.toByteArray());
        StringBuilder hex = new StringBuilder();
        // Formats the digest as upper-case hex pairs separated by colons, for example bytes 0xAB
        // 0x01 give "AB:01".
        for (byte b : sha1) hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
        // The same digest is logged in Base64 with no line wraps after "KeyHash: ".
        assertTrue(ShadowLog.getLogsForTag("CatDogAppActivity").stream()
                .anyMatch(l -> l.msg.equals("KeyHash: " + Base64.encodeToString(sha1, Base64.NO_WRAP))));
        assertTrue(hex.toString(), ShadowLog.getLogsForTag("GoogleLogin").stream()
                .anyMatch(l -> l.msg.endsWith("SHA1 = " + hex)));
    }
}
