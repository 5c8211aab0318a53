/*
 * Checks the app's manifest receivers by sending broadcasts to the application and idling the main
 * looper so they run. Boot completion starts MainActivity only when the static DeviceConfig.device
 * is set to a set-top box, and the silent push action has exactly one receiver, which starts
 * nothing.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiversTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tablet() {
        // The device setting is static, so it is reset after every test to keep one test's value
        // from reaching the next.
        DeviceConfig.device = DeviceConfig.DEVICE_TABLET;
    }

    private void broadcast(String action) {
        mApp.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheAppOnASetTopBox() {
        DeviceConfig.device = DeviceConfig.DEVICE_STB;
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a receiver, not from an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootStartsNothingElsewhere() {
        // Without the set-top box setting, boot completion starts no activity.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void silentPushIsReceivedAndDropped() {
        Intent push = new Intent("tv.lfstrm.insys.action.ymp.SILENT_PUSH_RECEIVE");
        List<BroadcastReceiver> receivers = shadowOf(mApp).getReceiversForIntent(push);
        // Exactly one receiver matches the action, and it is a SilentPushReceiver.
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof SilentPushReceiver);
        broadcast(push.getAction());
        // Receiving the push starts neither an activity nor a service.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
