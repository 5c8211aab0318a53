/*
 * Exercises OSNotifications' scheduled notifications: createNotification stores an entry in
 * notifications.xml and sets an alarm for the earliest entry. A fired alarm either posts a tray
 * notification or, while the activity is resumed, starts the activity directly with the entry's
 * data. Time comes from Robolectric's clock, which idleFor advances, and fireAlarm delivers the
 * next scheduled alarm by hand. Each test starts with no stored entries and a created channel, and
 * reads mNow after that setup so all offsets count from it.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.lfstrm.insys.R;

@RunWith(RobolectricTestRunner.class)
public class OSNotificationsTest {
    private MainActivity mMain;
    private AlarmManager mAlarms;
    private NotificationManager mTray;
    private long mNow;

    @Before
    public void startApp() {
        mMain = App.start();
        mAlarms = (AlarmManager) mMain.getSystemService(Context.ALARM_SERVICE);
        mTray = (NotificationManager) mMain.getSystemService(Context.NOTIFICATION_SERVICE);
        OSNotifications.claerAllNotifications(mMain, false);
        OSNotifications.createNotificationChannel(mMain, "Reminders", "Programme reminders");
        // Read after setup so every offset passed to create counts from the same instant.
        mNow = now();
    }

    /** The time as the app's code reads it: Robolectric's clock, which idleFor moves on. */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /**
     * Schedules id at mNow plus inSeconds with one extra, programme set to value; 60 gives mNow +
     * 60000.
     */
    private void create(String id, long inSeconds, String value) {
        OSNotifications.createNotification(mMain, id, "Title " + id, "Text " + id, "ic_notification",
                new String[] {"programme"}, new String[] {value}, mNow + inSeconds * 1000, false);
    }

    /** The ids in notifications.xml, in their order. */
    private List<String> stored() throws Exception {
        // Reads the file directly and collects each id attribute, so the order compared is the
        // order in the file.
        String xml = new String(Files.readAllBytes(new File(Utils.getFilesDir(mMain), "notifications.xml").toPath()));
        List<String> ids = new ArrayList<>();
        Matcher id = Pattern.compile("<Notification id=\"([^\"]*)\"").matcher(xml);
        while (id.find()) {
            ids.add(id.group(1));
        }
        return ids;
    }

    private long alarm() {
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(mAlarms).peekNextScheduledAlarm();
        // -1 stands for no scheduled alarm, as after a full clear.
        return next == null ? -1 : next.getTriggerAtMs();
    }

    /** Lets the clock reach the alarm and delivers it, as the system does. */
    private void fireAlarm(int seconds) throws Exception {
        // The clock is moved past the trigger first, so the entry is already due when the alarm is
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(mAlarms).fireAlarm(shadowOf(mAlarms).peekNextScheduledAlarm());
        // Runs the work the alarm handling posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dueNotificationGoesToTheTrayAndOpensTheActivityWithItsData() throws Exception {
        create("n1", 60, "news");
        assertEquals(Arrays.asList("n1"), stored());
        assertEquals(mNow + 60000, alarm());

        // A paused activity makes the due entry go to the tray instead of starting the activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mMain);
        fireAlarm(61);
        Notification shown = shadowOf(mTray).getAllNotifications().get(0);
        assertEquals("Title n1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text n1", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("yes", tap.getStringExtra("IsSymphonyNotification"));
        assertEquals("news", tap.getStringExtra("programme"));
        // A shown entry is removed from the file.
        assertTrue(stored().isEmpty());

        // each resume clears the tray
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mMain);
        assertTrue(shadowOf(mTray).getAllNotifications().isEmpty());
    }

    @Test
    public void runningActivityGetsTheDataAtOnce() throws Exception {
        create("n1", 60, "news");
        fireAlarm(61);
        assertTrue(shadowOf(mTray).getAllNotifications().isEmpty());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("news", started.getStringExtra("programme"));
        assertEquals("yes", started.getStringExtra("IsSymphonyNotification"));
    }

    @Test
    public void entriesKeepTimeOrderAndOneEntryPerId() throws Exception {
        create("n1", 120, "a");
        create("n2", 60, "b");
        create("n3", 180, "c");
        // Stored by trigger time, not creation order: n2 at 60 s comes first and the alarm is set
        // for it.
        assertEquals(Arrays.asList("n2", "n1", "n3"), stored());
        assertEquals(mNow + 60000, alarm());

        // Creating n2 again replaces its entry and moves it to 200 s, so n1 at 120 s becomes the
        // earliest and takes the alarm.
        create("n2", 200, "b2");
        assertEquals(Arrays.asList("n1", "n3", "n2"), stored());
        assertEquals(mNow + 120000, alarm());

        // A time already past is not stored.
        create("past", -5, "d");
        assertEquals(Arrays.asList("n1", "n3", "n2"), stored());

        OSNotifications.cancelNotification(mMain, "n3", false);
        assertEquals(Arrays.asList("n1", "n2"), stored());

        // an entry that fell due is dropped by the next change
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        mNow = now();
        create("n4", 10, "e");
        // After 130 s, n1 at 120 s is past and dropped, n3 was cancelled, and n2 at 200 s is still
        // ahead; n4 at 10 s from the new time comes first.
        assertEquals(Arrays.asList("n4", "n2"), stored());

        OSNotifications.claerAllNotifications(mMain, false);
        assertTrue(stored().isEmpty());
        // Clearing also cancels the pending alarm.
        assertEquals(-1, alarm());
    }

    @Test
    public void eachTrayNotificationKeepsItsOwnData() throws Exception {
        create("n1", 60, "first");
        create("n2", 70, "second");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mMain);
        // 71 s passes both trigger times, so the one delivered alarm is expected to show both due
        // entries.
        fireAlarm(71);
        List<Notification> shown = shadowOf(mTray).getAllNotifications();
        assertEquals(2, shown.size());
        List<String> data = new ArrayList<>();
        for (Notification notification : shown) {
            data.add(notification.extras.getString(Notification.EXTRA_TITLE) + " "
                    + shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("programme"));
        }
        // Sorted so the check does not depend on the tray's order.
        data.sort(null);
        assertEquals(Arrays.asList("Title n1 first", "Title n2 second"), data);
    }
}
