/*
 * Wraps an Android MediaPlayer that plays either a packaged asset or an http(s) URL onto a
 * SurfaceView supplied by SymphonyActivity, and forwards the player's events to native code
 * through a stored pointer. The calls run constructor, createVideoOutput, prepare, then play,
 * because prepare and play both return false until the surface view has been obtained. Preparation
 * is asynchronous: its success comes back through onPrepared to the native OnPrepared, and
 * failures come back through onError. Failures of setup steps are kept in mCurrentError for
 * getError. The video rectangle is cached and reposted to the UI thread whenever playback starts
 * or resumes. release tears everything down and tells native code the player is gone.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public class VideoPlayerWithView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, SurfaceHolder.Callback
{
	private static final String LOG_TAG = "SymphonyJava";
	private static final String HTTP_STRING = "http";
	private static final int MEDIA_PLAYER_RELEASE_TIMEOUT = 500;
	/**
	 * Codes reported by getError; mCurrentError keeps the latest failure and is only reset to
	 * ERROR_NO in the constructor, so a later success does not clear it.
	 */
	private static final int ERROR_NO = 0;
	private static final int ERROR_CAN_NOT_OPEN_FILE = 1;
	private static final int ERROR_WHILE_SET_DATA_SOURCE = 2;
	private static final int ERROR_WHILE_PREPARE = 3;
	private static final int ERROR_WHILE_START_PLAYING = 4;
	private static final int ERROR_INVALID_ACTIVITY = 5;
	
	private SurfaceView mSurfaceView = null;
	private SymphonyActivity mActivity = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * The last rectangle accepted by setVideoRect, in view pixels; all zero until one is accepted,
	 * and reapplied by play and unpause.
	 */
	private int mViewLeft = 0;
    private int mViewTop = 0;
    private int mViewRight = 0;
    private int mViewBottom = 0;
    /**
     * Set only after play has started the player, and cleared by release; surfaceCreated uses it
     * to reattach the display when the surface is recreated.
     */
    private boolean mIsViewAttached = false;
    private boolean mCanPrintToLog = false;
    /**
     * A handle passed back as the first argument of every native callback; while it is zero, event
     * callbacks are dropped and onError reports the error as unhandled.
     */
    private long mCppPointer = 0;

    private int mCurrentError = ERROR_NO;

	public VideoPlayerWithView(final Activity activity, String fileName, boolean canPrintToLog)
	{
        mCanPrintToLog = canPrintToLog;
        mCurrentError = ERROR_NO;

        // A null activity leaves the object with no player and ERROR_INVALID_ACTIVITY, while an
        // activity of another class throws ClassCastException on this cast.
        mActivity = (SymphonyActivity)activity;
        if (mActivity == null) {
            mCurrentError = ERROR_INVALID_ACTIVITY;
            return;
        }

        mMediaPlayer = new MediaPlayer();
        // Every listener points back at this object, which relays events to native code; release
        // detaches all of them again.
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);

        // The MediaPlayer object is released and dropped, and mCurrentError keeps the code that
        // setDataSource stored.
        if(!setDataSource(fileName))
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
	}

    public boolean setDataSource(String url) {
        boolean isHttpPath = (HTTP_STRING.compareTo(url.substring(0, 4)) == 0);
        AssetFileDescriptor afd = null;

        if (!isHttpPath)
        {
            try
            {
                // A missing or unreadable asset throws IOException, which becomes
                // ERROR_CAN_NOT_OPEN_FILE.
                afd = mActivity.getAssets().openFd(url);
            }
            catch (IOException e)
            {
                if (mCanPrintToLog)
                    e.printStackTrace();
                mCurrentError = ERROR_CAN_NOT_OPEN_FILE;
                return false;
            }
            if (afd == null)
            {
                if (mCanPrintToLog)
                    Log.w(LOG_TAG, String.format("openFd( %s ) return null", url));
                mCurrentError = ERROR_CAN_NOT_OPEN_FILE;
                return false;
            }
        }

        try
        {
            if (!isHttpPath)
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            else
                mMediaPlayer.setDataSource(url);
            // The finally block still runs after this return, so the asset descriptor is closed on
            // success too.
            return true;

        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
            mCurrentError = ERROR_WHILE_SET_DATA_SOURCE;
            return false;
        }
        finally
        {
            // The player keeps its own copy of the descriptor, so the asset's one is closed here.
            if (afd != null)
                try { afd.close(); } catch (IOException e) { }
        }
    }

    /**
     * Returns false, without registering anything, when the constructor failed or the activity has
     * no video view.
     */
    public boolean createVideoOutput(int orientationX)
    {
        if (mActivity == null)
            return false;
        if (mMediaPlayer == null)
            return false;

        // The activity's view must be a SurfaceView, or this cast throws.
        mSurfaceView = (SurfaceView) mActivity.getVideoView();
        if (mSurfaceView == null)
            return false;
        mSurfaceView.getHolder().addCallback(this);

        return true;
    }

    public void setCppPointer(long pointer)
    {
        mCppPointer = pointer;
    }

    public int getError()
    {
        return mCurrentError;
    }

    /**
     * Returns 0 when there is no player or the query throws.
     */
    public int getCurrentPosition()
    {
        try
        {
            if (mMediaPlayer != null)
            {
                return mMediaPlayer.getCurrentPosition();
            }
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
        }
        return 0;
    }

    /**
     * While the activity still has a video view, only whether this view remains attached to a
     * parent is checked; the surface itself is checked only when the activity has none.
     */
    public boolean isValidVideoOutput()
    {
        if (mActivity == null)
            return false;
        if (mSurfaceView == null)
            return false;

        if (mActivity.getVideoView() != null)
            return mSurfaceView.getParent() != null;

        SurfaceHolder sh = mSurfaceView.getHolder();
        if (sh == null)
            return false;
        Surface surface = sh.getSurface();
        if (surface == null)
            return false;
        return surface.isValid();
    }

    public boolean isPiPAvailable()
    {
        // Picture-in-picture needs API level 24 (Android N) or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

	public boolean prepare() {
		if (mMediaPlayer == null)
            return false;
        if (mSurfaceView == null)
            return false;

        try
        {
            // Returns at once; completion is reported later through onPrepared, and an exception
            // thrown here, such as one for calling in the wrong player state, sets
            // ERROR_WHILE_PREPARE.
            mMediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
            mCurrentError = ERROR_WHILE_PREPARE;
            return false;
        }
        return true;
    }

    public boolean play(int seekPosition, boolean restore)
    {
        if (mMediaPlayer == null)
            return false;
        if (mSurfaceView == null)
            return false;

        // The layout change is posted to the UI thread, so it may take effect after start has
        // already run.
        applyRectToVideoView(mViewLeft, mViewTop, mViewRight, mViewBottom);

        try
        {
            // A position of 0 or below skips the seek and starts from the player's current
            // position.
            if (seekPosition > 0)
            {
                mMediaPlayer.seekTo(seekPosition);
            }
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.start();
            mMediaPlayer.setScreenOnWhilePlaying(true);
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
            mCurrentError = ERROR_WHILE_START_PLAYING;
            return false;
        }
        // Marked only after start succeeded, so surfaceCreated never attaches a display to a
        // player that failed to start.
        mIsViewAttached = true;
        return true;
    }

    /**
     * Unlike prepare and play, a failure here returns false without changing mCurrentError; the
     * same holds for unpause and stop.
     */
    public boolean pause()
    {
        if (mMediaPlayer == null)
            return false;
        try
        {
            mMediaPlayer.pause();
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean unpause()
    {
        if (mMediaPlayer == null)
            return false;
        if (mSurfaceView == null)
            return false;

        {
            // Reapplies the cached rectangle before resuming, as play does.
            applyRectToVideoView(mViewLeft, mViewTop, mViewRight, mViewBottom);
        }
        try
        {
            mMediaPlayer.start();
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean stop()
    {
        if (mMediaPlayer == null)
            return false;
        try
        {
            mMediaPlayer.stop();
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
            return false;
        }
        return true;
    }

    public void seekTo(int position)
    {
        try
        {
            if (mMediaPlayer != null)
                mMediaPlayer.seekTo(position);
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
        }
    }

    /**
     * Returns -1 when there is no player or the query throws, unlike getCurrentPosition, which
     * returns 0 in those cases.
     */
    public int getDuration()
    {
        try
        {
            if (mMediaPlayer != null)
            {
                return mMediaPlayer.getDuration();
            }
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
        }
        return -1;
    }

    public void setVolume(float volume)
    {
        try
        {
            if (mMediaPlayer != null)
            {
                // The same gain is applied to the left and right channels.
                mMediaPlayer.setVolume(volume, volume);
            }
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
        }
    }

    public void release()
    {
        // The surface callback is removed first, so surfaceCreated cannot reattach a display to a
        // player that is being torn down.
        if (mSurfaceView != null)
            mSurfaceView.getHolder().removeCallback(this);

        if (mMediaPlayer != null)
        {
            mMediaPlayer.setScreenOnWhilePlaying(false);
            mIsViewAttached = false;
            // Listeners are cleared before reset and release, so tearing down the player sends no
            // further events to native code.
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Unlike the event callbacks, this is called without checking for a zero pointer
            // whenever a player existed.
            OnMediaPlayerReleased(mCppPointer);
        }
        // Must run before mActivity and mSurfaceView are cleared, since it needs both; a second
        // call to release passes every null check and changes nothing.
        clearSurfaceView();
        mSurfaceView = null;
        mActivity = null;
        mCppPointer = 0;
    }

    /**
     * Returns true only if a player exists and reset did not throw; afterwards the player needs a
     * new data source and prepare before it can play.
     */
    public boolean reset()
    {
        try
        {
            if (mMediaPlayer != null)
            {
                mMediaPlayer.reset();
                return true;
            }
        }
        catch (Exception e)
        {
            if (mCanPrintToLog)
                e.printStackTrace();
        }
        return false;
    }

    public void clearSurfaceView()
    {
        if (mActivity == null)
            return;
        // Copied to a local so that the posted Runnable still has the view after release has
        // cleared the field.
        final SurfaceView surfaceView = mSurfaceView;
        if (surfaceView == null)
            return;
        // Toggling visibility forces the surface to be redrawn empty
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                surfaceView.setVisibility(View.INVISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only a changed rectangle is applied, and it is cached only if applying succeeded; for
     * example, setVideoRect(0, 0, 1280, 720) before createVideoOutput returns false and the cache
     * stays all zero. A true result does not mean the layout has been applied yet, because it is
     * posted.
     */
    public boolean setVideoRect(int left, int top, int right, int bottom)
    {
        if (mViewLeft != left || mViewTop != top || mViewRight != right || mViewBottom != bottom)
        {
            if (!applyRectToVideoView(left, top, right, bottom))
                return false;

            mViewLeft = left;
            mViewTop = top;
            mViewRight = right;
            mViewBottom = bottom;
        }
        return true;
    }

    /**
     * Returns null when no view has been obtained or it has no holder.
     */
    public Surface getSurface()
    {
        if (mSurfaceView == null)
            return null;
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        if (surfaceHolder == null)
            return null;
        return surfaceHolder.getSurface();
    }

	private boolean applyRectToVideoView(final int left, final int top, final int right, final int bottom) {
		if (mActivity == null)
            return false;
        if (mSurfaceView == null)
            return false;

        final SurfaceView surfaceView = mSurfaceView;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                // The size comes from the coordinates, e.g. left 100, top 50, right 740, bottom
                // 410 gives 640 by 360; right and bottom are then passed unchanged as the right
                // and bottom margins.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right-left, bottom-top);
                params.setMargins(left, top, right, bottom);
                surfaceView.setLayoutParams(params);
            }
        });
        return true;
	}

    @Override
	public void onPrepared(MediaPlayer mp) {
        if (mCppPointer != 0)
            OnPrepared(mCppPointer);
    }

    /**
     * Returning true marks the error as handled, so the player will not also call onCompletion;
     * with no native pointer it returns false and the player calls onCompletion instead.
     */
    @Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mCppPointer != 0)
        {
            OnError(mCppPointer, what, extra);
            return true;
        }
        return false;
    }

    @Override
	public void onCompletion(MediaPlayer mp) {
        if (mCppPointer != 0)
            OnCompletion(mCppPointer);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mCanPrintToLog)
            Log.w(LOG_TAG, String.format("onSeekComplete = %d", mp.getCurrentPosition()));

        if (mCppPointer != 0)
            OnSeekComplete(mCppPointer);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mCppPointer != 0)
            OnVideoSizeChanged(mCppPointer, width, height);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        if (mCanPrintToLog)
        {
            {
                Log.w(LOG_TAG, String.format("OnInfo: what = %d, extra = %d", what, extra));
            }
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        if (mCanPrintToLog)
            Log.w(LOG_TAG, String.format("onBufferingUpdate: Precent = %d", percent));
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        if (mCanPrintToLog)
            Log.d(LOG_TAG, String.format("SymphonyVideoPlayer: surfaceCreated, class = %s", surfaceHolder.toString()));
        if (mIsViewAttached == true && mMediaPlayer != null && mSurfaceView != null)
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        if (mCanPrintToLog)
            Log.d(LOG_TAG, String.format("SymphonyVideoPlayer: surfaceDestroyed, class = %s", surfaceHolder.toString()));
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, final int width, final int height)
    {
        if (mCanPrintToLog)
            Log.d(LOG_TAG, String.format("SymphonyVideoPlayer: surfaceChanged, class = %s, format = %d, width = %d, height = %d",
                surfaceHolder.toString(), format, width, height));
    }

	/**
	 * These are implemented in native code and receive mCppPointer as their first argument.
	 */
	native private void OnError(long pointer, int what, int extra);
	native private void OnPrepared(long pointer);
	native private void OnCompletion(long pointer);
    native private void OnSeekComplete(long pointer);
    native private void OnVideoSizeChanged(long pointer, int width, int height);
    native private void OnBufferChanged(long pointer);
    native private void OnMediaPlayerReleased(long pointer);
}
