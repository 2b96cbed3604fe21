/*
 * Exercises start-up: the application's tasks and logs, the asset-driven initConfig parsing, the
 * splash and loading overlay on AppActivity, and TaskDispatcher's threading. Most tests start the
 * app and then advance the main looper. The config tests instead spy on the application and run
 * initConfig against a mocked AssetManager that serves files from a map. A debug file written into
 * the external files directory switches debug mode on. isDebug, PLog.isEnableLog and m_deviceInfo
 * are static, so each configured() run sees what earlier runs in the same test left behind.
 */
package com.obnenor.erqiwu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.utils.DLApplication;
import com.utils.DeviceUtils;
import com.utils.GameLoadingStaticManager;
import com.utils.PLog;
import com.utils.launchstarter.TaskDispatcher;
import com.utils.launchstarter.task.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Start-up tasks, the config the game script reads, and the game's loading screen.
 */
public class StartupTest extends AppTest {

    /**
     * Joins every message ShadowLog captured for one tag, one per line, so tests can match
     * substrings; gives an empty string when the tag logged nothing.
     */
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void startupRunsTheFourTasksAndTimesThem() throws Exception {
        startApp();
        DLApplication application = DLApplication.getInstance();
        assertNotNull(application.jfbHandle);
        // TaskOne logs the name of the thread it ran on; matching the test thread's name shows
        // that it ran on the main thread, which under Robolectric is the test thread.
        assertTrue(logs("CatDogTaskOne").contains("--TaskOne--> " + Thread.currentThread().getName()));
        assertTrue(logs("CatDogTimeMonitor").contains("Application-onCreate:"));
        assertTrue(logs("CatDogTimeMonitor").contains("Application-onCreate-Over:"));
        assertEquals(1, DLApplication.isDebug);
        assertTrue(PLog.isEnableLog);

        // This log line comes from work that can finish later, so the test polls every 50 ms for
        // up to 10 s; if the deadline passes, the assertion below still fails.
        long end = System.currentTimeMillis() + 10000;
        while (!logs("CatDogDLApplication").contains("PackageName:com.obnenor.erqiwu") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("appsflyer-app-id", application.AppsFlyerId);
        assertTrue(logs("CatDogDLApplication").contains("PackageName:com.obnenor.erqiwu"));

        // The test expects getGAID, once the main looper has run, to end in the unavailable toast,
        // since no Play services are present under Robolectric.
        application.getGAID();
        idle();
        assertEquals("GooglePlayServices Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scriptReadsTheConfigAndTheSplashGoes() {
        startApp();
        // Right after start the splash is still up and the config value is already read; only
        // after the looper runs is the splash removed and the mcc and language values set.
        assertNotNull(splash());
        assertEquals("1", DeviceUtils.getInitconfig());
        idle();
        assertNull(splash());
        assertEquals("https://mcc.example.com/", DeviceUtils.getMcc());
        assertEquals("", DeviceUtils.getLanguage());
    }

    /**
     * Takes the content view's first child as a frame and returns its first ImageView child, or
     * null if it has none; it throws ClassCastException if that first child is not a ViewGroup.
     */
    private View splash() {
        ViewGroup frame = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof ImageView) {
                return frame.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void gameLoadingAdvancesStopsAndGoes() {
        startApp();
        GameLoadingStaticManager loading = GameLoadingStaticManager.getInstance();
        assertTrue(loading.isShowing());
        // One simulated second after start, the activity's loadingValue and the overlay's progress
        // both read 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, app.loadingValue);
        assertEquals(10, loading.getCurrentProgress());

        // Stopping halts the progress but keeps the overlay showing; another second leaves it at
        // 10, and only removeLoading hides it.
        app.stopGameLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, app.loadingValue);
        assertTrue(loading.isShowing());

        app.removeLoading();
        assertFalse(loading.isShowing());
    }

    /**
     * Runs initConfig afresh on the application with the given assets.
     */
    private DLApplication configured(Map<String, String> assets) throws Exception {
        // A spy keeps the real instance's field values and code, so initConfig runs for real while
        // getApplicationContext can be stubbed.
        DLApplication application = spy(DLApplication.getInstance());
        AssetManager assetManager = mock(AssetManager.class);
        // Each open(name) serves the mapped text as bytes in the default charset; a name missing
        // from the map throws FileNotFoundException, so tests cover absent config files.
        when(assetManager.open(anyString())).thenAnswer(call -> {
            String content = assets.get(call.<String>getArgument(0));
            if (content == null) {
                throw new FileNotFoundException();
            }
            return new ByteArrayInputStream(content.getBytes());
        });
        // Everything but getAssets is delegated to the real application.
        Context context = new ContextWrapper(DLApplication.getInstance()) {
            @Override
            public AssetManager getAssets() {
                return assetManager;
            }
        };
        doReturn(context).when(application).getApplicationContext();
        // m_deviceInfo is static, so it is cleared to make each initConfig run start without what
        // the previous run stored.
        DLApplication.m_deviceInfo = null;
        application.initConfig();
        return application;
    }

    /**
     * Arguments alternate name and content; an odd count throws ArrayIndexOutOfBoundsException on
     * the last name.
     */
    private static Map<String, String> assets(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The file lives in the app's external files directory and is not deleted, so it stays in
     * place for every later configured() call in the same test.
     */
    private void writeDebugFile(String content) throws Exception {
        File file = new File(DLApplication.getInstance().getExternalFilesDir(""), "debug.u3d");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
    }

    @Test
    public void baseconfigSetsTheDebugSwitch() throws Exception {
        // No baseconfig file, or one holding "x" or "0", leaves debug and logging off while no
        // debug file exists.
        configured(assets());
        assertEquals(0, DLApplication.isDebug);
        assertFalse(PLog.isEnableLog);

        configured(assets("baseconfig", "x"));
        assertEquals(0, DLApplication.isDebug);

        configured(assets("baseconfig", "0"));
        assertEquals(0, DLApplication.isDebug);

        // Once the debug file holds this exact text, baseconfig "0" turns debug on, and
        // _baseconfig keeps the single line as it is.
        writeDebugFile("cyh666");
        DLApplication single = configured(assets("baseconfig", "0"));
        assertEquals(1, DLApplication.isDebug);
        assertTrue(PLog.isEnableLog);
        assertArrayEquals(new String[]{"0"}, single._baseconfig);

        // A CRLF splits two lines; with debug on, the first entry reads "1" and the space inside
        // the second line is dropped.
        DLApplication two = configured(assets("baseconfig", "0\r\nhttps://a b.example"));
        assertEquals(1, DLApplication.isDebug);
        assertArrayEquals(new String[]{"1", "https://ab.example"}, two._baseconfig);

        // With the file content gaining a trailing newline and baseconfig's second line being "x",
        // debug stays off.
        writeDebugFile("cyh666\n");
        configured(assets("baseconfig", "0\nx"));
        assertEquals(0, DLApplication.isDebug);
    }

    @Test
    public void adjustAndSingularEntriesAreSplitAtTheBar() throws Exception {
        // The originals are saved first, because a singular_sdk value without a bar must leave the
        // key and secret exactly as they were.
        String key = DLApplication.getInstance().singular_sdk_key;
        String secret = DLApplication.getInstance().singular_sdk_secret;
        // Without a bar, adjustToken and adjustEvents both take the whole value and sandbox stays
        // off.
        DLApplication plain = configured(assets("adjust", "tok", "singular_sdk", "nobar"));
        assertEquals("tok", plain.adjustToken);
        assertEquals("tok", plain.adjustEvents);
        assertFalse(plain.isAdjustSandBox);
        assertEquals(key, plain.singular_sdk_key);
        assertEquals(secret, plain.singular_sdk_secret);

        // With three bar-separated fields, the token is the first field, adjustEvents keeps the
        // whole string, and a second field of "1" turns sandbox on; "k|s" splits into key and
        // secret.
        DLApplication sandbox = configured(assets("adjust", "tok|1|ev", "singular_sdk", "k|s"));
        assertEquals("tok", sandbox.adjustToken);
        assertEquals("tok|1|ev", sandbox.adjustEvents);
        assertTrue(sandbox.isAdjustSandBox);
        assertEquals("k", sandbox.singular_sdk_key);
        assertEquals("s", sandbox.singular_sdk_secret);

        // With only two fields, sandbox stays off even though the second one is "1".
        assertFalse(configured(assets("adjust", "tok|1")).isAdjustSandBox);
    }

    @Test
    public void dispatcherRunsMainTasksHereAndAwaitsOnlyTheWaitedOnes() throws Exception {
        // ran[0] records the thread of the main-thread task and ran[1] that of the waited-on task;
        // release holds the unwaited task until the end, and loose counts down once that task
        // finishes.
        Thread[] ran = new Thread[2];
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch loose = new CountDownLatch(1);
        TaskDispatcher.init(DLApplication.getInstance());
        TaskDispatcher.createInstance()
                .addTask(new Task() {
                    @Override
                    public void run() {
                        ran[0] = Thread.currentThread();
                    }

                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }
                })
                .addTask(new Task() {
                    @Override
                    public void run() {
                        try {
                            release.await();
                        } catch (InterruptedException ignored) {
                        }
                        loose.countDown();
                    }
                })
                .start();
        // A second dispatcher whose only task asks to be waited on sleeps 200 ms, so await() must
        // actually block for it.
        TaskDispatcher waiting = TaskDispatcher.createInstance().addTask(new Task() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
                ran[1] = Thread.currentThread();
            }

            @Override
            public boolean needWait() {
                return true;
            }
        });
        waiting.start();
        // await() returns after the waited task has run on another thread, while the first
        // dispatcher's unwaited task is still blocked; so await covers only needWait tasks, and
        // the main-thread task has already run on the test thread.
        waiting.await();
        assertSame(Thread.currentThread(), ran[0]);
        assertNotNull(ran[1]);
        assertNotSame(Thread.currentThread(), ran[1]);
        assertEquals(1, loose.getCount());
        // Releasing the blocked task shows it was alive all along and finishes within 5 s.
        release.countDown();
        assertTrue(loose.await(5, TimeUnit.SECONDS));
    }
}
