/*
 * Tests both directions between the game script and native code. Event codes go in through
 * AndroidJavaBridge.onEvent and return a string or act on AppActivity; native calls come back out
 * as scripts that call a NativeBridge method. call() takes the one new script apart with fixed
 * markers and turns its method and arguments into a JSON array, so the tests compare calls as
 * JSON. Effects that the app posts to the main looper are checked after idle.
 */
package com.obnenor.erqiwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.utils.AndroidJavaBridge;
import com.utils.ConstDef;
import com.utils.DUID;
import com.utils.X5WebViewActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

/**
 * Script to native through AndroidJavaBridge.onEvent and AppActivity, and native to script
 * through the NativeBridge call.
 */
public class ScriptBridgeTest extends AppTest {

    /**
     * The method and arguments of the one NativeBridge call the game received.
     */
    private JSONArray call() throws Exception {
        // newScripts must have yielded exactly one script since the last read.
        List<String> scripts = newScripts();
        assertEquals(1, scripts.size());
        String script = scripts.get(0);
        // The method literal lies between "var m=" (6 characters) and ";var a=", and the arguments
        // between "var a=" and ";if(w.NativeBridge". Wrapping them as [method, args] must give
        // valid JSON.
        String method = script.substring(script.indexOf("var m=") + 6, script.indexOf(";var a="));
        String args = script.substring(script.indexOf("var a=") + 6, script.indexOf(";if(w.NativeBridge"));
        // The script both calls the method directly and pushes [m,a] onto a queue it creates when
        // missing.
        assertTrue(script.contains("w.NativeBridge[m].apply(w.NativeBridge,a)"));
        assertTrue(script.contains("(w.__NativeBridgeQueue=w.__NativeBridgeQueue||[]).push([m,a])"));
        return new JSONArray("[" + method + "," + args + "]");
    }

    private void assertCall(String expected) throws Exception {
        // Both sides are put through JSONArray, so spacing in the script does not affect the
        // comparison.
        assertEquals(new JSONArray(expected).toString(), call().toString());
    }

    @Test
    public void clipboardAndDeviceId() throws Exception {
        startApp();
        // Event 1 stores the text and returns "", and event 4 reads the same text back.
        assertEquals("", AndroidJavaBridge.onEvent(1, "room 42"));
        assertEquals("room 42", AndroidJavaBridge.onEvent(4, ""));

        // Event 3 returns 32 upper-case hex characters, the same on every call and the same as
        // DUID.getDUID.
        String duid = AndroidJavaBridge.onEvent(3, "");
        assertTrue(duid.matches("[0-9A-F]{32}"));
        assertEquals(duid, AndroidJavaBridge.onEvent(3, ""));
        assertEquals(duid, DUID.getDUID(app.getApplicationContext()));
    }

    @Test
    public void orientationRequestsAndModes() throws Exception {
        startApp();
        // Event 7 sets the orientation and echoes event 8 to the script. Portrait maps to portrait
        // and auto to sensor, while the unknown "sideways" falls back to sensor landscape and is
        // echoed as "landscape".
        AndroidJavaBridge.onEvent(7, "portrait");
        assertCall("[\"onEvent\",[8,\"portrait\"]]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        AndroidJavaBridge.onEvent(7, "auto");
        assertCall("[\"onEvent\",[8,\"auto\"]]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.getRequestedOrientation());
        AndroidJavaBridge.onEvent(7, "sideways");
        assertCall("[\"onEvent\",[8,\"landscape\"]]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());

        // Events 11, 10 and 9 give portrait, sensor and sensor landscape, applied only once the
        // main looper runs.
        AndroidJavaBridge.onEvent(11, "");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        AndroidJavaBridge.onEvent(10, "");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.getRequestedOrientation());
        AndroidJavaBridge.onEvent(9, "");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
    }

    @Test
    public void backButtonInitConfigInstallAndWebPage() throws Exception {
        startApp();
        AndroidJavaBridge.onEvent(5, "");
        // Events 5 and 12 each answer the script with "1".
        assertCall("[\"onEvent\",[5,\"1\"]]");
        AndroidJavaBridge.onEvent(12, "");
        assertCall("[\"onEvent\",[12,\"1\"]]");

        AndroidJavaBridge.onEvent(13, "/no/such.apk");
        // Event 13 records the path in ConstDef.apkpath even when no file exists there.
        assertEquals("/no/such.apk", ConstDef.apkpath);

        // Event 14 takes JSON and opens the web page activity for a result, carrying url and
        // screenOrientation, and openType "0".
        AndroidJavaBridge.onEvent(14, "{\"url\":\"https://game.example/page\",\"screenOrientation\":\"portrait\"}");
        idle();
        Intent page = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://game.example/page", page.getStringExtra("url"));
        assertEquals("portrait", page.getStringExtra("screenOrientation"));
        assertEquals("0", page.getStringExtra("openType"));
    }

    @Test
    public void anUnknownCodeDoesNothing() throws Exception {
        startApp();
        // An unknown code returns "" and sends no script.
        assertEquals("", AndroidJavaBridge.onEvent(99, "x"));
        assertTrue(newScripts().isEmpty());
    }

    @Test
    public void pageCallbacksTellTheScript() throws Exception {
        startApp();
        // hideBackBtn sends event 5 with "0", notifyBackHall sends event 6 with its flag as text,
        // and realClose sends event 16 with "".
        app.hideBackBtn();
        assertCall("[\"onEvent\",[5,\"0\"]]");
        app.notifyBackHall(false);
        assertCall("[\"onEvent\",[6,\"false\"]]");
        app.realClose();
        assertCall("[\"onEvent\",[16,\"\"]]");
    }

    @Test
    public void nativeEventsReachTheScriptIntact() throws Exception {
        startApp();
        // A single quote, double quotes, a newline, a backslash and a closing script tag must all
        // reach the script unchanged.
        String tricky = "it's \"quoted\"\nand \\ slashed</script>";
        AndroidJavaBridge.triggerEvent(2, tricky);
        assertEquals(tricky, call().getJSONArray(1).getString(1));
        // A null payload arrives as "".
        AndroidJavaBridge.triggerEvent(2, null);
        assertCall("[\"onEvent\",[2,\"\"]]");

        AndroidJavaBridge.adjustEventSuc("ad1");
        assertCall("[\"adjustEventSuc\",[\"ad1\"]]");
        AndroidJavaBridge.adjustEventFail("ad2", "no fill");
        assertCall("[\"adjustEventFail\",[\"ad2\",\"no fill\"]]");
        AndroidJavaBridge.adjustEvents();
        // adjustEvents sends one string with its parts joined by '|'.
        assertCall("[\"setAdJustEvents\",[\"adjust-app-token|0|\"]]");
        AndroidJavaBridge.selectImage("/a.png");
        assertCall("[\"imageSelect\",[\"/a.png\"]]");
        AndroidJavaBridge.selectVideo("/b.mp4");
        assertCall("[\"selectVideo\",[\"/b.mp4\"]]");
    }
}
