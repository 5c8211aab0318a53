/*
 * Tests the alert dialog wrapper that shows a native-requested dialog and reports button presses
 * back through OnButtonClicked, which a shadow records into Calls. show builds an alert with a
 * fixed message and title, runs its show on the engine thread and returns the latest platform
 * dialog. press clicks each visible button in positive, neutral, negative order and notes which id
 * reached the engine, so each dialog type can be checked by one string.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertWindowTest.ShadowAlertNatives.class)
public class AlertWindowTest {
    @Implements(AlertWindow.class)
    public static class ShadowAlertNatives {
        /**
         * Records the pointer and button id instead of calling into native code.
         */
        @Implementation protected void OnButtonClicked(long p, int id) { Calls.record("OnButtonClicked", p, id); }
    }

    /**
     * The order of this array fixes the order of labels in press's output, so Cancel=1 listed
     * first means Cancel sits in the positive slot.
     */
    private static final int[] SLOTS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
            DialogInterface.BUTTON_NEGATIVE};

    private MainActivity mMain;

    @Before
    public void startApp() {
        mMain = App.start();
        Calls.clear();
    }

    private AlertDialog show(int type, long pointer) {
        // The message comes before the title: the first test reads "Update" back as the title and
        // "Update now?" as the message.
        AlertWindow alert = new AlertWindow(mMain, "Update now?", "Update", type);
        alert.setCppPointer(pointer);
        // Showing runs through the engine thread, as it would when native code asks for the
        // dialog.
        App.onEngineThread(alert::show);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The labels in the positive, neutral and negative slots, and the ids their presses give. */
    private static String press(AlertDialog dialog) {
        List<String> buttons = new ArrayList<>();
        for (int slot : SLOTS) {
            Button button = dialog.getButton(slot);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                Calls.clear();
                button.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                buttons.add(button.getText() + "=" + String.join(",", Calls.all()).replace("OnButtonClicked 41 ", ""));
            }
        }
        return buttons.toString();
    }

    @Test
    public void dialogShowsItsButtonsAndReportsThePress() {
        AlertDialog dialog = show(1, 41);
        assertTrue(dialog.isShowing());
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("Update now?", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed without pressing one of its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("OnButtonClicked 41 0"), Calls.all());
    }

    @Test
    public void eachTypeHasItsButtonsAndIds() {
        String[] expected = {
                "[Ok=0]", "[Cancel=1, Ok=0]", "[No=3, Yes=2]", "[Cancel=1, No=3, Yes=2]", "[Ignore=6, Retry=5, Abort=4]",
                "[Cancel=1, Retry=5]", "[Don't Allow=8, Allow=7]", "[Continue=9]", "[Cancel=1, Continue=9]",
                "[Retry=5, Continue=9]", "[Cancel=1, Enable=10]", "[Disable=11, Continue=9]", "[Later=12, Okay=0]", "[]"};
        // Types 0 to 13 are checked in turn; type 13 shows no visible buttons at all, giving "[]".
        for (int type = 0; type < expected.length; type++) {
            assertEquals("type " + type, expected[type], press(show(type, 41)));
        }
    }

    @Test
    public void pressesAfterThePointerIsClearedAreDropped() {
        // With pointer 0 the press must not reach the engine.
        AlertDialog dialog = show(0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Calls.all().isEmpty());
    }
}
