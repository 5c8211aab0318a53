/*
 * Wraps one ExoPlayer so that callers on any thread can drive it. Most commands post a task to the
 * main looper and return at once, and any exception is swallowed (its stack trace is printed only
 * when debug printing is enabled). Position and duration are cached in fields behind synchronized
 * accessors, so a calling thread can read values that main-thread tasks write. The two state
 * queries block on a FutureTask until the main thread answers. Stop releases and nulls the player,
 * after which the guarded calls do nothing.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.dash.DashMediaSource;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class ExoPlayerProxy {

    /**
     * Stays null if building failed, and is set to null by Stop. IsValid tests this field, so
     * every guarded method becomes a no-op in either case.
     */
    private ExoPlayer                   mExoPlayer;
    private final Activity              mActivity;
    private final boolean               mCanPrintDebugInfo;
    private static final String         PREFIX_YOUTUBE_DASH = "https://manifest.googlevideo.com/api/manifest/dash";
    private static final String         WIDEVINE_DRM_SCHEME = "widevine";

    private DebugPlaybackInfo           mDebugPlaybackInfo = null;
    private TextView                    mDebugPlaybackInfoTextView = null;
    private boolean                     mIsNeedShowDebugPlaybackInfo = false;

    /**
     * Milliseconds. Main-thread tasks write it and caller threads read it, always through the
     * synchronized accessors.
     */
    private int                         mCurrentPosition = 0;
    /**
     * Stays -1 until SetDurationThreadUnsafe runs.
     */
    private int                         mDuration = -1;
    /**
     * Set by SetMediaItemAndPrepare on the calling thread and read later inside main-thread tasks,
     * including the one that picks the media source and the one in Play.
     */
    private boolean                     mIsYoutubeStream = false;


    public ExoPlayerProxy(Activity activity, AnalyticsListener eventLogger, boolean canPrintDebugInfo) {

        mActivity = activity;
        mCanPrintDebugInfo = canPrintDebugInfo;

        try {

            // A failure here is caught below and leaves the proxy invalid instead of throwing out
            // of the constructor.
            mExoPlayer = new ExoPlayer.Builder(mActivity).build();
            mExoPlayer.addAnalyticsListener(eventLogger);
        } catch (Exception e) {
            if (mCanPrintDebugInfo)
                e.printStackTrace();
            mExoPlayer = null;
        }
    }

    public boolean IsValid() {
        return mExoPlayer != null;
    }

    public void SetVideoSurfaceView(final SurfaceView surfaceView) {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mExoPlayer.setVideoSurfaceView(surfaceView);
                } catch (Exception e) {
                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });
    }

    public void SetVideoSurface(final Surface surface) {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mExoPlayer.setVideoSurface(surface);
                } catch (Exception e) {
                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });
    }

    // Schedules a refresh on the UI thread and returns the last cached position.
    public int GetCurrentPosition() {

        if (IsValid() == false) {
            return 0;
        }

        // Captured now so that the posted task still holds a player even if Stop nulls the field
        // before the task runs.
        final ExoPlayer currentPlayer = mExoPlayer;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    setCurrentPosition((int) currentPlayer.getCurrentPosition());
                } catch (Exception e) {
                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });

        // This returns before the refresh above has run, so the caller gets the previous cached
        // value and a later call sees the refreshed one.
        return getCurrentPosition();
    }

    public void Prepare() {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mExoPlayer.prepare();
                } catch (Exception e) {
                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });
    }

    public boolean SetMediaItemAndPrepare(String streamURL) {

        if (IsValid() == false) {
            return false;
        }

        final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mIsYoutubeStream = false;

        try {
            // A plain URL is not valid JSON, so this throws and control moves to the catch block,
            // which treats the whole string as the media URL.
            JSONObject licenseURLJson = new JSONObject(streamURL);

            // optString returns an empty string when a key is absent; the values are not checked
            // any further here.
            String mediaURL = licenseURLJson.optString("src");
            String licenseServerURL = licenseURLJson.optString("license_server");

            // If Widevine is unsupported, the method returns false without posting anything, so
            // the current media stays as it is.
            if (MediaDrm.isCryptoSchemeSupported(Util.getDrmUuid(WIDEVINE_DRM_SCHEME))) {

                mediaItemBuilder.setUri(Uri.parse(mediaURL));
                mediaItemBuilder.setDrmLicenseUri(Uri.parse(licenseServerURL));
                mediaItemBuilder.setDrmUuid(Util.getDrmUuid(WIDEVINE_DRM_SCHEME));
            } else {
                return false;
            }

        } catch (Exception e) {

            mediaItemBuilder.setUri(Uri.parse(streamURL));
            // Only URLs with this exact prefix are flagged. Setting the MPD type lets the player
            // treat them as DASH without working the type out from the URL.
            if (streamURL.startsWith(PREFIX_YOUTUBE_DASH)) {
                mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_MPD);
                // Cleared again above for each new item.
                mIsYoutubeStream = true;
            }
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Read when the task runs, so SetIsNeedShowDebugPlaybackInfo must be called
                    // before this for the overlay to appear. One overlay serves every item.
                    if (mIsNeedShowDebugPlaybackInfo && mDebugPlaybackInfo == null) {

                        // The overlay is a green, wrap-content TextView added on top of the
                        // activity's content, and DebugPlaybackInfo is bound to the current
                        // player.
                        mDebugPlaybackInfoTextView = new TextView(mActivity);
                        mDebugPlaybackInfoTextView.setTextColor(Color.GREEN);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mActivity.addContentView(mDebugPlaybackInfoTextView, params);

                        mDebugPlaybackInfo = new DebugPlaybackInfo(mExoPlayer, mDebugPlaybackInfoTextView);
                        mDebugPlaybackInfo.start();
                    }

                    if (mIsYoutubeStream) {

                        final DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                        // The DASH source is built by hand so that LiveDashManifestParser is used
                        // in place of the factory's default manifest parser.
                        final DashMediaSource dashMediaSource = new DashMediaSource.Factory(dataSourceFactory).setManifestParser(new LiveDashManifestParser()).createMediaSource(mediaItemBuilder.build());
                        mExoPlayer.setMediaSource(dashMediaSource);
                    } else {

                        mExoPlayer.setMediaItem(mediaItemBuilder.build());
                    }

                    // Prepare runs after the source or item is set. A failure anywhere in this
                    // task is only printed, so the true returned below means only that the task
                    // was posted.
                    mExoPlayer.prepare();
                } catch (Exception e) {

                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }

            }
        });

        return true;
    }

    public void SeekTo(final int newPositionInMs) {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    mExoPlayer.seekTo(newPositionInMs);
                    // Caching the target right away lets GetCurrentPosition report the new
                    // position before the next refresh.
                    setCurrentPosition(newPositionInMs);
                } catch (Exception e) {
                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });

    }

    public void SeekToLiveEdge() {

        // This check blocks the caller until the main thread answers, and it also returns false
        // when the proxy is invalid.
        if (IsCurrentWindowDynamic() == false) {
            return;
        }

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(() -> {
            try {
                // For a dynamic window the default position is the live edge, and the cache is
                // refreshed from wherever the player lands.
                mExoPlayer.seekToDefaultPosition();
                setCurrentPosition((int) mExoPlayer.getCurrentPosition());
            } catch (Exception e) {
                if (mCanPrintDebugInfo)
                    e.printStackTrace();
            }
        });
    }

    public void Play(final int playbackPositionInMs) {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {


                    // Zero on a YouTube stream means "start at the window's default position", not
                    // at 0 ms. For example, Play(0) jumps to the live default position, while
                    // Play(5000) seeks to 5000 and caches 5000.
                    if (playbackPositionInMs == 0 && mIsYoutubeStream) {
                        mExoPlayer.seekToDefaultPosition();
                        setCurrentPosition((int) mExoPlayer.getCurrentPosition());
                    } else {

                        setCurrentPosition(playbackPositionInMs);
                        mExoPlayer.seekTo(playbackPositionInMs);
                    }

                    mExoPlayer.setPlayWhenReady(true);
                } catch (Exception e) {

                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });
    }

    public void Pause() {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    // Only changes play-when-ready when it differs, so a repeated Pause does
                    // nothing.
                    if (mExoPlayer.getPlayWhenReady()) {
                        mExoPlayer.setPlayWhenReady(false);
                    }
                } catch (Exception e) {

                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });
    }

    public void Unpause() {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (mExoPlayer.getPlayWhenReady() == false) {
                        mExoPlayer.setPlayWhenReady(true);
                    }
                } catch (Exception e) {

                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });
    }

    /**
     * After this runs the player is released and mExoPlayer is null, so IsValid() returns false.
     */
    public void Stop(Runnable finishRunnable, AnalyticsListener eventLogger) {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // The order is: detach the logger, stop, clear the surface, release, then null
                    // the field. An exception at any step skips the remaining steps, including
                    // finishRunnable and the overlay teardown.
                    mExoPlayer.removeAnalyticsListener(eventLogger);
                    mExoPlayer.stop();
                    mExoPlayer.clearVideoSurface();
                    mExoPlayer.release();
                    mExoPlayer = null;

                    // This runs on the main thread after the player has been released.
                    finishRunnable.run();

                    // The overlay's updater is stopped before its view is removed from whatever
                    // parent it was added to.
                    if (mDebugPlaybackInfo != null) {
                        mDebugPlaybackInfo.stop();
                        mDebugPlaybackInfo = null;
                    }

                    if (mDebugPlaybackInfoTextView != null) {

                        ViewGroup debugTextViewParent = (ViewGroup)mDebugPlaybackInfoTextView.getParent();
                        debugTextViewParent.removeView(mDebugPlaybackInfoTextView);
                        mDebugPlaybackInfoTextView = null;
                    }


                } catch (Exception e) {

                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });
    }

    public void SetIsLooped(final boolean isLoop) {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isLoop) {
                        // REPEAT_MODE_ALL repeats the whole playlist; OFF plays it once.
                        mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    } else {
                        mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
                } catch (Exception e) {

                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }

            }
        });
    }

    public void SetVolume(final float volume) {

        if (IsValid() == false) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Passed through unchanged; ExoPlayer treats 0 as silent and 1 as full volume.
                    mExoPlayer.setVolume(volume);
                } catch (Exception e) {

                    if (mCanPrintDebugInfo)
                        e.printStackTrace();
                }
            }
        });
    }

    /**
     * Read only when a SetMediaItemAndPrepare task runs, so it must be set before that call.
     */
    public void SetIsNeedShowDebugPlaybackInfo(boolean isNeedShowDebugPlaybackInfo) {
        mIsNeedShowDebugPlaybackInfo = isNeedShowDebugPlaybackInfo;
    }

    public int GetDuration() {

        // Returns the cached value, which is -1 until SetDurationThreadUnsafe has run.
        return getDuration();
    }

    public void SetDurationThreadUnsafe() {

        if (IsValid() == false) {
            return;
        }

        // Reads the player directly on the calling thread instead of posting a task, so the caller
        // must be on a thread where player access is allowed.
        setDuration((int) mExoPlayer.getDuration());
    }

    public boolean IsCurrentPositionAtLiveEdge() {

        if (IsCurrentWindowDynamic() == false) {
            return false;
        }

        if (IsValid() == false) {
            return false;
        }

        // Positions within 10 seconds of the window's default position count as live.
        final FutureTask<Boolean> futureTask = new FutureTask<>(() -> {
            Timeline currentTimeline = mExoPlayer.getCurrentTimeline();
            Timeline.Window window = new Timeline.Window();
            // Fills the window for the current index so that its default position can be compared.
            currentTimeline.getWindow(mExoPlayer.getCurrentWindowIndex(), window);

            long liveEdgeDelta = TimeUnit.SECONDS.toMillis(10);

            // Example: with a default position of 60000 ms the threshold is 50000, so a position
            // of 52000 gives true and 45000 gives false.
            return mExoPlayer.getCurrentPosition() >= window.getDefaultPositionMs() - liveEdgeDelta;
        });

        runOnUiThread(futureTask);

        try {
            // Blocks the calling thread until the posted task has run; interruption or a task
            // failure falls through to false.
            return futureTask.get();
        } catch (Exception e) {

            if (mCanPrintDebugInfo)
                e.printStackTrace();
        }

        return false;
    }

    public boolean IsCurrentWindowDynamic() {

        if (IsValid() == false) {
            return false;
        }

        final FutureTask<Boolean> futureTask = new FutureTask<>(() -> {

            // The answer is computed on the main thread and handed back through get() below.
            return mExoPlayer.isCurrentWindowDynamic();
        });

        runOnUiThread(futureTask);

        try {
            return futureTask.get();
        } catch (Exception e) {

            if (mCanPrintDebugInfo)
                e.printStackTrace();
        }

        return false;
    }

    private void runOnUiThread(Runnable runnable) {

        // Always posts, even when already on the main thread, so a task never runs inline and runs
        // only after the caller has returned.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Each of these accessors locks on this proxy, which pairs the writes made on the main thread
     * with the reads made on caller threads.
     */
    synchronized private void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    synchronized private int getCurrentPosition() {
        return mCurrentPosition;
    }

    synchronized private void setDuration(int duration) {
        mDuration = duration;
    }

    synchronized private int getDuration() {
        return mDuration;
    }

}
