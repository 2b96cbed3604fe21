package com.obnenor.erqiwu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.utils.DLApplication;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts: DLApplication from the manifest runs its tasks, and AppActivity resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appActivityResumesWithTheConfigFromAssets() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(controller.get(), AppActivity.getInstance());

        DLApplication application = DLApplication.getInstance();
        assertArrayEquals(new String[]{"1"}, application._baseconfig);
        assertEquals("adjust-app-token", application.adjustToken);
        assertEquals("https://mcc.example.com/", application.mccStr);
    }
}
