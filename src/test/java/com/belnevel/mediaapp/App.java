package com.belnevel.mediaapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belnevel.symphony.SymphonyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Starts the app as Android would: the system creates RemoteControlAudioService when MainActivity
 * binds it and hands its binder to the connection.
 */
public final class App {
    private App() {
    }

    public static MainActivity start() {
        // a new process: no activity of an earlier test counts as running
        ReflectionHelpers.setStaticField(SymphonyActivity.class, "mNumRunnigActivities", 0);
        // nor its files folder, which FileProvider keeps per authority
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Created before the activity, so that its binder is registered by the time onCreate binds
        // the service.
        RemoteControlAudioService service =
                Robolectric.buildService(RemoteControlAudioService.class).create().get();
        // Robolectric hands this binder to any bindService call for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemoteControlAudioService.class), service.onBind(null));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the posted service connection callback, so the connection holds the service on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs an engine call on a thread of its own, as the engine does, while the main looper runs
     * what the call posts to it; several Java entry points wait for the main thread.
     */
    public static void onEngineThread(Runnable call) {
        // A one-element array lets the engine thread hand its failure back to the test thread.
        Throwable[] failure = new Throwable[1];
        Thread engine = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "EngineThread");
        engine.start();
        // The main looper has to keep running while the engine thread lives; otherwise a call that
        // waits on the main thread would never return.
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Runs what the call posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            // Rethrown here, on the test thread, so that the test fails.
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * Runs an engine call on the main thread, as the engine may also call, and fails if it waits
     * there for longer than five seconds; an interrupt then ends such a wait.
     */
    public static void onMainThread(Runnable call) {
        Thread main = Thread.currentThread();
        boolean[] late = new boolean[1];
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                // Set before the interrupt, so a call cut short by it is still reported as late.
                late[0] = true;
                main.interrupt();
            } catch (InterruptedException returned) {
                // the call returned in time
            }
        });
        watchdog.start();
        call.run();
        watchdog.interrupt();
        try {
            // Joined before late is read, so the watchdog's write is seen.
            watchdog.join();
        } catch (InterruptedException lateInterrupt) {
            // the watchdog's own interrupt, when the call was late
        }
        // Clears an interrupt left on the test thread, so later waits in the test are not cut
        // short.
        Thread.interrupted();
        assertFalse("the call waited on the main thread", late[0]);
    }

    /**
     * The view lies inside its window, wide enough for its whole text on one line as it is drawn
     * (in capitals where the view sets them). Needs native graphics to measure real text.
     */
    public static void assertWholeTextShown(TextView view) {
        // A transformation such as all caps changes the width the text needs.
        CharSequence text = view.getTransformationMethod() == null ? view.getText()
                : view.getTransformationMethod().getTransformation(view.getText(), view);
        float needed = view.getPaint().measureText(text, 0, text.length());
        // Room excludes both padding and compound drawables.
        int room = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue(text + " needs " + needed + " px and has " + room + " on " + view.getLineCount() + " lines",
                needed <= room && view.getLineCount() == 1);
        assertTrue(text + " lies outside the window", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }
}
