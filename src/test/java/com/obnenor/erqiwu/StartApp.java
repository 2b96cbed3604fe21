/*
 * Boots the app under Robolectric in a landscape 640x360dp configuration with native graphics,
 * then lets the main looper run two simulated seconds so that delayed start-up work fires. It then
 * prints each script the Java-to-JS bridge collected and renders the decor view into a PNG. It
 * asserts nothing: the console lines and the image file are its whole output.
 */
package com.obnenor.erqiwu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: Android (here Robolectric) creates DLApplication from the manifest, then
 * takes AppActivity through onCreate, onStart and onResume. It prints the scripts that the game
 * received and saves the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out before the looper is advanced.
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Robolectric's main looper only runs delayed messages when its clock is moved on, so
        // timers such as the loading progress would never fire without this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        for (String script : Cocos2dxJavascriptJavaBridge.getScripts()) {
            System.out.println("[game script] " + script);
        }
        View screen = app.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the whole decor view, so the PNG shows the full
        // window, overlays included.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws FileNotFoundException.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppActivity started, loading at " + app.loadingValue + "%, screen saved to " + png.getAbsolutePath());
    }
}
