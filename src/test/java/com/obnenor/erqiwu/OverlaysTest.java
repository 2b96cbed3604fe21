/*
 * Tests the app's overlays on real Robolectric activities. The shared game-loading overlay follows
 * the resumed activity and shows progress. The web-loading background is sized to the screen. The
 * log panel colours lines by level and keeps a limited history. The tests also cover the edit box
 * settings and the package receiver declared in the manifest. Overlays post their changes to the
 * main looper, so the tests run it with idle or idleFor before they check what is on screen.
 * Helpers find views by their place in the tree, so the tests depend on where each overlay adds
 * its children.
 */
package com.obnenor.erqiwu;

import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.*;
import android.widget.*;

import com.utils.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** Loading overlays, the log panel, the edit box settings and the install receiver. */
public class OverlaysTest extends AppTest {

    /**
     * setup drives the activity through create, start and resume, so it becomes the resumed
     * activity the loading overlay follows.
     */
    private static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ViewGroup decor(Activity a) {
        return (ViewGroup) a.getWindow().getDecorView();
    }

    /**
     * The last child is the one added most recently.
     */
    private static View top(ViewGroup parent) {
        return parent.getChildAt(parent.getChildCount() - 1);
    }

    /**
     * A depth-first search in pre-order that includes v itself, returning the first view of the
     * type, or null. ProgressBar is not a TextView, so the first TextView found in an overlay is
     * its percentage label.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The bar's value and the label must agree, for example 42 and "42%".
     */
    private static void assertProgress(View overlay, int progress) {
        assertEquals(progress, find(overlay, ProgressBar.class).getProgress());
        assertEquals(progress + "%", find(overlay, TextView.class).getText().toString());
    }

    @Test
    public void gameLoadingFollowsResumedActivityWithProgress() {
        startApp();
        // After startApp, the loading overlay is the top child of the app's decor view.
        View overlay = top(decor(app));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // 0x80000000 is black at half alpha.
        assertEquals(0x80000000, ((ColorDrawable) find(overlay, ImageView.class).getBackground()).getColor());
        // Progress rises on a timer: after 350 ms of main-looper time it reads 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertProgress(overlay, 3);

        // After stopGameLoading, progress updates still apply, and the next resumed activity takes
        // the same overlay into its own decor.
        app.stopGameLoading();
        GameLoadingStaticManager.getInstance().updateProgress(42);
        Activity next = newActivity();
        assertSame(decor(next), overlay.getParent());
        assertProgress(overlay, 42);

        // Once hidden, the overlay stays where it was: another resumed activity does not move it.
        GameLoadingStaticManager.getInstance().hide();
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        newActivity();
        assertSame(decor(next), overlay.getParent());
    }

    @Test
    public void gameLoadingShowsAgainOnCurrentActivity() {
        startApp();
        View overlay = top(decor(app));
        // After removeLoading has hidden it, show brings the same view back on the current
        // activity within a second of looper time.
        app.removeLoading();
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        GameLoadingStaticManager.getInstance().show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(decor(app), overlay.getParent());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void hideBeforeTheRetryWithoutActivityKeepsTheLoadingHidden() {
        // Runs with no activity started. A hide that comes after a pending show must win: a second
        // later the overlay is still not showing.
        GameLoadingStaticManager loading = GameLoadingStaticManager.getInstance();
        loading.hide();
        loading.show();
        idle();
        loading.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading.isShowing());
    }

