package com.belnevel.mediaapp;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

// Requests and abandons audio focus on behalf of the media session callback,
// pausing on focus loss and resuming on regain if playback was running.
class RemoteControlAudioFocus implements AudioManager.OnAudioFocusChangeListener{

	RemoteControlAudioFocus(Context context, MediaSessionCompat.Callback mediaCallback){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AudioAttributes playbackAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			mAudioFocusRequest =
					new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setOnAudioFocusChangeListener(this)
							.setAcceptsDelayedFocusGain(false)
							.setWillPauseWhenDucked(true)
							.setAudioAttributes(playbackAttributes)
							.build();
		}
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mMediaSessionCallback = mediaCallback;
	}

	public void setPlaybackState(int state){
		mPlaybackState = state;
	}

	/**
	 * Idempotent: once a request is marked, later calls return true without asking the system
	 * again, even if that first request was denied or threw.
	 */
	public boolean requestAudioFocus(){
		if(mAudioFocusRequested){
			return true;
		}
		// Set before the system call, so a failed or refused request still counts as requested
		// until abandon or focus loss clears it.
		mAudioFocusRequested = true;
		if (mAudioManager == null) {
			return false;
		}
		int audioFocusRequestResult;
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				audioFocusRequestResult = mAudioManager.requestAudioFocus(mAudioFocusRequest);
			}
			else{
				audioFocusRequestResult = mAudioManager.requestAudioFocus(
						this,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN
				);
			}
			if (audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				return true;
			}
			else{
				return false;
			}
		}
		catch(Exception ex){
			return false;
		}
	}

	public void abandonAudioFocusRequest(){
		if(!mAudioFocusRequested){
			return;
		}
		mAudioFocusRequested = false;
		if (mAudioManager == null) {
			return;
		}

		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
			} else {
				mAudioManager.abandonAudioFocus(this);
			}
		}
		catch(Exception ex){
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if(mMediaSessionCallback == null){
			return;
		}

	  // Permanent and transient loss pause, and so does a duck request, as the request says this
	  // app pauses when ducked; other focus changes fall through with no action.
	  switch (focusChange) {
	    case AudioManager.AUDIOFOCUS_GAIN:
	      // Resumes only if playback was running when focus was lost, so a pause made by the user
	      // is not undone on regain.
	      if(mIsPlayBeforeLostFocus == true){
	      	mMediaSessionCallback.onPlay();
	      }	
	      break;
	    case AudioManager.AUDIOFOCUS_LOSS:
	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if(mPlaybackState == PlaybackState.STATE_PLAYING){
				mIsPlayBeforeLostFocus = true;
			}
			else{
				mIsPlayBeforeLostFocus = false;
			}
			// Cleared so the next onPlay actually asks the system for focus again instead of
			// returning early.
			mAudioFocusRequested = false;
			mMediaSessionCallback.onPause();
	      break;
		}
	}

	private AudioFocusRequest mAudioFocusRequest;
	private AudioManager mAudioManager;
	private MediaSessionCompat.Callback mMediaSessionCallback;
	private boolean mIsPlayBeforeLostFocus = false;
	private boolean mAudioFocusRequested = false;
	/**
	 * Holds a PlaybackState constant pushed in by the service; STATE_NONE matches none of the
	 * playing states, so a loss before any update records "not playing".
	 */
	private int mPlaybackState = PlaybackState.STATE_NONE;
}
