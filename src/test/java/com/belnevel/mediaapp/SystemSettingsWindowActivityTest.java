/*
 * Exercises the server settings screen. Each test opens it through its static show entry with four
 * presets of server, websocket server and port (defaults, current, rc and prod), plus six system
 * values, then builds the activity from MainActivity's started intent. The fields start from the
 * current preset, the preset buttons refill them, and save passes the three field texts to the
 * shadowed onSave, which writes them to the Calls log. The system info button opens a second
 * screen that shows the six values.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

import tv.lfstrm.insys.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemSettingsWindowActivityTest.ShadowSettings.class)
public class SystemSettingsWindowActivityTest {
    @Implements(SystemSettingsWindowActivity.class)
    public static class ShadowSettings extends org.robolectric.shadows.ShadowActivity {
        /**
         * Replaces the real save with a log entry of the three strings in field order.
         */
        @Implementation
        protected void onSave(String server, String websocketServer, String websocketPort) {
            Calls.record("onSave", server, websocketServer, websocketPort);
        }
    }

    private SystemSettingsWindowActivity mSettings;

    @Before
    public void show() {
        MainActivity main = App.start();
        Calls.clear();
        // Each row is a server, a websocket server and a port; the last row holds OS, OS version,
        // model, firmware, kernel and memory, which the system info screen shows.
        SystemSettingsWindowActivity.show(main,
                "default.example", "ws-default.example", "1000",
                "current.example", "ws-current.example", "2000",
                "rc.example", "ws-rc.example", "3000",
                "prod.example", "ws-prod.example", "4000",
                "Android", "15", "Pixel", "fw-1", "6.1", "256");
        mSettings = Robolectric.buildActivity(SystemSettingsWindowActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the three fields in the same order onSave receives them.
     */
    private String[] fields() {
        return new String[] {
                ((EditText) mSettings.findViewById(R.id.MEDIAAPP_SERVER)).getText().toString(),
                ((EditText) mSettings.findViewById(R.id.MEDIAAPP_WEBSOCKET_SERVER)).getText().toString(),
                ((EditText) mSettings.findViewById(R.id.MEDIAAPP_WEBSOCKET_PORT)).getText().toString()};
    }

    @Test
    public void editedServerIsSaved() {
        assertEquals("[current.example, ws-current.example, 2000]", java.util.Arrays.toString(fields()));
        ((EditText) mSettings.findViewById(R.id.MEDIAAPP_WEBSOCKET_PORT)).setText("2001");
        mSettings.findViewById(R.id.MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON).performClick();
        assertEquals(Collections.singletonList("onSave current.example ws-current.example 2001"), Calls.all());
        assertTrue(mSettings.isFinishing());
    }

    @Test
    public void presetButtonsRefillTheFieldsAndCancelSavesNothing() {
        // Each preset button overwrites all three fields, and the defaults button brings back the
        // first row.
        mSettings.findViewById(R.id.MEDIAAPP_SYSTEM_SETTINGS_RC_BUTTON).performClick();
        assertEquals("[rc.example, ws-rc.example, 3000]", java.util.Arrays.toString(fields()));
        mSettings.findViewById(R.id.MEDIAAPP_SYSTEM_SETTINGS_PROD_BUTTON).performClick();
        assertEquals("[prod.example, ws-prod.example, 4000]", java.util.Arrays.toString(fields()));
        mSettings.findViewById(R.id.MEDIAAPP_SYSTEM_SETTINGS_DEFAULTS_BUTTON).performClick();
        assertEquals("[default.example, ws-default.example, 1000]", java.util.Arrays.toString(fields()));

        // Cancel closes the screen without calling onSave.
        mSettings.findViewById(R.id.MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON).performClick();
        assertTrue(mSettings.isFinishing());
        assertTrue(Calls.all().isEmpty());
    }

    /** A finger's tap at the middle of the view, through the window as a user's touch goes. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window location plus half the size gives the view's center in window coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Dispatching from the root lets hit testing pick the view; the down and up share one
        // point, 50 ms apart.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click from a touch is posted rather than run inline, so the looper must run before
        // the result shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void systemInfoButtonShowsTheSixValues() {
        // on the default phone-width screen all six buttons show their whole text
        int[] buttons = {R.id.MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON, R.id.MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON,
                R.id.MEDIAAPP_SYSTEM_SETTINGS_RC_BUTTON, R.id.MEDIAAPP_SYSTEM_SETTINGS_PROD_BUTTON,
                R.id.MEDIAAPP_SYSTEM_SETTINGS_SYSTEM_INFO_BUTTON, R.id.MEDIAAPP_SYSTEM_SETTINGS_DEFAULTS_BUTTON};
        for (int id : buttons) {
            App.assertWholeTextShown((TextView) mSettings.findViewById(id));
        }
        // Tapping the system info button starts a second activity while the settings screen stays
        // open.
        tap(mSettings.findViewById(R.id.MEDIAAPP_SYSTEM_SETTINGS_SYSTEM_INFO_BUTTON));
        Intent intent = shadowOf(mSettings).getNextStartedActivity();
        assertFalse(mSettings.isFinishing());
        SystemInfoActivity info = Robolectric.buildActivity(SystemInfoActivity.class, intent).setup().get();
        int[] ids = {R.id.MEDIAAPP_OS, R.id.MEDIAAPP_OS_VERSION, R.id.MEDIAAPP_MODEL_NAME,
                R.id.MEDIAAPP_FIRMWARE_VERSION, R.id.MEDIAAPP_KERNEL_VERSION, R.id.MEDIAAPP_MEMORY_CLASS};
        // Each value is shown behind its header-style label, such as X-Device-OS: Android.
        String[] expected = {"X-Device-OS: Android", "X-Device-OS-Version: 15", "X-Device-Model-Name: Pixel",
                "X-Device-Firmware-Version: fw-1", "X-Device-Kernel-Version: 6.1",
                "X-Device-Android-Process-Memory: 256"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) info.findViewById(ids[i])).getText().toString());
        }
    }
}
