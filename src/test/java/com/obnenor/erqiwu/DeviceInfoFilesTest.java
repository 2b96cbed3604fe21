/*
 * Exercises the DeviceUtils helpers against Robolectric shadows and Mockito mocks. The helpers
 * covered are the device id kept in preferences, version, rotation and ABI queries, CPU and memory
 * figures, asset and external-file reads, the debug switch and recursive deletion. Also covered
 * are image paths from URIs, the clipboard through AndroidJavaBridge.onEvent, media-scan
 * broadcasts, toasts, zlib decoding of Base64 text, and saving a bitmap to the gallery. Several
 * checks read the broadcasts the application sent or the preferences it wrote.
 */
package com.obnenor.erqiwu;

import static android.provider.Settings.Secure.ANDROID_ID;
import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.AssetManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.util.Base64;

import com.utils.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

/** Device info and the file, clipboard, zlib, MD5 and image helpers of DeviceUtils. */
public class DeviceInfoFilesTest extends AppTest {

    /**
     * Creates any missing parent folders, then writes or overwrites the file with text.
     */
    private static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        return Files.writeString(f.toPath(), text).toFile();
    }

    /**
     * Returns the most recent broadcast the application sent.
     */
    private static Intent lastBroadcast() {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return all.get(all.size() - 1);
    }

    /**
     * With no Android id set, the id is 32 upper-case hex digits, and the second call returns the
     * stored value unchanged. Clearing the activity's preferences removes the stored "GUID", so
     * the next call computes the id again from the Android id "a". The expected hash is the one
     * the test also gets from MD5Utils.getMD5("a", false), in upper case.
     */
    @Test
    public void deviceIdIsMd5OfAndroidIdOrUuidKept() {
        startApp();
        String random = DeviceUtils.GetDeviceId();
        assertTrue(random.matches("[0-9A-F]{32}"));
        assertEquals(random, DeviceUtils.GetDeviceId());

        app.getPreferences(0).edit().clear().commit();
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putString(cr, ANDROID_ID, "a");
        Settings.System.putString(cr, ANDROID_ID, "a");
        String md5 = "0cc175b9c0f1b6a831c399e269772661";
        assertEquals(md5.toUpperCase(), DeviceUtils.GetDeviceId());
        assertEquals(md5, MD5Utils.getMD5("a", false));
        assertEquals(md5.toUpperCase(), app.getPreferences(0).getString("GUID", null));
    }

    /**
     * getVersion joins the version name and code with "-". Rotation is reported as the string "0"
     * or "1" from ACCELEROMETER_ROTATION. The ABI bit count follows the supported 64-bit ABI list,
     * while is64BitAbi is judged from the native library folder, where a path ending in arm64
     * gives true and one ending in arm gives false.
     */
    @Test
    public void versionRotationAbiAndModel() {
        startApp();
        assertEquals("1.0-1", DeviceUtils.getVersion());
        assertEquals("1.0", DeviceUtils.getVersionName());
        assertEquals(1, DeviceUtils.getVersionCode());
        assertEquals("0", DeviceUtils.isAutoRotateOn());
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertEquals("1", DeviceUtils.isAutoRotateOn());

        ShadowBuild.setSupported64BitAbis(new String[0]);
        assertEquals("32", DeviceUtils.getDeviceAbiBit());
        ShadowBuild.setSupported64BitAbis(new String[]{"arm64-v8a"});
        assertEquals("64", DeviceUtils.getDeviceAbiBit());
        app.getApplicationInfo().nativeLibraryDir = "/data/app/x/lib/arm64";
        assertTrue(DeviceUtils.is64BitAbi(app));
        app.getApplicationInfo().nativeLibraryDir = "/data/app/x/lib/arm";
        assertFalse(DeviceUtils.is64BitAbi(app));
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", DLApplication.m_deviceInfo.getPhoneModel());
    }

    /**
     * The pid is set to the real JVM process so its CPU time can be read. The first rate is 0
     * because there is no earlier sample, and about 200 ms of busy loop makes the next rate
     * positive. For memory, only otherPss is set, to 51200 kB, and getPURSS reports 51200 / 1024 =
     * 50 MB. The activity is restored afterwards.
     */
    @Test
    public void cpuRateSinceLastCallAndPssInMegabytes() {
        startApp();
        DeviceUtils d = DLApplication.m_deviceInfo;
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        assertEquals(0.0, d.getProcessCpuRate(), 0);
        for (long end = System.nanoTime() + 200_000_000L; System.nanoTime() < end; ) {
            Math.sqrt(end);
        }
        double rate = d.getProcessCpuRate();
        assertTrue("rate " + rate, rate > 0);

        Activity activity = mock(Activity.class);
        ActivityManager am = mock(ActivityManager.class);
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        info.otherPss = 51200;
        when(activity.getSystemService(Context.ACTIVITY_SERVICE)).thenReturn(am);
        when(am.getProcessMemoryInfo(any())).thenReturn(new Debug.MemoryInfo[]{info});
        d.setActivity(activity, app);
        assertEquals(50.0f, d.getPURSS(), 0);
        d.setActivity(app, app);
    }

    /**
     * getAssetsContent returns null for a missing asset, while getAssetsContentOrg returns text
     * verbatim, with its line end, and "" when the asset is missing. In the mocked asset, \r\n, a
     * lone \r and \n each end a line, spaces are removed inside lines, and no empty element
     * follows the last line end.
     */
    @Test
    public void assetsReadWithSpacesAndLineEndsDropped() throws Exception {
        startApp();
        DeviceUtils d = DLApplication.m_deviceInfo;
        assertTrue(d.isFileExists("baseconfig"));
        assertFalse(d.isFileExists("nope"));
        assertArrayEquals(new String[]{"adjust-app-token|0|"}, d.getAssetsContent("adjust"));
        assertEquals("https://mcc.example.com/\n", d.getAssetsContentOrg("mcc_url", true));
        assertNull(d.getAssetsContent("nope"));
        assertEquals("", d.getAssetsContentOrg("nope", false));

        AssetManager assets = mock(AssetManager.class);
        when(assets.open("lines")).thenReturn(new ByteArrayInputStream("a b\r\nc\rd\n e \n".getBytes()));
        Context context = mock(Context.class);
        when(context.getAssets()).thenReturn(assets);
        DeviceUtils other = new DeviceUtils();
        other.init(context);
        assertArrayEquals(new String[]{"ab", "c", "d", "e"}, other.getAssetsContent("lines"));
    }

    /**
     * The debug switch is on only when debug.u3d in the external files folder holds exactly the
     * expected text; the same text with a trailing newline leaves it off. An empty path does not
     * exist, and reading a missing file gives null.
     */
    @Test
    public void sdFilesAndTheDebugSwitch() throws Exception {
        startApp();
        DeviceUtils d = DLApplication.m_deviceInfo;
        File debug = new File(app.getExternalFilesDir(""), "debug.u3d");
        assertFalse(d.isDebug());
        write(debug, "cyh666\n");
        assertFalse(d.isDebug());
        write(debug, "cyh666");
        assertTrue(d.isDebug());
        assertTrue(d.isFileExists_SD(debug.getPath()));
        assertArrayEquals("cyh666".getBytes(), d.getBytes_SD(debug.getPath()));
        assertFalse(d.isFileExists_SD(""));
        assertNull(d.getBytes_SD(debug.getPath() + ".x"));
    }

    /**
     * Needs only the application's files folder, so the activity is not started. deleteSingleFile
     * refuses a folder and deleteDirectory refuses a file, while delete removes either, nested
     * content included. A second delete of the gone folder returns false.
     */
    @Test
    public void deleteNestedDirectoryAndMissingPath() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache1");
        write(new File(dir, "a/b/c.txt"), "c");
        write(new File(dir, "a/d.txt"), "d");
        File single = write(new File(dir.getParentFile(), "one.txt"), "1");
        assertFalse(DeviceUtils.deleteSingleFile(dir.getPath()));
        assertFalse(DeviceUtils.deleteDirectory(single.getPath()));
        assertTrue(DeviceUtils.delete(dir.getPath()));
        assertFalse(dir.exists());
        assertTrue(DeviceUtils.delete(single.getPath()));
        assertFalse(single.exists());
        assertFalse(DeviceUtils.delete(dir.getPath()));
    }

    /**
     * A file URI yields its path and an https URI yields null. Content URIs are looked up through
     * the resolver, and the second query returns an empty cursor, which gives null and is closed
     * afterwards. onEvent 1 copies text that onEvent 4 then reads back. tip posts its toast to the
     * main looper, so idle() has to run before the check.
     */
    @Test
    public void imagePathClipboardScanAndTip() throws Exception {
        startApp();
        DeviceUtils d = DLApplication.m_deviceInfo;
        assertEquals("/sdcard/a.png", d.getImagePath(Uri.parse("file:///sdcard/a.png")));
        assertNull(d.getImagePath(Uri.parse("https://example.com/c.png")));
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{"/sdcard/c.png"});
        ContentProvider media = mock(ContentProvider.class);
        MatrixCursor empty = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        when(media.query(any(), any(), any(), any(), any())).thenReturn(cursor, empty);
        ShadowContentResolver.registerProviderInternal("media", media);
        assertEquals("/sdcard/c.png", d.getImagePath(Uri.parse("content://media/external/images/media/7")));
        assertNull(d.getImagePath(Uri.parse("content://media/external/images/media/8")));
        assertTrue(empty.isClosed());

        assertEquals("", AndroidJavaBridge.onEvent(4, ""));
        AndroidJavaBridge.onEvent(1, "copied text");
        assertEquals("copied text", AndroidJavaBridge.onEvent(4, ""));

        d.scanFile("/sdcard/c.png");
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, lastBroadcast().getAction());
        assertEquals("file:///sdcard/c.png", lastBroadcast().getDataString());

        DeviceUtils.tip("saved");
        idle();
        assertTrue(ShadowToast.showedToast("saved"));
    }

    /**
     * The 200 repeats with non-ASCII characters test a long input and the UTF-8 round trip. Half
     * the deflated bytes, bytes that are not zlib, and a lone "A" too short to decode to a byte
     * each give "".
     */
    @Test
    public void zlibRoundTripAndCorruptInputGivesEmpty() {
        String text = "{\"msg\":\"héllo 世界\"}".repeat(200);
        String packed = ZlibUtil.compress(text);
        assertEquals(text, DeviceUtils.GetParseMsg(packed));
        byte[] bytes = Base64.decode(packed, Base64.DEFAULT);
        String truncated = Base64.encodeToString(Arrays.copyOf(bytes, bytes.length / 2), Base64.DEFAULT);
        assertEquals("", DeviceUtils.GetParseMsg(truncated));
        assertEquals("", DeviceUtils.GetParseMsg(Base64.encodeToString("not zlib".getBytes(), 0)));
        assertEquals("", DeviceUtils.GetParseMsg("A"));
    }

    /**
     * The bitmap is written under qrcode on external storage, and the last broadcast carries that
     * file's URI.
     */
    @Test
    public void imageSavedInQrcodeFolderAndScanned() {
        startApp();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertTrue(ImageUtils.saveImageToGallery(app, bitmap, "share.jpg"));
        File saved = new File(Environment.getExternalStorageDirectory(), "qrcode/share.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(Uri.fromFile(saved), lastBroadcast().getData());
    }
}
