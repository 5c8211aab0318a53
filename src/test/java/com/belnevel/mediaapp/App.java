package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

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
}
