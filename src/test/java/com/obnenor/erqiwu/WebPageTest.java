/*
 * Drives the in-game web page end to end. open() fires AndroidJavaBridge.onEvent(14, json), takes
 * the Intent that AppActivity started, builds X5WebViewActivity from it, and grabs the WebView at
 * the start of webViewContainer. Tests then act as the WebView, calling the client callbacks the
 * page installed and the "jsb" JavaScript interface from another thread. They check the page's
 * progress bar, spinner, draggable home button, orientation, back key and the shared loading
 * overlay, and use told() to see which events went back to the game. The fields page, pageCtl and
 * web always refer to the most recently opened page.
 */
package com.obnenor.erqiwu;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.utils.AndroidJavaBridge;
import com.utils.GameLoadingStaticManager;
import com.utils.X5WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

/** The web page that the game opens over itself: X5WebViewActivity on BaseWebViewActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.utils")
public class WebPageTest extends AppTest {
    /**
     * The jsCall name is the one js() looks up, and startProgress 40 matches the loadingValue that
     * open() sets before opening.
     */
    private static final String PAGE = "{url:'https://game.example/',jsCall:'jsb',startProgress:'40'}";
    private ActivityController<X5WebViewActivity> pageCtl;
    private X5WebViewActivity page;
    private WebView web;

    /** Opens a page as the game does (onEvent 14), from the Intent that AppActivity started. */
    private X5WebViewActivity open(String json) throws Exception {
        return open(json, 1);
    }

    private X5WebViewActivity open(String json, int showHome) throws Exception {
        AndroidJavaBridge.onEvent(14, json);
        idle();
        // The showHome extra is added to the started Intent; 1 lets the home button appear, and 0
        // keeps it absent for the page's whole life. If nothing was started, this line throws
        // NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent.putExtra("showHome", showHome);
        pageCtl = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup();
        page = pageCtl.get();
        // The WebView must be the container's first child, or the cast fails.
        web = (WebView) ((ViewGroup) page.findViewById(R.id.webViewContainer)).getChildAt(0);
        return page;
    }

    /** Opens the usual page after the game's loading came to 40. */
    private X5WebViewActivity open() throws Exception {
        startApp();
        // The game's loading is set to 40 so that the page's bar starts where the game's loading
        // left off.
        app.loadingValue = 40;
        return open(PAGE);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void pageStarted() {
        // Robolectric loads nothing, so the test calls the page's WebViewClient itself with the
        // last loaded URL and no favicon.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
    }

    private void pageFinished() {
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** Whether the hall was sent NativeBridge onEvent(code, ...) since the last look. */
    private boolean told(int code) {
        // newScripts() only returns scripts added since the previous look, so each told() consumes
        // them; checking the same code twice needs a fresh event in between. The pattern matches
        // the generated call with the code as its first argument.
        return newScripts().stream().anyMatch(s -> s.contains("\"onEvent\";var a=[" + code + ","));
    }

    /** The page's own loading bar (the global overlay's sits deeper in the decor view). */
    private ProgressBar bar() {
        // The page's bar is the first child of the first RelativeLayout directly under the decor
        // view; the result is null if no such layout exists.
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof RelativeLayout) {
                return (ProgressBar) ((ViewGroup) decor.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    private void back() {
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private View home() {
        return page.findViewById(R.id.floating_menu_div);
    }

    private boolean homeShown() {
        // The button counts as hidden either when it is not in the layout at all or when its
        // parent's alpha is not 1.
        return home() != null && ((View) home().getParent()).getAlpha() == 1f;
    }

    private boolean touch(View v, int action, float x, float y) {
        // Coordinates are relative to the view; downTime is 0 and metaState is 0, and the events
        // are never recycled.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Calls a method of the page's JS interface as the WebView does: only if annotated, on its own thread. */
    private Object js(String name) throws Exception {
        // Only annotated methods are reachable from a page, so the test refuses any others. The
        // call runs on a fresh thread, as WebView calls do, and idle() then runs whatever the
        // method posted to the main thread. setAccessible is needed because the bridge's class
        // need not be public.
        Object bridge = shadowOf(web).getJavascriptInterface("jsb");
        Method m = bridge.getClass().getMethod(name);
        assertNotNull(name, m.getAnnotation(JavascriptInterface.class));
        m.setAccessible(true);
        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge));
        new Thread(call).start();
        Object result = call.get();
        idle();
        return result;
    }

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    private ValueCallback<Uri[]> choose(boolean capture) {
        // The file-chooser parameters are mocked with just the capture flag; onShowFileChooser
        // returning true means the page has kept the callback and must answer it later.
        WebChromeClient.FileChooserParams params = mock(WebChromeClient.FileChooserParams.class);
        when(params.isCaptureEnabled()).thenReturn(capture);
        @SuppressWarnings("unchecked") ValueCallback<Uri[]> cb = mock(ValueCallback.class);
        assertTrue(chrome().onShowFileChooser(web, cb, params));
        return cb;
    }

    private Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void loadsTheUrlAndFinishesBothLoadings() throws Exception {
        startApp();
        idleFor(1000);
        // The page bar starts at whatever the game's loading reached; while loading, the WebView
        // stays GONE and the game's overlay stays up.
        int loaded = app.loadingValue;
        assertTrue(loaded > 0);
        open(PAGE);
        assertEquals("https://game.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals(loaded, bar().getProgress());
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(GameLoadingStaticManager.getInstance().isShowing());

        pageStarted();
        pageFinished();
        // One second after the page finishes, the bar reads 99 and is hidden, the overlay is gone,
        // and the page shows in sensor landscape.
        idleFor(1000);
        assertEquals(99, bar().getProgress());
        assertEquals(View.GONE, bar().getVisibility());
        assertFalse(GameLoadingStaticManager.getInstance().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void inlineHtmlIsLoadedAsBase64AndAnErrorEndsTheLoading() throws Exception {
        startApp();
        // Inline HTML with openType 1 is loaded through loadData in base64, so the non-ASCII
        // character survives the round trip.
        open("{url:'<p>hi é</p>',openType:'1',screenOrientation:'portrait',startProgress:'0'}");
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        assertEquals("base64", data.encoding);
        assertEquals("<p>hi é</p>", new String(Base64.decode(data.data, Base64.DEFAULT)));

        // The requested portrait applies only once loading ends: the page stays landscape until
        // the error, then turns portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no net", "x");
        idleFor(100);
        assertEquals(View.GONE, bar().getVisibility());
        assertFalse(GameLoadingStaticManager.getInstance().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    public void spinnerTurnsInGreenUntilThePageHasFinished() throws Exception {
        // With the choreographer paused, animation frames advance only with the looper clock, so
        // two drawings differ only if time has passed between them.
        ShadowChoreographer.setPaused(true);
        open();
        idleFor(50);
        View spinner = page.findViewById(R.id.lv_circularCD);
        assertSame(page.findViewById(R.id.webViewContainer), web.getParent());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Bitmap before = draw(spinner);
        int[] px = new int[before.getWidth() * before.getHeight()];
        before.getPixels(px, 0, before.getWidth(), 0, 0, before.getWidth(), before.getHeight());
        // The spinner has at least one opaque pure green pixel, and no pixel has any red or blue,
        // so it is drawn only in green.
        assertTrue(Arrays.stream(px).anyMatch(c -> c == 0xFF00FF00));
        assertTrue(Arrays.stream(px).allMatch(c -> (c & 0xFF00FF) == 0));
        idleFor(200);
        // A changed drawing after 200 ms shows that the spinner is turning; after the page
        // finishes, it is GONE and its drawing no longer changes.
        assertFalse(before.sameAs(draw(spinner)));

        pageStarted();
        pageFinished();
        assertEquals(View.GONE, spinner.getVisibility());
        Bitmap stopped = draw(spinner);
        idleFor(200);
        assertTrue(stopped.sameAs(draw(spinner)));
    }

    @Test
    public void homeButtonComesWithThePageAndATapAsksThePageToGoBack() throws Exception {
        open();
        // The home button is not in the layout until the page has finished.
        assertNull(home());
        pageStarted();
        pageFinished();
        idle();
        assertTrue(homeShown());
        View home = home();
        // A 10 px move between down and up still counts as a tap: it asks the page to run willBack
        // instead of finishing.
        assertTrue(touch(home, MotionEvent.ACTION_DOWN, 20, 20));
        touch(home, MotionEvent.ACTION_MOVE, 30, 30);
        touch(home, MotionEvent.ACTION_UP, 30, 30);
        assertEquals("window.willBack();", shadowOf(web).getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());

        // Pausing removes the button, and resuming brings it back.
        pageCtl.pause();
        assertNull(home());
        pageCtl.resume();
        assertTrue(homeShown());
    }

    @Test
    public void jsInterfaceGivesTheIdsAndClosesThePage() throws Exception {
        open();
        // Both IDs come back unchanged from the extras of the Intent that opened the page.
        assertNotNull(js("getgaid"));
        assertEquals(page.getIntent().getStringExtra("gaid"), js("getgaid"));
        assertEquals(page.getIntent().getStringExtra("AppsFlyerId"), js("getAppsFlyerId"));
        pageStarted();
        pageFinished();
        assertTrue(homeShown());
        js("hideHome");
        assertFalse(homeShown());
        js("showHome");
        assertTrue(homeShown());
        // gameBack finishes the page and sends event 16 to the game, while exitH5 only finishes
        // the page.
        js("gameBack");
        assertTrue(page.isFinishing());
        assertTrue(told(16));

        open(PAGE);
        js("exitH5");
        assertTrue(page.isFinishing());

        // With showHome 0, not even the page's showHome call makes the button appear.
        open(PAGE, 0);
        js("hideHome");
        js("showHome");
        assertNull(home());

        open(PAGE);
        // When the page has no willBack function, the resulting console error closes the page and
        // sends event 16, as gameBack does.
        chrome().onConsoleMessage(new ConsoleMessage("willBack is not a function", "p", 1, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(page.isFinishing());
        assertTrue(told(16));
    }

    @Test
    public void uploadsComeFromTheChooserOrTheCameraAndLocalImagesFromTheirFile() throws Exception {
        open();
        ValueCallback<Uri[]> cb = choose(false);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // Without capture, a chooser wrapping GET_CONTENT is started with request code 1002, and
        // the picked data Uri is returned as a one-element array.
        assertEquals(1002, chooser.requestCode);
        Intent inner = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        Uri picked = Uri.parse("content://media/1");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        verify(cb).onReceiveValue(new Uri[]{picked});

        cb = choose(true);
        // With capture, the page first asks for CAMERA. A grant result of 0, together with an
        // activity that resolves the image-capture intent, leads to a capture request with code
        // 1001.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "cam";
        camera.activityInfo.name = "cam.Camera";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1001, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.obnenor.erqiwu.fileprovider", out.getAuthority());
        // The camera returns no data, so the page answers with the output Uri it created itself.
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
        verify(cb).onReceiveValue(new Uri[]{out});

        File img = new File(Environment.getExternalStorageDirectory(), "DCIM/shot.jpg");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), new byte[]{1, 2, 3});
        // A request carrying the local-image prefix plus a file path is served with that file's
        // bytes for a file in external storage, and gets null for a file in the app's data
        // directory.
        assertArrayEquals(new byte[]{1, 2, 3}, localImage(img).getData().readAllBytes());
        File prefs = new File(page.getDataDir(), "shared_prefs/p.xml");
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), new byte[]{4});
        assertNull(localImage(prefs));
    }

    private WebResourceResponse localImage(File file) {
        WebResourceRequest get = mock(WebResourceRequest.class);
        when(get.getUrl()).thenReturn(Uri.parse("http://webviewimg" + file.getPath()));
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get);
    }

    @Test
    public void anAlertIsAnsweredSoThePageGoesOn() throws Exception {
        open();
        JsResult alert = mock(JsResult.class);
        // The alert is confirmed at once and reported as handled, so the page's script is not left
        // waiting.
        assertTrue(chrome().onJsAlert(web, "u", "hi", alert));
        verify(alert).confirm();
    }

    @Test
    public void theGameHidesShowsAndClosesThePage() throws Exception {
        open();
        pageStarted();
        pageFinished();
        // Event 15 with "0" hides the home button and with "1" shows it again; event 17 closes the
        // page.
        AndroidJavaBridge.onEvent(15, "0");
        idle();
        assertFalse(homeShown());
        AndroidJavaBridge.onEvent(15, "1");
        idle();
        assertTrue(homeShown());
        AndroidJavaBridge.onEvent(17, "");
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void fakeProgressRunsTo99AndEndsWhenThePageHasFinished() throws Exception {
        open();
        pageStarted();
        // From 40, the bar creeps up slowly while the page loads: after 450 ms it is between 41
        // and 49.
        idleFor(450);
        int p = bar().getProgress();
        assertTrue(p > 40 && p < 50);
        pageFinished();
        idleFor(200);
        // Once the page finishes, the bar jumps 40 in 200 ms and is still shown; 150 ms later it
        // reaches 99 and hides.
        assertEquals(p + 40, bar().getProgress());
        assertEquals(View.VISIBLE, bar().getVisibility());
        idleFor(150);
        assertEquals(99, bar().getProgress());
        assertEquals(View.GONE, bar().getVisibility());

        open("{url:'u',screenOrientation:'auto',startProgress:'40'}");
        pageStarted();
        // A page that never finishes stops at 99 with the bar still shown, however long it waits;
        // finishing hides the bar within 60 ms, and "auto" maps to SENSOR.
        idleFor(10_000);
        assertEquals(99, bar().getProgress());
        assertEquals(View.VISIBLE, bar().getVisibility());
        pageFinished();
        idleFor(60);
        assertEquals(View.GONE, bar().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.getRequestedOrientation());
    }

    @Test
    public void dragIsClampedToTheScreenAndSnapsToTheNearerEdge() throws Exception {
        open();
        pageStarted();
        pageFinished();
        idle();
        View home = home();
        int w = home.getWidth();
        DisplayMetrics dm = page.getResources().getDisplayMetrics();
        int bottom = dm.heightPixels - page.getResources().getDimensionPixelSize(
                page.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        touch(home, MotionEvent.ACTION_DOWN, 20, 20);
        // A far drag up and left pins the button at 0,0.
        touch(home, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(0, home.getLeft());
        assertEquals(0, home.getTop());
        // A far drag down and right stops the button at the screen's right edge and at the height
        // minus the status bar, with its width unchanged.
        touch(home, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(dm.widthPixels, home.getRight());
        assertEquals(bottom, home.getBottom());
        assertEquals(w, home.getWidth());
        // This move puts the button's centre right of the middle, and releasing snaps it flush to
        // the right edge.
        touch(home, MotionEvent.ACTION_MOVE, 20 - dm.widthPixels / 2 + w, 20);
        assertTrue(home.getLeft() + w / 2 > dm.widthPixels / 2);
        touch(home, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(dm.widthPixels, home.getRight());

        touch(home, MotionEvent.ACTION_DOWN, 20, 20);
        // This move puts the centre left of the middle; releasing snaps it to the left edge while
        // keeping its height, and since none of these gestures was a tap, no script runs.
        touch(home, MotionEvent.ACTION_MOVE, 20 - dm.widthPixels / 2 - w, 20);
        assertTrue(home.getLeft() + w / 2 < dm.widthPixels / 2);
        touch(home, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(0, home.getLeft());
        assertEquals(bottom, home.getBottom());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    /** Robolectric's clock starts near 0 (a device's is past 1970), so it first runs past 3 s. */
    @Test
    public void onlyASecondBackKeyWithinThreeSecondsClosesThePage() throws Exception {
        open();
        // The first press shows the toast. A second press 3.1 s later counts as a new first press,
        // so the page stays open and sends no event 6.
        idleFor(3000);
        back();
        assertEquals("Press the back button again to exit", ShadowToast.getTextOfLatestToast());
        idleFor(3100);
        back();
        assertFalse(page.isFinishing());
        assertFalse(told(6));
        // A press 2.9 s after the previous one finishes the page and sends event 6.
        idleFor(2900);
        back();
        assertTrue(page.isFinishing());
        assertTrue(told(6));
    }

    @Test
    public void chooserGivesEveryPickedFileAndACancelGivesNull() throws Exception {
        open();
        ValueCallback<Uri[]> cb = choose(false);
        Uri a = Uri.parse("content://media/1");
        Uri b = Uri.parse("content://media/2");
        // When several files are picked, every Uri in the ClipData is passed on in order.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        verify(cb).onReceiveValue(new Uri[]{a, b});

        cb = choose(false);
        // A cancelled chooser is answered with null, so the page does not keep a pending callback.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        verify(cb).onReceiveValue(null);

        cb = choose(true);
        // A denied camera grant (-1) also answers with null instead of starting the camera.
        page.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        verify(cb).onReceiveValue(null);
    }

    /** A home button hidden by the game stays hidden through a pause, until the game shows it. */
    @Test
    public void hiddenHomeButtonStaysHiddenUntilTheGameShowsIt() throws Exception {
        open();
        pageStarted();
        pageFinished();
        AndroidJavaBridge.onEvent(15, "0");
        idle();
        assertFalse(homeShown());
        // A pause and resume do not undo the game's hide; only event 15 with "1" does.
        pageCtl.pause().resume();
        assertFalse(homeShown());
        AndroidJavaBridge.onEvent(15, "1");
        idle();
        assertTrue(homeShown());
    }
}
