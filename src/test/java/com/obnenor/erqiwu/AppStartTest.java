/*
 * Starts the app, then checks that AppActivity is the registered instance and that DLApplication
 * has read its config from the test assets.
 */
package com.obnenor.erqiwu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.utils.DLApplication;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;

/**
 * The app starts: DLApplication from the manifest runs its tasks, and AppActivity resumes.
 */
public class AppStartTest extends AppTest {

    @Test
    public void appActivityResumesWithTheConfigFromAssets() {
        startApp();
        assertSame(app, AppActivity.getInstance());

        DLApplication application = DLApplication.getInstance();
        assertArrayEquals(new String[]{"1"}, application._baseconfig);
        // The token is the first "|"-separated field of the adjust asset line, and mccStr is the
        // mcc_url asset without its line end.
        assertEquals("adjust-app-token", application.adjustToken);
        assertEquals("https://mcc.example.com/", application.mccStr);
    }
}
