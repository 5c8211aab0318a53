/*
 * Connects a native player object to an ExoPlayer reached through ExoPlayerProxy. Native code sets
 * up the video output, source and playback through the public methods, and player events come back
 * through AnalyticsListener callbacks that are forwarded to native methods using the address in
 * mCppPointer. Video goes either to the activity's SurfaceView, for a negative texture id, or to a
 * SurfaceTexture built on a GL texture that is read with updateTexture and getTextureMatrix. The
 * expected order is construction, setCppPointer, createVideoOutput, prepare, then play. Readiness
 * is reported once per source, and stop releases the outputs and tells native code to drop its
 * peer.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;

import com.belnevel.symphony.SymphonyActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@androidx.media3.common.util.UnstableApi
public class VideoPlayerWithExoPlayer implements AnalyticsListener, SurfaceTexture.OnFrameAvailableListener
{
	private static final String LOG_TAG = "SymphonyJavaExo";
	/**
	 * Error codes that getError returns through mCurrentError, with ERROR_NO meaning no error.
	 */
	private static final int ERROR_NO = 0;
	private static final int ERROR_CAN_NOT_OPEN_FILE = 1;
	private static final int ERROR_WHILE_SET_DATA_SOURCE = 2;
	private static final int ERROR_WHILE_PREPARE = 3;
	private static final int ERROR_WHILE_START_PLAYING = 4;
	private static final int ERROR_CAN_NOT_CREATE_SURFACETEXTURE = 10;
	private static final int ERROR_CAN_NOT_CREATE_SURFACE = 11;

	private String mVideoUri;
	private ExoPlayerProxy mExoPlayerProxy;
	private SurfaceTexture mSurfaceTexture = null;
	private SurfaceView mSurfaceView = null;
	/**
	 * Last rectangle accepted by setVideoRect, in pixels; play applies it to the SurfaceView
	 * again.
	 */
	private int mViewLeft = 0;
	private int mViewTop = 0;
	private int mViewRight = 0;
	private int mViewBottom = 0;
	/**
	 * Address of the native peer, passed as the first argument of each native callback; zero means
	 * there is no peer yet, or stop has released it.
	 */
	private long mCppPointer = 0;
	private int mCurrentError;
	/**
	 * Set on the first STATE_READY so onPrepared runs only once per source; setVideoUrl clears it
	 * so a new source reports readiness again.
	 */
	private boolean mIsPrepared;
	private boolean mCanPrintDebugInfo;
	private SymphonyActivity mActivity;
	/**
	 * Wall-clock time of the last prepare, which onPlayerError uses to choose between retrying and
	 * reporting the error.
	 */
	private long mStartPlayTime = 0;

	/**
	 * Creates the proxy at once and passes this object to it; the prepared flag and the current
	 * error start cleared.
	 */
	public VideoPlayerWithExoPlayer(Activity activity, String videoUri, boolean canPrintDebugInfo)
	{
		mVideoUri = videoUri;
		mCanPrintDebugInfo = canPrintDebugInfo;
		mIsPrepared = false;
		mCurrentError = ERROR_NO;
		// The cast requires a SymphonyActivity; any other Activity throws ClassCastException here.
		mActivity = (SymphonyActivity) activity;
		mExoPlayerProxy = new ExoPlayerProxy(activity, this, canPrintDebugInfo);
	}

	/**
	 * Chooses the render target from textureId. A negative id renders into the activity's video
	 * SurfaceView, while zero or above wraps that GL texture in a SurfaceTexture and a Surface.
	 * Returns false when the activity, the proxy or the view is missing. On success, the field
	 * that was set is the one other methods test to tell which mode is active.
	 */
	public boolean createVideoOutput(int textureId)
	{
		if (textureId < 0)
		{
			if (mActivity == null)
			{
				return false;
			}
			if (!mExoPlayerProxy.IsValid())
			{
				return false;
			}
			mSurfaceView = (SurfaceView) mActivity.getVideoView();
			if (mSurfaceView == null)
			{
				return false;
			}
			mExoPlayerProxy.SetVideoSurfaceView(mSurfaceView);
		}
		else
		{
			mSurfaceTexture = new SurfaceTexture(textureId);
			// Registering this object sends each new decoded frame to onFrameAvailable, which
			// forwards it to native code as OnBufferChanged.
			mSurfaceTexture.setOnFrameAvailableListener(this);
			if (mSurfaceTexture == null)
			{
				if (mCanPrintDebugInfo)
				{
					Log.e(LOG_TAG, "SurfaceTexture creation FAILED, surfaceTexture = null");
				}
				mCurrentError = ERROR_CAN_NOT_CREATE_SURFACETEXTURE;
				return false;
			}
			// The Surface wraps the texture so the player can decode frames into it.
			Surface surface = new Surface(mSurfaceTexture);
			mExoPlayerProxy.SetVideoSurface(surface);
		}

		return true;
	}

	public void setCppPointer(long cppPointer)
	{
		mCppPointer = cppPointer;
	}

	public int getError()
	{
		return mCurrentError;
	}

	public int getCurrentPosition()
	{
		return mExoPlayerProxy.GetCurrentPosition();
	}

	/**
	 * True when the proxy is valid and an output exists. A SurfaceView output also needs a holder
	 * and a surface, but its surface is only checked for validity while the keyguard is not
	 * restricting input, so a locked screen alone does not make the output invalid.
	 */
	public boolean isValidVideoOutput()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return false;
		}

		if (mSurfaceTexture == null && mSurfaceView == null)
		{
			return false;
		}

		if (mSurfaceView != null)
		{
			if (mSurfaceView.getHolder() == null)
			{
				return false;
			}
			if (mSurfaceView.getHolder().getSurface() == null)
			{
				return false;
			}
			KeyguardManager myKM = (KeyguardManager) mActivity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
			if (!myKM.inKeyguardRestrictedInputMode())
			{
				if (!mSurfaceView.getHolder().getSurface().isValid())
				{
					return false;
				}
			}
		}

		return true;
	}

	public boolean isPiPAvailable()
	{
		// Picture-in-picture exists from Android 7.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return true;
		}
		return false;
	}

	/**
	 * Clears mIsPrepared so the next STATE_READY triggers onPrepared again; the new URI is loaded
	 * only on the next prepare.
	 */
	public void setVideoUrl(String videoUri)
	{
		mVideoUri = videoUri;
		mIsPrepared = false;
	}

	/**
	 * Records the start time for the retry window in onPlayerError, then passes the stored URI to
	 * the proxy and returns the proxy's result.
	 */
	public boolean prepare()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return false;
		}

		mStartPlayTime = System.currentTimeMillis();

		return mExoPlayerProxy.SetMediaItemAndPrepare(mVideoUri);
	}

	public boolean play(int startTimeInMs)
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return false;
		}

		// Applies the stored rectangle again before starting, so the view layout matches the last
		// setVideoRect; texture mode has no view and skips this.
		if (mSurfaceView != null)
		{
			applyRectToVideoView(mViewLeft, mViewTop, mViewRight, mViewBottom);
		}

		mExoPlayerProxy.Play(startTimeInMs);

		return true;
	}

	public boolean pause()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return false;
		}

		mExoPlayerProxy.Pause();

		return true;
	}

	public boolean unpause()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return false;
		}

		mExoPlayerProxy.Unpause();

		return true;
	}

	public void seekTo(int startTimeInMs)
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return;
		}

		mExoPlayerProxy.SeekTo(startTimeInMs);
	}

	public void seekToLiveEdge()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return;
		}

		mExoPlayerProxy.SeekToLiveEdge();
	}

	public boolean isCurrentPositionAtLiveEdge()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return false;
		}

		return mExoPlayerProxy.IsCurrentPositionAtLiveEdge();
	}

	public boolean isCurrentWindowDynamic()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return false;
		}

		return mExoPlayerProxy.IsCurrentWindowDynamic();
	}

	/**
	 * Always true, so callers may seek before prepare.
	 */
	public boolean canSeekBeforePreparing()
	{
		return true;
	}

	/**
	 * Returns -1 when the proxy is invalid; otherwise the proxy supplies the value.
	 */
	public int getDuration()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return -1;
		}

		return mExoPlayerProxy.GetDuration();
	}

	/**
	 * Builds the cleanup as a runnable and passes it, with this listener, to the proxy's Stop
	 * instead of running it here. The runnable releases the SurfaceTexture, toggles the
	 * SurfaceView's visibility, tells native code the player is released, and then zeroes
	 * mCppPointer so that the guarded callbacks stop reaching native code.
	 */
	public void stop()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return;
		}

		Runnable releaseRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (mSurfaceTexture != null)
					{
						mSurfaceTexture.release();
					}
					if (mSurfaceView != null)
					{
						mSurfaceView.setVisibility(View.INVISIBLE);
						mSurfaceView.setVisibility(View.VISIBLE);
					}

					mSurfaceTexture = null;
					mSurfaceView = null;
					// This call must come before mCppPointer is cleared because it needs the old
					// address. Dropping mActivity afterwards makes applyRectToVideoView return
					// false from then on.
					OnMediaPlayerReleased(mCppPointer);
					mActivity = null;
					mCppPointer = 0;
				}
				catch (Exception e)
				{
					if (mCanPrintDebugInfo)
					{
						e.printStackTrace();
					}
				}
			}
		};

		mExoPlayerProxy.Stop(releaseRunnable, this);
	}

	/**
	 * Copies the newest frame into the GL texture. updateTexImage must run on the thread whose GL
	 * context owns textureId, and any exception it throws is caught and printed only in debug
	 * mode.
	 */
	public void updateTexture()
	{
		if (mSurfaceTexture == null)
		{
			return;
		}
		try
		{
			mSurfaceTexture.updateTexImage();
		}
		catch (Exception e)
		{
			if (mCanPrintDebugInfo)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills matrix, which must hold at least 16 floats, with the transform for sampling the latest
	 * frame; in SurfaceView mode the matrix is left untouched.
	 */
	public void getTextureMatrix(float[] matrix)
	{
		if (mSurfaceTexture != null)
		{
			mSurfaceTexture.getTransformMatrix(matrix);
		}
	}

	/**
	 * Applies and stores the rectangle only when it differs from the stored one, so identical
	 * repeat calls do nothing. If applying fails, for example in texture mode where there is no
	 * view, the old rectangle is kept and false is returned. An unchanged rectangle returns true
	 * even without a view.
	 */
	public boolean setVideoRect(int Left, int Top, int Right, int Bottom)
	{
		if (mViewLeft != Left ||
		    mViewTop != Top ||
		    mViewRight != Right ||
		    mViewBottom != Bottom)
		{
			if (!applyRectToVideoView(Left, Top, Right, Bottom))
			{
				return false;
			}

			mViewLeft = Left;
			mViewTop = Top;
			mViewRight = Right;
			mViewBottom = Bottom;
		}

		return true;
	}

	public void setIsLooped(boolean isLooped)
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return;
		}

		mExoPlayerProxy.SetIsLooped(isLooped);
	}

	public void setVolume(float volume)
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return;
		}

		mExoPlayerProxy.SetVolume(volume);
	}

	public void setIsNeedShowDebugPlaybackInfo(boolean isNeedShowDebugPlaybackInfo)
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return;
		}

		mExoPlayerProxy.SetIsNeedShowDebugPlaybackInfo(isNeedShowDebugPlaybackInfo);
	}

	/**
	 * Posts a layout change to the main thread and returns true once it is posted, not once it is
	 * applied. Size comes from the edges: left 100, top 50, right 740 and bottom 410 give a 640 by
	 * 360 view.
	 */
	private boolean applyRectToVideoView(final int left, final int top, final int right, final int bottom)
	{
		if  (mActivity == null)
		{
			return false;
		}

		// Held in a final local so the posted runnable uses this view even if stop clears
		// mSurfaceView before the runnable runs.
		final SurfaceView surfaceView = mSurfaceView;
		if (surfaceView == null)
		{
			return false;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left, bottom - top);
				params.setMargins(left, top, right, bottom);
				surfaceView.setLayoutParams(params);
			}
		});

		return true;
	}

	/**
	 * Does nothing without a valid proxy or a native peer; otherwise it posts the duration update
	 * and OnPrepared together to the main looper.
	 */
	private void onPrepared()
	{
		if (!mExoPlayerProxy.IsValid())
		{
			return;
		}

		if (mCppPointer == 0)
		{
			return;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the main looper right before OnPrepared, so the duration is set when the
				// native side handles the notification. A stop() that ran in between has released
				// the native peer.
				mExoPlayerProxy.SetDurationThreadUnsafe();
				if (mCppPointer != 0)
				{
					OnPrepared(mCppPointer);
				}
			}
		});
	}

	/**
	 * Posts instead of running directly, so even when called on the main thread the runnable runs
	 * after the current message has finished.
	 */
	private void runOnUiThread(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	@Override
	public void onTimelineChanged(@NonNull EventTime eventTime, int reason)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onTimelineChanged, reason = " + reason);
		}
	}

	public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onTracksChanged, trackGroups = " + trackGroups + ", trackSelections = " + trackSelections);
		}
	}

	@Override
	public void onLoadStarted(@NonNull EventTime eventTime, @NonNull LoadEventInfo loadEventInfo, @NonNull MediaLoadData mediaLoadData)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onLoadStarted, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
		}
	}

	@Override
	public void onLoadCompleted(@NonNull EventTime eventTime, @NonNull LoadEventInfo loadEventInfo, @NonNull MediaLoadData mediaLoadData)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onLoadCompleted, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
		}
	}

	@Override
	public void onLoadCanceled(@NonNull EventTime eventTime, @NonNull LoadEventInfo loadEventInfo, @NonNull MediaLoadData mediaLoadData)
	{
		if (mCanPrintDebugInfo)
		{
			String method = "onLoadCanceled";
			if (loadEventInfo != null && loadEventInfo.uri != null)
			{
				method += ", uri = " + loadEventInfo.uri;
			}
			Log.w(LOG_TAG, method);
		}
	}

	@Override
	public void onIsLoadingChanged(@NonNull EventTime eventTime, boolean isLoading)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onIsLoadingChanged, isLoading = " + isLoading);
		}
	}

	@Override
	public void onPlaybackStateChanged(EventTime eventTime, int state)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onPlaybackStateChanged, State = " + state);
		}

		// STATE_READY comes again after buffering and seeks, and mIsPrepared limits the native
		// OnPrepared to the first one per source. STATE_ENDED reports completion each time it is
		// reached while a peer exists.
		if (state == Player.STATE_READY && !mIsPrepared)
		{
			mIsPrepared = true;
			onPrepared();
		}
		else if (state == Player.STATE_ENDED && mCppPointer != 0)
		{
			OnCompletion(mCppPointer);
		}
	}

	@Override
	public void onRepeatModeChanged(@NonNull EventTime eventTime, int repeatMode)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onRepeatModeChanged, repeatMode = " + repeatMode);
		}
	}

	@Override
	public void onShuffleModeChanged(@NonNull EventTime eventTime, boolean shuffleModeEnabled)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onShuffleModeChanged, shuffleModeEnabled = " + shuffleModeEnabled);
		}
	}

	@Override
	public void onPlayerError(@NonNull EventTime eventTime, @NonNull PlaybackException playbackException)
	{
		if (playbackException != null)
		{
			Log.e(LOG_TAG, "onPlayerError, error = " + playbackException.errorCode + ", " + playbackException.getErrorCodeName());
		}
		else
		{
			Log.e(LOG_TAG, "onPlayerError");
		}

		if (mCanPrintDebugInfo && playbackException != null)
		{
			playbackException.printStackTrace();
		}

		// When MediaAppApplication's device check is true, an error within 15 seconds of the last
		// prepare is retried by preparing again and playing from the current position. A later
		// error zeroes the start time and reports to native code, and from then on every error
		// reports. For example, with prepare at t, an error at t+10 s retries and an error at t+20
		// s reports.
		if (MediaAppApplication.isMegafonQ5())
		{
			long time = System.currentTimeMillis();
			if (time - mStartPlayTime > TimeUnit.SECONDS.toMillis(15))
			{
				mStartPlayTime = 0;
				if (mCppPointer != 0)
				{
					// The what and extra arguments are always -1; the ExoPlayer error code is only
					// logged.
					OnError(mCppPointer, -1, -1);
				}
			}
			else
			{
				mExoPlayerProxy.Prepare();
				mExoPlayerProxy.Play(mExoPlayerProxy.GetCurrentPosition());
			}
		}
		else
		{
			if (mCppPointer != 0)
			{
				OnError(mCppPointer, -1, -1);
			}
		}
	}

	/**
	 * Only logs, and only in debug mode; nothing here is forwarded to native code.
	 */
	@Override
	public void onLoadError(@NonNull EventTime eventTime, @NonNull LoadEventInfo loadEventInfo, @NonNull MediaLoadData mediaLoadData,
			IOException error, boolean wasCanceled)
	{
		if (mCanPrintDebugInfo)
		{
			String method = "onLoadError";
			if (error != null)
			{
				if (error.getMessage() != null)
				{
					method += ", exceptionMessage = " + error.getMessage();
				}
			}

			if (loadEventInfo != null && loadEventInfo.uri != null)
			{
				method += ", uri = " + loadEventInfo.uri;
			}

			Log.w(LOG_TAG,method);

			if (error != null)
			{
				error.printStackTrace();
			}
		}
	}

	@Override
	public void onPositionDiscontinuity(@NonNull EventTime eventTime, @NonNull Player.PositionInfo oldPosition,
			@NonNull Player.PositionInfo newPosition, int reason)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onPositionDiscontinuity, reason = " + reason);
		}
	}

	@Override
	public void onPlaybackParametersChanged(@NonNull EventTime eventTime, PlaybackParameters playbackParameters)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onPlaybackParametersChanged, playbackParameters = " + playbackParameters);
		}
	}

	@Override
	public void onBandwidthEstimate(@NonNull EventTime eventTime, int totalLoadTimeMs,
			long totalBytesLoaded, long bitrateEstimate)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onBandwidthEstimate, totalLoadTimeMs = " + totalLoadTimeMs
					+ ", totalBytesLoaded = " + totalBytesLoaded
					+ ", bitrateEstimate = " + bitrateEstimate);
		}
	}

	@Override
	public void onAudioEnabled(@NonNull EventTime eventTime, @NonNull DecoderCounters decoderCounters)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onAudioEnabled, counters = " + decoderCounters);
		}
	}

	@Override
	public void onAudioDecoderInitialized(@NonNull EventTime eventTime, String decoderName,
			long initializedTimestampMs, long initializationDurationMs)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onAudioDecoderInitialized, decoderName = " + decoderName + ", initializationDurationMs = " + initializationDurationMs);
		}
	}

	@Override
	public void onAudioInputFormatChanged(@NonNull EventTime eventTime, @NonNull Format format,
			@Nullable DecoderReuseEvaluation decoderReuseEvaluation)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onAudioInputFormatChanged, format = " + format);
		}
	}

	@Override
	public void onVideoEnabled(@NonNull EventTime eventTime, @NonNull DecoderCounters decoderCounters)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onVideoEnabled, decoderCounters = " + decoderCounters);
		}
	}

	@Override
	public void onVideoDecoderInitialized(@NonNull EventTime eventTime, String decoderName,
			long initializedTimestampMs, long initializationDurationMs)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onVideoDecoderInitialized, name = " + decoderName + ", initializationDurationMs = " + initializationDurationMs);
		}
	}

	@Override
	public void onVideoInputFormatChanged(@NonNull EventTime eventTime, @NonNull Format format,
			@Nullable DecoderReuseEvaluation decoderReuseEvaluation)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onVideoInputFormatChanged, format = " + format);
		}

		// Each new video format attaches the current output to the player again, preferring the
		// SurfaceView. In texture mode, a new Surface wraps the same SurfaceTexture each time.
		if (mSurfaceView != null)
		{
			mExoPlayerProxy.SetVideoSurfaceView(mSurfaceView);
		}
		else if (mSurfaceTexture != null)
		{
			mExoPlayerProxy.SetVideoSurface(new Surface(mSurfaceTexture));
		}
	}

	@Override
	public void onDroppedVideoFrames(@NonNull EventTime eventTime, int droppedFrames, long elapsedMs)
	{
		if (mCanPrintDebugInfo)
		{
			Log.w(LOG_TAG, "onDroppedFrames, count = " + droppedFrames);
		}
	}

	@Override
	public void onVideoSizeChanged(@NonNull EventTime eventTime, int width, int height, int unappliedRotationDegrees,
			float pixelWidthHeightRatio)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onVideoSizeChanged"
					+ ", w = " + width + ", h = " + height
					+ ", pixelWidthHeightRatio = " + pixelWidthHeightRatio);
		}

		if (mCppPointer != 0)
		{
			// Width is scaled by the pixel aspect ratio so native code gets display proportions:
			// 720 by 576 with a ratio of 1.4222 reports 1023 by 576.
			OnVideoSizeChanged(mCppPointer, (int)(pixelWidthHeightRatio * width), height);
		}
	}

	@Override
	public void onSurfaceSizeChanged(@NonNull EventTime eventTime, int width, int height)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onSurfaceSizeChanged"
					+ ", w = " + width + ", h = " + height);
		}
	}

	public void onRenderedFirstFrame(EventTime eventTime, @NonNull Surface surface)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onRenderedFirstFrame, surface = " + surface);
		}
	}
	@Override
	public void onVideoDisabled(@NonNull EventTime eventTime, @NonNull DecoderCounters decoderCounters)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onVideoDisabled, decoderCounters = " + decoderCounters);
		}
	}

	/**
	 * Implemented in native code; each one takes the peer address stored in mCppPointer.
	 */
	private native void OnCompletion(long cppPtr);
	private native void OnError(long cppPtr, int what, int extra);
	private native void OnPrepared(long cppPtr);
	private native void OnBufferChanged(long cppPtr);
	private native void OnSeekComplete(long cppPtr);
	private native void OnVideoSizeChanged(long cppPtr, int width, int height);
	private native void OnMediaPlayerReleased(long cppPtr);

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		if (mCanPrintDebugInfo)
		{
			Log.d(LOG_TAG, "onFrameAvailable, surfaceTexture = " + surfaceTexture);
		}

		// Tells native code that a new frame is waiting to be copied in by updateTexture.
		if (mCppPointer != 0)
		{
			OnBufferChanged(mCppPointer);
		}
	}
}
