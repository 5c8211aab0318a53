/*
 * Starts the app as App.start() does and checks MainActivity's views and the audio service
 * binding. The main layout is a FrameLayout shown on screen that directly holds both SurfaceViews,
 * and the connection holds the service once the main looper has run.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsWithMainLayoutAndBindsTheAudioService() {
        // Robolectric creates the application class the manifest names.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MediaAppApplication);

        MainActivity activity = App.start();

        assertTrue(activity.getMainLayout() instanceof FrameLayout);
        assertTrue(activity.getVideoView() instanceof SurfaceView);
        assertTrue(activity.getGLView() instanceof SurfaceView);
        assertSame(activity.getMainLayout(), activity.getVideoView().getParent());
        assertSame(activity.getMainLayout(), activity.getGLView().getParent());
        assertTrue(activity.getMainLayout().isShown());
        assertNotNull(activity.mRemoteControlAudioServiceConnection.getRemoteControlAudioService());
    }
}
