/*
 * Drives the ExoPlayer-backed video player through Robolectric while native engine callbacks are
 * replaced by recorders, so each test asserts on the notices the engine would receive. Every test
 * builds a player on the activity from App.start, tags it with a pointer value, prepares it and
 * waits until the matching notice such as "OnPrepared 5" shows up in Calls. Because the player
 * reports on its own threads, waitFor alternates advancing the main looper with short real sleeps.
 * Player internals are read through reflection to check playWhenReady and the media item's MIME
 * type.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The two shadows turn every engine callback and the manifest parser constructor into entries in
 * Calls, which the tests match as "name arg arg" strings such as "OnError 6 -1 -1".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoPlayerWithExoPlayerTest.ShadowExoPlayerCallbacks.class,
        VideoPlayerWithExoPlayerTest.ShadowLiveDashManifestParser.class})
public class VideoPlayerWithExoPlayerTest {
    // Stands in for the player's native callback methods: each one records its name and arguments
    // and does nothing else, so the pointer passed to setCppPointer can be checked in the recorded
    // text.
    @Implements(VideoPlayerWithExoPlayer.class)
    public static class ShadowExoPlayerCallbacks {
        @Implementation protected void OnPrepared(long ptr) { Calls.record("OnPrepared", ptr); }
        @Implementation protected void OnCompletion(long ptr) { Calls.record("OnCompletion", ptr); }
        @Implementation protected void OnError(long ptr, int what, int extra) { Calls.record("OnError", ptr, what, extra); }
        @Implementation protected void OnMediaPlayerReleased(long ptr) { Calls.record("OnMediaPlayerReleased", ptr); }
        @Implementation protected void OnVideoSizeChanged(long ptr, int w, int h) { Calls.record("OnVideoSizeChanged", ptr, w, h); }
    }

    // Replacing the constructor body means the parser's own setup never runs; the recorded
    // "LiveDashManifestParser" entry only proves that one was constructed.
    @DoNotInstrument
    @Implements(LiveDashManifestParser.class)
    public static class ShadowLiveDashManifestParser {
        @Implementation protected void __constructor__() { Calls.record("LiveDashManifestParser"); }
    }

    // Holds the generated WAV file, which JUnit deletes after each test.
    @Rule public TemporaryFolder mFolder = new TemporaryFolder();
    private MainActivity mMain;

    @Before
    public void startApp() {
        mMain = App.start();
        // Clears whatever startup recorded so each test sees only the calls its own player causes.
        Calls.clear();
    }

    /** Half a second of 8 kHz mono 16-bit silence. */
    private String wav() throws IOException {
        // At 8000 samples per second, 4000 samples last 0.5 s, which is the 500 ms the first test
        // expects from getDuration.
        int samples = 4000;
        // Holds a 44-byte header plus 8000 data bytes; allocate zero-fills them, so the samples
        // are silence, and WAV fields are little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 + 8000 = 8036; fmt chunk of 16 bytes, PCM format 1, one channel, 8000 Hz,
        // byte rate 16000 = 8000 x 2, block align 2, 16 bits, then a data chunk of 8000 bytes.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        File file = mFolder.newFile("tone.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return "file://" + file.getAbsolutePath();
    }

    // Tries up to 1000 rounds, each moving the main looper 10 ms of simulated time ahead and
    // sleeping 2 ms so the player's background threads can progress; the final assert fails the
    // test if the condition never became true.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ExoPlayer exoPlayer(VideoPlayerWithExoPlayer player) {
        // Reads the private fields mExoPlayerProxy and then mExoPlayer by name, so renaming either
        // field breaks these tests.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mExoPlayerProxy"), "mExoPlayer");
    }

    @Test
    public void playsToTheEndAndReleases() throws Exception {
        VideoPlayerWithExoPlayer player = new VideoPlayerWithExoPlayer(mMain, wav(), false);
        player.setCppPointer(5);
        assertTrue(player.createVideoOutput(-1));
        assertTrue(player.prepare());
        waitFor(() -> Calls.all().contains("OnPrepared 5"));
        // 500 ms follows from the 4000 samples at 8000 Hz written by wav().
        assertEquals(500, player.getDuration());

        // The arguments act as left, top, right, bottom: the view becomes 330 - 10 = 320 wide and
        // 260 - 20 = 240 high, placed at margins 10 and 20.
        assertTrue(player.setVideoRect(10, 20, 330, 260));
        assertTrue(player.play(0));
        // Layout changes are posted to the main thread, so the looper must run before the layout
        // parameters are read.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMain.getVideoView().getLayoutParams();
        assertEquals(320, params.width);
        assertEquals(240, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertTrue(exoPlayer(player).getPlayWhenReady());
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exoPlayer(player).getPlayWhenReady());
        player.unpause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exoPlayer(player).getPlayWhenReady());
        // Completion arrives only after playback has covered the half-second file in simulated
        // time.
        waitFor(() -> Calls.all().contains("OnCompletion 5"));

        player.stop();
        waitFor(() -> Calls.all().contains("OnMediaPlayerReleased 5"));
    }

    @Test
    public void missingStreamGivesError() throws Exception {
        // prepare still returns true here because opening the file fails later, on the player's
        // thread, and that failure reaches the engine as OnError with -1, -1 rather than as a
        // return value.
        VideoPlayerWithExoPlayer player = new VideoPlayerWithExoPlayer(mMain, "file:///nowhere/missing.wav", false);
        player.setCppPointer(6);
        player.createVideoOutput(-1);
        assertTrue(player.prepare());
        waitFor(() -> Calls.all().contains("OnError 6 -1 -1"));
        assertFalse(Calls.all().contains("OnPrepared 6"));
    }

    @Test
    public void drmJsonTakesTheWidevinePath() {
        // A JSON source carrying a license server is treated as DRM content rather than as a URL.
        VideoPlayerWithExoPlayer player = new VideoPlayerWithExoPlayer(mMain,
                "{\"src\":\"https://media.example/a.mpd\",\"license_server\":\"https://license.example/\"}", false);
        // no Widevine here: prepare refuses instead of playing the JSON as a URL
        assertFalse(player.prepare());
    }

    @Test
    public void youtubeDashUrlIsBuiltWithTheLiveManifestParser() throws Exception {
        // This manifest URL has to be loaded as DASH through the live manifest parser, which the
        // shadow records and the MIME type confirms.
        VideoPlayerWithExoPlayer player = new VideoPlayerWithExoPlayer(mMain,
                "https://manifest.googlevideo.com/api/manifest/dash/id/1", false);
        assertTrue(player.prepare());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Calls.all().contains("LiveDashManifestParser"));
        assertEquals("application/dash+xml", exoPlayer(player).getCurrentMediaItem().localConfiguration.mimeType);

        // an ordinary stream next on the same player plays as itself
        player.setCppPointer(8);
        // A new pointer value keeps this OnPrepared apart from anything recorded for the first
        // source.
        player.setVideoUrl(wav());
        assertTrue(player.prepare());
        waitFor(() -> Calls.all().contains("OnPrepared 8"));
    }

    @Test
    public void stopBeforeThePreparedNoticeRunsLeavesTheEngineUntold() throws Exception {
        // stop comes before prepare, and the ready state is then pushed in by hand with a null
        // player to stand for a late state callback.
        VideoPlayerWithExoPlayer player = new VideoPlayerWithExoPlayer(mMain, wav(), false);
        player.setCppPointer(9);
        player.stop();
        // the player turned ready just before the stop reached the main thread
        player.onPlaybackStateChanged(null, Player.STATE_READY);
        waitFor(() -> Calls.all().contains("OnMediaPlayerReleased 9"));
        shadowOf(Looper.getMainLooper()).idle();
        // The exact single-entry list shows that the late ready state produced no OnPrepared, only
        // the release notice.
        assertEquals(Collections.singletonList("OnMediaPlayerReleased 9"), Calls.all());
    }

    @Test
    public void debugInfoOverlayShowsWhilePlaying() throws Exception {
        // The third constructor argument and setIsNeedShowDebugPlaybackInfo(true) together make
        // the player add a debug TextView as the last child of the content view.
        VideoPlayerWithExoPlayer player = new VideoPlayerWithExoPlayer(mMain, wav(), true);
        player.setCppPointer(7);
        player.createVideoOutput(-1);
        player.setIsNeedShowDebugPlaybackInfo(true);
        player.prepare();
        waitFor(() -> Calls.all().contains("OnPrepared 7"));
        ViewGroup content = mMain.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof TextView);
        assertTrue(((TextView) overlay).getText().toString().contains("playWhenReady"));

        player.stop();
        waitFor(() -> Calls.all().contains("OnMediaPlayerReleased 7"));
        // After stop the overlay must be detached, and the app's main layout must still be the
        // first child of the content view.
        assertNull(overlay.getParent());
        assertSame(mMain.getMainLayout(), content.getChildAt(0));
    }
}
