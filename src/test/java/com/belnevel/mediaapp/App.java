package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

/**
 * Starts the app as Android would: the system creates RemoteControlAudioService when MainActivity
 * binds it and hands its binder to the connection.
 */
public final class App {
    private App() {
    }

    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        RemoteControlAudioService service =
                Robolectric.buildService(RemoteControlAudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemoteControlAudioService.class), service.onBind(null));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
