package com.belnevel.mediaapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: the Application from the manifest, then the launcher activity. Writes the
 * window to target/start-screen.png and prints the log. Not a test; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = App.start();
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window's size. NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log priorities run from VERBOSE (2) to ASSERT (7). Subtracting 2 and clamping to
            // 0..5 picks one letter per priority; WARN (5) gives index 3, 'W'.
            System.out.println("VDIWEA".charAt(Math.min(Math.max(item.type - 2, 0), 5)) + "/" + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
    }
}