    @Test
    public void webLoadingShowsProgressHidesAndRemoves() {
        Activity a = newActivity();
        ViewGroup decor = decor(a);
        int before = decor.getChildCount();
        // The background goes in directly above the decor's existing children, and the bar goes on
        // top of it.
        GameLoadingBgManager loading = new GameLoadingBgManager(a);
        loading.addLoadingBackground(30);
        View background = decor.getChildAt(before);
        View bar = top(decor);
        assertProgress(bar, 30);
        DisplayMetrics screen = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        // The bar width is 733 scaled by the longer screen side over 1334, then truncated. For
        // example, 1334 gives 733 and 2000 gives (int) 1098.95, which is 1098.
        float scaleX = (float) Math.max(screen.widthPixels, screen.heightPixels) / 1334;
        assertEquals((int) (733 * scaleX), find(bar, ProgressBar.class).getLayoutParams().width);
        loading.updateProgress(60);
        // Clears the fullscreen flag so the later check shows that refreshLayout sets it again.
        a.getWindow().clearFlags(FLAG_FULLSCREEN);
        loading.refreshLayout();
        // Hiding leaves the background and the bar attached but GONE; removing detaches the
        // background and empties the bar's container.
        loading.hideLoadingBackground();
        idle();
        assertProgress(bar, 60);
        assertNotEquals(0, a.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        assertEquals(View.GONE, background.getVisibility());
        assertEquals(View.GONE, find(bar, ProgressBar.class).getVisibility());
        loading.removeLoadingBackground();
        idle();
        assertNull(background.getParent());
        assertEquals(0, ((ViewGroup) bar).getChildCount());
    }

    @Test
    public void logPanelColoursKeepsLast100AndCloses() {
        Activity a = newActivity();
        // The panel is added as the last child of the content view. Its second child holds the
        // line list; the second child of its first child is the close control.
        LogViewManager log = new LogViewManager(a);
        ViewGroup content = a.findViewById(android.R.id.content);
        ViewGroup panel = (ViewGroup) top(content);
        ViewGroup list = (ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0);
        // Levels match regardless of case. Each line ends with the level upper-cased in brackets
        // and then the message, for example "[INFO] m".
        String[] levels = {"error", "warn", "Info", "debug"};
        int[] colours = {Color.RED, Color.YELLOW, Color.CYAN, Color.WHITE};
        for (String level : levels) log.addLog("m", level);
        idle();
        for (int i = 0; i < levels.length; i++) {
            TextView line = (TextView) list.getChildAt(i);
            assertEquals(colours[i], line.getCurrentTextColor());
            assertTrue(line.getText().toString().endsWith("[" + levels[i].toUpperCase() + "] m"));
        }
        log.clearLogs();
        idle();
        assertEquals(0, list.getChildCount());

        // Of 105 lines only the latest 100 stay, oldest first, so n0 to n4 are dropped and n5
        // leads.
        for (int i = 0; i < 105; i++) log.addLog("n" + i, "info");
        idle();
        assertEquals(100, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().endsWith(" n5"));

        ((ViewGroup) panel.getChildAt(0)).getChildAt(1).performClick();
        // Clicking the close control detaches the whole panel from the content view.
        assertNull(panel.getParent());
    }

    @Test
    public void editBoxSettingsReachWindowAndEditBox() {
        startApp();
        EditBoxUtil.setEditBoxAdjust(true);
        // The mask keeps only the adjust bits: true gives pan and false gives resize.
        assertEquals(SOFT_INPUT_ADJUST_PAN, app.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST);
        EditBoxUtil.setEditBoxAdjust(false);
        assertEquals(SOFT_INPUT_ADJUST_RESIZE, app.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST);
        EditBoxUtil.setEditBoxBottomMargin(12.7f);
        // 12.7 becomes 12, so the fraction is truncated, not rounded.
        assertEquals(12, ((FrameLayout.LayoutParams) app.getEditBox().getLayoutParams()).bottomMargin);
    }

    @Test
    public void manifestReceiverHandlesAddedAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED}) {
            Intent intent = new Intent(action, Uri.parse("package:com.other.game"));
            // Looks up the receiver the manifest registers for each action and sends the broadcast
            // to it by class name.
            ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
            context.sendBroadcast(intent.setClassName(context, receiver.activityInfo.name));
        }
        idle();
        // The two log lines differ in form: the added line carries the whole data string followed
        // by Install, and the removed line carries only the package name followed by removed.
        assertTrue(ShadowLog.getLogsForTag("InstalledReceiver").stream().map(l -> l.msg).toList()
                .containsAll(List.of("onReceivepackage:com.other.gameInstall", "onReceivecom.other.gameremoved")));
    }
}
