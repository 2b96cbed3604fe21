package com.obnenor.erqiwu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.utils.DLApplication;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the tests that run the app. Robolectric creates DLApplication from the manifest before
 * each test; startApp then takes AppActivity to resumed, as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity app;
    private int seenScripts;

    protected AppActivity startApp() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
        // Marks the scripts sent during start-up as seen, so a test gets only its own.
        newScripts();
        return app;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The scripts that the game received since the last call, once the queued work has run.
     */
    protected List<String> newScripts() {
        idle();
        List<String> all = Cocos2dxJavascriptJavaBridge.getScripts();
        // Copied out of the shared list, which keeps growing. seenScripts is the count already
        // returned.
        List<String> fresh = new ArrayList<>(all.subList(seenScripts, all.size()));
        seenScripts = all.size();
        return fresh;
    }

    /**
     * Each test is a new process on Android: the start-up tasks still running are stopped (their
     * sleeps end early), and the config that DLApplication keeps in a static is dropped, so that
     * the next test's application reads it again.
     */
    @After
    public void endProcess() throws InterruptedException {
        // Gives up after ten seconds, so a task that ignores interrupts cannot hang the run.
        long end = System.currentTimeMillis() + 10000;
        // A thread counts as a start-up task while any of its frames is in com.utils.task. It is
        // interrupted until that is no longer so.
        for (Thread thread = startupTaskThread(); thread != null && System.currentTimeMillis() < end; thread = startupTaskThread()) {
            thread.interrupt();
            // A short pause lets the interrupted thread leave the task before the next scan.
            Thread.sleep(10);
        }
        DLApplication.m_deviceInfo = null;
    }

    private static Thread startupTaskThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.utils.task.")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }
}
