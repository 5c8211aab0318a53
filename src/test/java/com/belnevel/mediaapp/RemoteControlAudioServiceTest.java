/*
 * Tests the service that mirrors playback into a media session, its notification and audio focus.
 * The service is taken from MainActivity's service connection and given pointer 9. Its native play
 * and pause methods are shadowed to append entries to the Calls log. A MediaControllerCompat on
 * the service's session token reads the published playback state and sends transport commands.
 * Each test changes playback from one side, such as engine calls, the controller, a media button
 * intent, a noisy-audio broadcast or a focus change, then idles the main looper and checks the
 * session state, the notification and the log.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteControlAudioServiceTest.ShadowAudioService.class)
public class RemoteControlAudioServiceTest {
    /**
     * Only the two native calls are replaced; the rest of the service runs for real, so session,
     * notification and focus behaviour are the real code's.
     */
    @Implements(RemoteControlAudioService.class)
    public static class ShadowAudioService extends ShadowService {
        @Implementation protected void NativePlayVideo(long p) { Calls.record("NativePlayVideo", p); }
        @Implementation protected void NativePauseVideo(long p) { Calls.record("NativePauseVideo", p); }
    }

    private RemoteControlAudioService mService;
    private MediaControllerCompat mController;
    private NotificationManager mNotifications;

    @Before
    public void startApp() {
        MainActivity main = App.start();
        mService = main.mRemoteControlAudioServiceConnection.getRemoteControlAudioService();
        // The setter name is spelled as the service declares it; the 9 reappears in every log
        // entry.
        mService.setCppPonter(9);
        // A controller bound to the service's session token sees the same state that outside media
        // apps would.
        mController = new MediaControllerCompat(main, mService.getMediaSessionToken());
        mNotifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int state() {
        return mController.getPlaybackState().getState();
    }

    private Notification shown() {
        // 1001 is the id under which the service posts its notification; null means none is
        // showing.
        return shadowOf(mNotifications).getNotification(1001);
    }

    @Test
    public void engineDrivesTheSessionAndItsNotification() {
        mService.updateProgramTitle("News at nine");
        // false means playing: the state becomes PLAYING, the first action is Pause and audio
        // focus is requested; true gives PAUSED with a Play action.
        mService.showNotification(false);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        Notification playing = shadowOf(mService).getLastForegroundNotification();
        assertEquals("News at nine", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause", playing.actions[0].title.toString());
        AudioManager audio = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());

        mService.showNotification(true);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals("Play", shown().actions[0].title.toString());

        // Hiding removes the notification and stops the session, which logs a second pause after
        // the one from showNotification(true).
        mService.hideNotification();
        idle();
        assertNull(shown());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals(Arrays.asList("NativePlayVideo 9", "NativePauseVideo 9", "NativePauseVideo 9"), Calls.all());
    }

    @Test
    public void controllerMediaButtonAndNoisyAudioReachTheEngine() {
        mService.updateProgramTitle("News at nine");
        // A play command from the controller reaches the engine as NativePlayVideo.
        mController.getTransportControls().play();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // A media button press arrives through onStartCommand; a pause key down is enough to
        // pause.
        mService.onStartCommand(button, 0, 1);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());

        mController.getTransportControls().play();
        idle();
        // The noisy-audio broadcast pauses playback, logging the fourth entry.
        mService.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(Arrays.asList("NativePlayVideo 9", "NativePauseVideo 9", "NativePlayVideo 9", "NativePauseVideo 9"),
                Calls.all());
    }

    @Test
    public void anotherAppsDuckRequestPausesUntilFocusReturns() {
        mService.updateProgramTitle("News at nine");
        mService.showNotification(false);
        idle();
        AudioManager audio = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss that allows ducking still pauses playback, and regaining focus resumes
        // it, logging a second play.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(Arrays.asList("NativePlayVideo 9", "NativePauseVideo 9", "NativePlayVideo 9"), Calls.all());
    }

    @Test
    public void repeatedStateIsNotPublishedAgain() {
        mService.updateProgramTitle("News at nine");
        mService.showNotification(false);
        // The second identical call changes nothing, so the engine hears play only once.
        mService.showNotification(false);
        idle();
        assertEquals(Collections.singletonList("NativePlayVideo 9"), Calls.all());
    }
}
