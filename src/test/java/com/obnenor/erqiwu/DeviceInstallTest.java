/*
 * Checks the install path that the script starts with event code 13 and a file path, and the
 * unknown-sources round trip it falls back on when installs from this app are not permitted. It
 * also checks PermissionsHelper: which permissions it counts as granted, which it asks for, and
 * how it looks up their names. Robolectric shadows stand in for the package manager's install
 * flag, the dialogs, the started activities and the granted permissions. Each test calls startApp
 * before it touches app. Started intents are read with getNextStartedActivity, which consumes
 * them, so a later null check sees only activities started after the last read.
 */
package com.obnenor.erqiwu;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.provider.Settings;

import com.utils.*;

import org.junit.Test;
import org.mockito.Mockito;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

/** APK install asked by the script (event 13), the unknown-sources round trip, and permissions. */
public class DeviceInstallTest extends AppTest {

    /**
     * Writes a one-byte file named update.apk into the app's files directory, so the install path
     * finds an existing file. The bytes do not matter to these tests; only the name does, because
     * assertInstallStarted matches the URI ending /files/update.apk.
     */
    private String apk() throws Exception {
        File f = new File(app.getFilesDir(), "update.apk");
        Files.write(f.toPath(), new byte[]{1});
        return f.getPath();
    }

    /**
     * Fails with a NullPointerException rather than an assertion if nothing was started. The URI
     * must come from the app's file provider authority, and the intent must grant read permission,
     * because the installer reads the file through that URI.
     */
    private void assertInstallStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        String uri = i.getDataString();
        assertTrue(uri, uri.startsWith("content://com.obnenor.erqiwu.fileprovider/") && uri.endsWith("/files/update.apk"));
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertNotEquals(0, i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Matches whole messages only, so a message that merely contains msg does not count.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void allowedInstallStartsTheFileProviderIntent() throws Exception {
        startApp();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // With installs permitted, the intent starts during onEvent itself, with no idle needed.
        AndroidJavaBridge.onEvent(13, apk());
        assertInstallStarted();
    }

    @Test
    public void refusedInstallAsksThenInstallsOnlyOnOk() throws Exception {
        startApp();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        AndroidJavaBridge.onEvent(13, apk());
        // The refusal dialog is posted to the main looper, so it appears only after idle.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Nothing may start until the user answers the dialog.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The positive button opens the unknown-sources settings for this package, for a result
        // with request code 10086.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.obnenor.erqiwu", settings.intent.getDataString());
        assertEquals(10086, settings.requestCode);
        // Clears the queue so the null check after the cancel sees only activities started by that
        // result.
        shadowOf(app).clearNextStartedActivities();

        // A cancelled settings result shows a fresh dialog, not the old one again, and still
        // starts no install.
        shadowOf(app).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // An OK result starts the install at once.
        shadowOf(app).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertInstallStarted();
    }

    @Test
    public void missingApkStartsNothing() throws Exception {
        startApp();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Both a path to a file that does not exist and an empty path end without any started
        // activity.
        AndroidJavaBridge.onEvent(13, new File(app.getFilesDir(), "none.apk").getPath());
        AndroidJavaBridge.onEvent(13, "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storageResultsWriteOnlyWhenGranted() {
        startApp();
        // The permission arrays are empty both times, so the outcome follows the app's current
        // storage grants rather than the arrays passed in. Without the grants it logs under "tag";
        // with read and write storage granted, the same call logs under CatDogDeviceUtils.
        app.onRequestPermissionsResult(10088, new String[0], new int[0]);
        assertTrue(logged("tag", "存储权限获取失败"));
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        app.onRequestPermissionsResult(10088, new String[0], new int[0]);
        assertTrue(logged("CatDogDeviceUtils", "写入文件成功"));
    }

    @Test
    public void onlyMissingPermissionsAreRequested() {
        startApp();
        String[] asked = {CAMERA, RECORD_AUDIO};
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertFalse(PermissionsHelper.checkSelfPermission(app, CAMERA));
        assertTrue(PermissionsHelper.checkSelfPermission(app, RECORD_AUDIO));
        // Only the ungranted CAMERA remains of the two permissions asked for.
        assertArrayEquals(new String[]{CAMERA}, PermissionsHelper.getNotGrantPermissions(app, asked));

        // Returns true when it had to ask, and the request holds only the missing permission, with
        // the caller's request code.
        assertTrue(PermissionsHelper.requestPermissions(app, asked, 7));
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        shadowOf(app).grantPermissions(CAMERA);
        // Once every permission is granted it returns false and makes no new request: the last
        // request is still the same object.
        assertFalse(PermissionsHelper.requestPermissions(app, asked, 8));
        assertSame(request, shadowOf(app).getLastRequestedPermission());
    }

    @Test
    public void overlayPermissionIsSettingOrAppOp() {
        startApp();
        // A Mockito mock Activity, used to compare against the real activity.
        Activity noAppOps = Mockito.mock(Activity.class);
        ShadowSettings.setCanDrawOverlays(false);
        // With the overlay setting off, the mock fails the check while the real activity passes,
        // so the real activity's grant comes from something other than the setting. Turning the
        // setting on makes the mock pass too.
        assertFalse(PermissionsHelper.checkSelfPermission(noAppOps, SYSTEM_ALERT_WINDOW));
        assertTrue(PermissionsHelper.checkSelfPermission(app, SYSTEM_ALERT_WINDOW));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionsHelper.checkSelfPermission(noAppOps, SYSTEM_ALERT_WINDOW));
    }

    @Test
    public void rationaleForGivenPermissionAndNames() {
        startApp();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // Only the permission flagged for a rationale reports true.
        assertTrue(PermissionsHelper.shouldShowRequestPermissionRationale(app, CAMERA));
        assertFalse(PermissionsHelper.shouldShowRequestPermissionRationale(app, RECORD_AUDIO));
        // Three names give two strings, and the expected order is not the input order, so the test
        // fixes both the dropping of one entry and the order of the result.
        assertArrayEquals(new String[]{"000000000000000", "erqiwu"},
                PermissionsHelper.getPermissionName(app, new String[]{"app_name", CAMERA, "facebook_app_id"}));
    }
}
