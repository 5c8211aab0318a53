package com.belnevel.mediaapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnevel.symphony.SymphonyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        Application app = RuntimeEnvironment.getApplication();
        RemoteControlAudioService service =
                Robolectric.buildService(RemoteControlAudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemoteControlAudioService.class), service.onBind(null));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs an engine call on a thread of its own, as the engine does, while the main looper runs
     * what the call posts to it; several Java entry points wait for the main thread.
     */
    public static void onEngineThread(Runnable call) {
        Throwable[] failure = new Throwable[1];
        Thread engine = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "EngineThread");
        engine.start();
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * The view lies inside its window, wide enough for its whole text on one line as it is drawn
     * (in capitals where the view sets them). Needs native graphics to measure real text.
     */
    public static void assertWholeTextShown(TextView view) {
        CharSequence text = view.getTransformationMethod() == null ? view.getText()
                : view.getTransformationMethod().getTransformation(view.getText(), view);
        float needed = view.getPaint().measureText(text, 0, text.length());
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
