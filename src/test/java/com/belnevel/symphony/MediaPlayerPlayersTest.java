/*
 * Plays media through the three MediaPlayer-based players (into the main activity's video view,
 * into a Surface, and into an activity's TextureView) on Robolectric's ShadowMediaPlayer, whose
 * events run as the main-looper clock is advanced. Shadows replace each player's callbacks with
 * recorders keyed by the pointer, so tests compare the ordered calls with PLAYED or an error list.
 * Every test calls setCppPointer, createVideoOutput and prepare in that order, waits for
 * preparation, and only then plays.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaPlayerPlayersTest.ShadowWithView.class, MediaPlayerPlayersTest.ShadowWithSurface.class,
        MediaPlayerPlayersTest.ShadowWithTextureView.class})
public class MediaPlayerPlayersTest {
    private static final String CLIP = "http://media.example/clip.mp4";
    private static final String BROKEN = "http://media.example/broken.mp4";

    // Three identical shadows, one per player class, since each shadow covers a single class.
    @Implements(VideoPlayerWithView.class)
    public static class ShadowWithView {
        @Implementation protected void OnPrepared(long p) { Calls.record("OnPrepared", p); }
        @Implementation protected void OnCompletion(long p) { Calls.record("OnCompletion", p); }
        @Implementation protected void OnSeekComplete(long p) { Calls.record("OnSeekComplete", p); }
        @Implementation protected void OnError(long p, int what, int extra) { Calls.record("OnError", p, what, extra); }
        @Implementation protected void OnMediaPlayerReleased(long p) { Calls.record("OnMediaPlayerReleased", p); }
    }

    @Implements(VideoPlayerWithSurface.class)
    public static class ShadowWithSurface {
        @Implementation protected void OnPrepared(long p) { Calls.record("OnPrepared", p); }
        @Implementation protected void OnCompletion(long p) { Calls.record("OnCompletion", p); }
        @Implementation protected void OnSeekComplete(long p) { Calls.record("OnSeekComplete", p); }
        @Implementation protected void OnError(long p, int what, int extra) { Calls.record("OnError", p, what, extra); }
        @Implementation protected void OnMediaPlayerReleased(long p) { Calls.record("OnMediaPlayerReleased", p); }
    }

    @Implements(VideoPlayerWithTextureView.class)
    public static class ShadowWithTextureView {
        @Implementation protected void OnPrepared(long p) { Calls.record("OnPrepared", p); }
        @Implementation protected void OnCompletion(long p) { Calls.record("OnCompletion", p); }
        @Implementation protected void OnSeekComplete(long p) { Calls.record("OnSeekComplete", p); }
        @Implementation protected void OnError(long p, int what, int extra) { Calls.record("OnError", p, what, extra); }
        @Implementation protected void OnMediaPlayerReleased(long p) { Calls.record("OnMediaPlayerReleased", p); }
    }

    /** An activity whose video view is a TextureView. */
    public static class TextureViewActivity extends SymphonyActivity {
        TextureView mTextureView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout layout = new FrameLayout(this);
            mTextureView = new TextureView(this);
            layout.addView(mTextureView);
            setContentView(layout);
        }

        @Override
        public View getVideoView() {
            return mTextureView;
        }
    }

    @Before
    public void describeMedia() {
        // Per Robolectric's MediaInfo this clip lasts 1000 ms and prepares 10 ms after prepare, so
        // runFor(20) is enough before play.
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 10);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), clip);
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 10);
        // The broken clip fails 100 ms into playback with MEDIA_ERROR_UNKNOWN (1) and
        // MEDIA_ERROR_IO (-1004), the codes the error test expects.
        broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BROKEN), broken);
        Calls.clear();
    }

    // Moves the looper clock forward and runs every player event that falls due within that span.
    private static void runFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // One full run with pointer 3: prepared, seek done, completion, then the release callback.
    private static final List<String> PLAYED = Arrays.asList("OnPrepared 3", "OnSeekComplete 3", "OnCompletion 3",
            "OnMediaPlayerReleased 3");

    @Test
    public void viewPlayerDrawsIntoTheMainSurfaceView() {
        MainActivity main = App.start();
        VideoPlayerWithView player = new VideoPlayerWithView(main, CLIP, false);
        player.setCppPointer(3);
        assertTrue(player.createVideoOutput(0));
        assertTrue(player.isValidVideoOutput());
        assertTrue(player.prepare());
        runFor(20);
        assertTrue(player.setVideoRect(0, 0, 640, 360));
        assertTrue(player.play(0, false));
        runFor(10);
        // 640 is the width given to setVideoRect, read back from the view's layout after the short
        // run.
        assertEquals(640, main.getVideoView().getLayoutParams().width);
        // From 500 ms, the 1000 ms run covers the remaining 500 ms of the clip, so completion
        // comes before release.
        player.seekTo(500);
        runFor(1000);
        player.release();
        assertEquals(PLAYED, Calls.all());
    }

    @Test
    public void surfacePlayerDrawsIntoATexture() {
        VideoPlayerWithSurface player = new VideoPlayerWithSurface(App.start(), CLIP, false);
        player.setCppPointer(3);
        assertTrue(player.createVideoOutput(1));
        assertNotNull(player.getSurface());
        assertTrue(player.prepare());
        runFor(20);
        assertTrue(player.play(0, false));
        player.seekTo(500);
        runFor(1000);
        player.release();
        assertEquals(PLAYED, Calls.all());
    }

    @Test
    public void surfacePlayerLoopsWhenAsked() {
        VideoPlayerWithSurface player = new VideoPlayerWithSurface(App.start(), CLIP, false);
        player.setCppPointer(3);
        player.createVideoOutput(1);
        player.prepare();
        runFor(20);
        // With looping on, 2500 ms spans more than two clip lengths yet gives no completion, and
        // nothing is released, so only OnPrepared is recorded.
        assertTrue(player.play(0, true));
        runFor(2500);
        assertEquals(Arrays.asList("OnPrepared 3"), Calls.all());
    }

    @Test
    public void textureViewPlayerDrawsIntoTheActivitysTextureView() {
        TextureViewActivity activity = Robolectric.setupActivity(TextureViewActivity.class);
        VideoPlayerWithTextureView player = new VideoPlayerWithTextureView(activity, CLIP, false);
        player.setCppPointer(3);
        // no view yet: the rect waits for play
        assertFalse(player.setVideoRect(0, 0, 640, 360));
        assertTrue(player.createVideoOutput(0));
        // The TextureView has no SurfaceTexture yet, so the output only becomes valid once one is
        // set below.
        assertFalse(player.isValidVideoOutput());
        activity.mTextureView.setSurfaceTexture(new SurfaceTexture(1));
        assertTrue(player.isValidVideoOutput());
        assertTrue(player.prepare());
        runFor(20);
        // The overload without the loop flag; the clip completes as in PLAYED.
        assertTrue(player.play(0));
        runFor(10);
        assertEquals(640, activity.mTextureView.getLayoutParams().width);
        player.seekTo(500);
        runFor(1000);
        // stop, like release elsewhere, is expected to end with OnMediaPlayerReleased.
        player.stop();
        assertEquals(PLAYED, Calls.all());
    }

    @Test
    public void badSourceGivesErrorWithItsCodes() {
        MainActivity main = App.start();
        VideoPlayerWithView view = new VideoPlayerWithView(main, BROKEN, false);
        view.setCppPointer(4);
        view.createVideoOutput(0);
        VideoPlayerWithSurface surface = new VideoPlayerWithSurface(main, BROKEN, false);
        surface.setCppPointer(5);
        surface.createVideoOutput(1);
        assertTrue(view.prepare());
        assertTrue(surface.prepare());
        runFor(20);
        view.play(0, false);
        surface.play(0, false);
        // The error at 100 ms falls inside the 200 ms run, so each player reports its own pointer
        // with 1 and -1004, and neither completes.
        runFor(200);
        assertEquals(Arrays.asList("OnPrepared 4", "OnPrepared 5", "OnError 4 1 -1004", "OnError 5 1 -1004"),
                Calls.all());
    }
}
