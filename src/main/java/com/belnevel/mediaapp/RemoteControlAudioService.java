/*
 * Runs a bound service that owns a media session, keeps its playback state, and mirrors that state
 * both in a media-style notification and in native code. The binding side calls
 * onServiceConnected, which builds the session callback, the audio focus helper, the session and a
 * controller on the session's own token. Session callback methods, reached from media buttons,
 * notification actions, focus changes or the becoming-noisy receiver, set the session state and
 * redraw the notification, going foreground only while playing. The controller callback then turns
 * each state change into a native play or pause call. A static reference to the live instance lets
 * the static notification switch reach it.
 */
package com.belnevel.mediaapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import java.net.HttpURLConnection;
import java.net.URL;

import tv.lfstrm.insys.R;

public class RemoteControlAudioService extends Service{

	/**
	 * Stored value is handed back unchanged to NativePlayVideo and NativePauseVideo; it stays 0
	 * until this is called.
	 */
	public void setCppPonter(long ptrValue){
		mCppPointer = ptrValue;
	}

	/**
	 * Order matters: the callback exists before the focus helper that receives it, and the session
	 * exists before the controller that needs its token. The bound flag is set last, so the public
	 * showNotification does nothing until setup has finished.
	 */
	public void onServiceConnected(Context context){
		mContext = context;

		// Channels exist only from API 26; the id doubles as the user-visible channel name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
				NOTIFICATION_CHANNEL_ID,
				NOTIFICATION_CHANNEL_ID,
				NotificationManager.IMPORTANCE_LOW
			);
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// Play, pause, play/pause and stop are advertised; stop reaches the session through the
		// notification cancel button intent.
		mStateBuilder.setActions(
			PlaybackStateCompat.ACTION_PLAY_PAUSE
			| PlaybackStateCompat.ACTION_PLAY
			| PlaybackStateCompat.ACTION_PAUSE
			| PlaybackStateCompat.ACTION_STOP
		);
		mMediaSessionCallback = createMediaSessionCallback();

		// this class calls audio focus functions of the MediaSessionCallback instance
		// when requesting or abandoning audio focus
		mRemoteControlAudioFocus = new RemoteControlAudioFocus(
			mContext,
			mMediaSessionCallback
		);

		mMediaSession = new MediaSessionCompat(
			this,
			RemoteControlAudioService.class.getSimpleName()
		);

		mMediaSession.setCallback(mMediaSessionCallback);

		// Media button presses go as broadcasts to MediaButtonReceiver; the flags are 0, plus
		// FLAG_MUTABLE on API 31 and later.
		final Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null, mContext, MediaButtonReceiver.class);
		final PendingIntent buttonPendingIntent  = PendingIntent.getBroadcast(
			mContext,
			0,
			buttonIntent,
			RemoteControlAudioService.addMutableFlagIfNeeded(0)
		);

		mMediaSession.setMediaButtonReceiver(buttonPendingIntent);

		mMediaControllerCallback = createMediaControllerCompatCallback();
		// The controller sits on this class's own session, so every setPlaybackState here comes
		// back through mMediaControllerCallback. If building it throws, the controller stays null.
		try{
			mMediaController = new MediaControllerCompat(
					mContext,
					getMediaSessionToken()
			);
			mMediaController.registerCallback(mMediaControllerCallback);
		}
		catch(Exception ex){
			mMediaController = null;
		}
		mIsServiceBound = true;
	}

	/**
	 * Only clears the bound flag and detaches the controller callback; the session, focus helper
	 * and notification stay as they are.
	 */
	public void onServiceDisconnected(){
		mIsServiceBound = false;

		if(mMediaController != null){
			if(mMediaControllerCallback != null){
				mMediaController.unregisterCallback(mMediaControllerCallback);
			}
			mMediaController = null;
		}
	}

	@Override
	public void onCreate(){
		super.onCreate();
		// Gives SetIsCanShowNotification a way to reach the running instance; cleared again in
		// onDestroy.
		mSelf = this;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops the controller callback and the noisy receiver that onPlay may have registered.
		onServiceDisconnected();
		// unregisterReceiver throws when the receiver is not registered, for instance when onPlay
		// never ran or a pause already removed it, and the catch absorbs that.
		try{
			unregisterReceiver(m_becomingNoisyReceiver);
		}
		catch(Exception ex){
		}
		if(mMediaSession != null){
			mMediaSession.release();
		}
		NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
		mSelf = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Passes media button intents to the session, which calls the matching session callback
		// method.
		MediaButtonReceiver.handleIntent(mMediaSession, intent);
		return super.onStartCommand(intent, flags, startId);
	}

	// Remove notification automatically when the task is removed
	// 액티비티 강제 종료시 노티피케이션 자동으로 종료
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Also stops playback, because stopForegroundAndRemoveNotification ends with the session
		// callback's onStop.
		stopForegroundAndRemoveNotification();
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Returned by onBind so a client in the same process can get this instance directly.
	 */
	public class RemoteControlAudioServiceBinder extends Binder {
		RemoteControlAudioService getService() {
			return RemoteControlAudioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceBinder;
	}

	/**
	 * Returns early when the value is unchanged, so repeated calls redraw nothing. Turning it on
	 * redraws only when the session is paused or playing; turning it off removes the notification
	 * and stops playback through onStop.
	 */
	public static void SetIsCanShowNotification(boolean isCanShow){
		if(mIsCanShowNotification == isCanShow){
			return;
		}
		// Stored before acting, because showing checks the flag.
		mIsCanShowNotification = isCanShow;

		if(mSelf != null){
			if(isCanShow){
				mSelf.showNotificationIfPlayerStarted();
			}
			else{
				mSelf.stopForegroundAndRemoveNotification();
			}
		}
	}

	/**
	 * Any other session state, such as none or stopped, shows nothing.
	 */
	private void showNotificationIfPlayerStarted(){
		if(isSessionInState(PlaybackState.STATE_PAUSED)){
			showNotification(true);
		}
		else if(isSessionInState(PlaybackState.STATE_PLAYING)){
			showNotification(false);
		}
	}

	/**
	 * onStop abandons focus, deactivates the session and sets STOPPED, which the controller
	 * callback turns into NativePauseVideo.
	 */
	public void stopForegroundAndRemoveNotification(){
		stopForeground(true);
		NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);

		if(mMediaSessionCallback != null){
			mMediaSessionCallback.onStop();
		}
	}

	public MediaSessionCompat.Token getMediaSessionToken(){
		return mMediaSession.getSessionToken();
	}

  	/**
  	 * Null or empty titles leave the metadata untouched; otherwise the title replaces the artist
  	 * key and the whole metadata is published again.
  	 */
  	private void setProgramTitleMetadata(String programTitle){	
		if(programTitle == null){
			return;
		}
		if(programTitle.isEmpty() == true){
			return;
		}

		try{
			mMetadataBuilder.putString(
				MediaMetadataCompat.METADATA_KEY_ARTIST,
				programTitle
			);
			if(mMediaSession != null){
				mMediaSession.setMetadata(mMetadataBuilder.build());
			}
		}
		catch(Exception ex){
		}
	}

	/**
	 * The metadata builder is reused, so the artist is first reset to a single space to keep an
	 * earlier channel name from lingering when channelName is null. A null programTitle leaves the
	 * previous title in place.
	 */
	private void setMetadata(String programTitle, String channelName, String channelIconLocation){
		try{
			mMetadataBuilder.putString(
				MediaMetadataCompat.METADATA_KEY_ARTIST,
				" "
			);

			if(programTitle != null){
				mMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, programTitle);
			}

			if(channelName != null){
				mMetadataBuilder.putString(
					MediaMetadataCompat.METADATA_KEY_ARTIST,
					channelName
				);
			}
		}
		catch(Exception ex){
		}

		// When the fetch yields null, any earlier art stays in the builder.
		Bitmap iconBitmap = getNotificationIcon(channelIconLocation);
		if(iconBitmap != null){
			mMetadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, iconBitmap);
		}

		if(mMediaSession != null){
			mMediaSession.setMetadata(mMetadataBuilder.build());
		}
	}

	/**
	 * Blocks the calling thread while it downloads, with 3000 ms allowed to connect and 3000 ms
	 * per read. Any exception gives null, and so does a body decodeStream cannot decode.
	 */
	private Bitmap getNotificationIcon(String iconLocation){
		if(iconLocation == null){
			return null;
		}
		if(iconLocation.isEmpty() == true){
			return null;
		}

		try{
			URL url = new URL(iconLocation);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			int maxConnectionWaitTimeMilliSec = 3000;
			connection.setConnectTimeout(maxConnectionWaitTimeMilliSec);
			connection.setReadTimeout(maxConnectionWaitTimeMilliSec);
			connection.connect();
			try(java.io.InputStream input = connection.getInputStream()){
				return BitmapFactory.decodeStream(input);
			}
			finally{
				connection.disconnect();
			}
		}
		catch(Exception ex){
			return null;
		}
	}

	// draw Notification by changing: mediaSession's state
	// metadata should be setup before calling showNotification to get the metadata for the Notification
	private void showNotification(int newPlaybackState){
		// A new builder is made on every call, so actions from the previous state never pile up.
		// States other than playing and paused build a notification but never post it.
		if(mIsCanShowNotification == false){
			return;
		}

		if(mMediaSession == null){
			return;
		}

		mNotificationBuilder = buildNotification(this, mMediaSession);
		if(mNotificationBuilder == null){
			return;
		}

		// Compact view shows action index 0, the single play or pause action added below; the
		// cancel button sends ACTION_STOP.
		androidx.media.app.NotificationCompat.MediaStyle mediaStyles = new androidx.media.app.NotificationCompat.MediaStyle()
		.setShowActionsInCompactView(0)
		.setMediaSession(mMediaSession.getSessionToken())
		.setShowCancelButton(true)
		.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(
				this,
				PlaybackStateCompat.ACTION_STOP
		));    
		mNotificationBuilder.setStyle(mediaStyles);

		// add small icon
		mNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
		mNotificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
		
		mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

		if(newPlaybackState == PlaybackState.STATE_PLAYING){	
			mNotificationBuilder.addAction(
				new NotificationCompat.Action(
					android.R.drawable.ic_media_pause,
					"Pause",
					MediaButtonReceiver.buildMediaButtonPendingIntent(this,
					PlaybackStateCompat.ACTION_PLAY_PAUSE)
				)
			);
			try{
				// Where the system refuses the foreground start, playback still goes on below.
				startForeground(NOTIFICATION_ID, mNotificationBuilder.build()); 
			}
			catch(Exception ex){
			}
			// requestAudioFocus returns at once when focus was already requested, as it is when
			// this runs from onPlay.
			setMediaSessionPlaybackState(PlaybackState.STATE_PLAYING);
			mRemoteControlAudioFocus.requestAudioFocus();
		}
		else if(newPlaybackState == PlaybackState.STATE_PAUSED){
			setMediaSessionPlaybackState(PlaybackState.STATE_PAUSED);

			mNotificationBuilder.addAction(
				new NotificationCompat.Action(
					android.R.drawable.ic_media_play,
					"Play",
					MediaButtonReceiver.buildMediaButtonPendingIntent(
						this,
						PlaybackStateCompat.ACTION_PLAY_PAUSE
					)
				)
			);
			// false leaves foreground but keeps the notification, which notify then reposts with
			// the Play action.
			stopForeground(false); 
			NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, mNotificationBuilder.build());
		}
	}

	/**
	 * Changes only the content text of the last built notification; before the first
	 * showNotification nothing happens.
	 */
	private void updateNotificationProgramTitle(final String programTitle){
		if(mIsCanShowNotification == false){
			return;
		}

		if(mNotificationBuilder != null){
			mNotificationBuilder.setContentText(programTitle);
			NotificationManagerCompat.from(this).notify(
				NOTIFICATION_ID,
				mNotificationBuilder.build()
			);
		}
	}

	/**
	 * True only when the session's controller reports exactly this state; any missing link gives
	 * false.
	 */
	private boolean isSessionInState(int state){
		if(mMediaSession == null){
			return false;
		}
		if(mMediaSession.getController() == null){
			return false;
		}
		if(mMediaSession.getController().getPlaybackState() == null){
			return false;
		}

		if(mMediaSession.getController().getPlaybackState().getState() == state){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Skipping an unchanged state keeps the controller callback, and so the native calls, from
	 * firing twice. The focus helper gets the state so a later focus loss knows whether playback
	 * was running.
	 */
	private void setMediaSessionPlaybackState(int newState){
		if(isSessionInState(newState)){
			return;
		}
		mRemoteControlAudioFocus.setPlaybackState(newState);

        mStateBuilder.setState(
        	newState,
			PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
			1
		);
        mMediaSession.setPlaybackState(mStateBuilder.build());
	}

	/**
	 * Paused and stopped both pause native playback; other states such as buffering are ignored.
	 */
	private MediaControllerCompat.Callback createMediaControllerCompatCallback(){
		return new MediaControllerCompat.Callback(){
			@Override
			public void onPlaybackStateChanged(PlaybackStateCompat state) {
				super.onPlaybackStateChanged(state);
				if(state == null){
					return;
				}

				switch (state.getState()) {
					case PlaybackStateCompat.STATE_PLAYING:
					{	
						NativePlayVideo(mCppPointer);
					}
					break;

					case PlaybackStateCompat.STATE_PAUSED:
					case PlaybackStateCompat.STATE_STOPPED:
					{
						NativePauseVideo(mCppPointer);
					}
					break;
				}
			}
		};
	}

	/**
	 * Shared by the session, the focus helper and the becoming-noisy receiver, so all of them go
	 * through the same play, pause and stop steps.
	 */
	private MediaSessionCompat.Callback createMediaSessionCallback(){
		return new MediaSessionCompat.Callback(){
			@Override
			public void onPlay() {
				// When focus is refused or no audio manager exists, play does nothing at all, not
				// even a state change.
				if(mRemoteControlAudioFocus.requestAudioFocus() == false){
					return;
				}
				
				if(mMediaSession != null){
					mMediaSession.setActive(true);
				}

				try{
					if(m_becomingNoisyReceiver != null){
						registerReceiver(m_becomingNoisyReceiver,
							new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
						);
					}
				}
				catch(Exception ex){
				}
				showNotification(PlaybackState.STATE_PLAYING);
			}

			@Override
			public void onPause() {
				// Unlike onStop, pause leaves the session active and keeps audio focus.
				if(mMediaSession != null){
					mMediaSession.setActive(true);
				}

				try{
					if(m_becomingNoisyReceiver != null){
						unregisterReceiver(m_becomingNoisyReceiver);
					}
				}
				catch(Exception ex){
				}
				showNotification(PlaybackState.STATE_PAUSED);
			}

			@Override
			public void onStop() {
				// The STOPPED state reaches native code through the controller callback before
				// foreground is dropped and its notification removed.
				mRemoteControlAudioFocus.abandonAudioFocusRequest();
				if(mMediaSession != null){
					mMediaSession.setActive(false);
				}

				try{
					if(m_becomingNoisyReceiver != null){
						unregisterReceiver(m_becomingNoisyReceiver);
					}
				}
				catch(Exception ex){
				}
				setMediaSessionPlaybackState(PlaybackState.STATE_STOPPED);

				stopForeground(true);
			}
		};
	}

	/**
	 * Sent when audio is about to switch to the device speaker, such as on headphone unplug; it
	 * pauses through the same path as a pause button.
	 */
	private final BroadcastReceiver m_becomingNoisyReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())){
				if(mMediaSessionCallback != null){
					mMediaSessionCallback.onPause();
				}
			}
		}
	};

	/**
	 * Public entry used while bound; it activates the session before drawing, unlike the private
	 * int overload.
	 */
	public void showNotification(boolean isPaused){
		if(mIsServiceBound == false){
			return;
		}
		if(mMediaSession == null){
			return;
		}	
		mMediaSession.setActive(true);

		if(isPaused){
			showNotification(PlaybackState.STATE_PAUSED);
		}
		else{
			showNotification(PlaybackState.STATE_PLAYING);
		}
	}

	public void hideNotification(){
		stopForegroundAndRemoveNotification();
	}

	/**
	 * Updates the session's artist metadata and the notification's content text with the same
	 * title.
	 */
	public void updateProgramTitle(String newProgramTitle){
		setProgramTitleMetadata(newProgramTitle);
		updateNotificationProgramTitle(newProgramTitle);
	}

	/**
	 * Fills a fresh builder from the session's current metadata description; tapping it opens
	 * MainActivity with a marker action and request code 1. Returns null only for a null context
	 * or session.
	 */
	private static NotificationCompat.Builder buildNotification(final Context context, final MediaSessionCompat mediaSession){
		if(context == null){
			return null;
		}
		if(mediaSession == null){
			return null;
		}

		final MediaDescriptionCompat description = mediaSession.getController().getMetadata().getDescription();
		int flags_for_pending_intent = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
		
		// goto MainActivity when click the Notification
		Intent broadcastIntent = new Intent(context, MainActivity.class);
		broadcastIntent.setAction("fromRemoteControlAudioService");
		
		flags_for_pending_intent = addMutableFlagIfNeeded(flags_for_pending_intent);
		PendingIntent broadcastPendingIntent = PendingIntent.getActivity(
			context,
			1,
			broadcastIntent,
			flags_for_pending_intent
		);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
			context,
			NOTIFICATION_CHANNEL_ID
		);
		builder.setContentIntent(broadcastPendingIntent);
		builder.setContentTitle(description.getTitle());
		builder.setContentText(description.getSubtitle());
		builder.setSubText(description.getDescription());
		builder.setLargeIcon(description.getIconBitmap());
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		return builder;
  	}

	/**
	 * On API 31 and later, 0 becomes FLAG_MUTABLE and flags already holding FLAG_IMMUTABLE pass
	 * unchanged; on older versions flags are returned untouched.
	 */
	private static int addMutableFlagIfNeeded(int flags){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// API 31 이상에서는 FLAG_MUTABLE 또는 FLAG_IMMUTABLE 중 하나를 명시해야 함
			if ((flags & PendingIntent.FLAG_IMMUTABLE) == 0) {
				return flags | PendingIntent.FLAG_MUTABLE;
			}
		}
		return flags;
	}

	private long mCppPointer = 0;

	private boolean mIsServiceBound = false;

	/**
	 * Static, so it holds before any instance exists and across instances; it starts as true.
	 */
	private static boolean mIsCanShowNotification = true;

	private Context mContext;
 
	private static final int NOTIFICATION_ID = 1001; 
	private static final String NOTIFICATION_CHANNEL_ID = "remote_control_audio_service_channel";

	private static RemoteControlAudioService mSelf = null;

    private MediaSessionCompat mMediaSession;
    private MediaControllerCompat.Callback mMediaControllerCallback;
    private MediaControllerCompat mMediaController;
    private MediaSessionCompat.Callback mMediaSessionCallback;
	private NotificationCompat.Builder mNotificationBuilder;
	private RemoteControlAudioFocus mRemoteControlAudioFocus;

	private RemoteControlAudioServiceBinder mServiceBinder = new RemoteControlAudioServiceBinder();

    /**
     * Reused across calls, so the actions set once in onServiceConnected stay on every later
     * state.
     */
    private final PlaybackStateCompat.Builder mStateBuilder = new PlaybackStateCompat.Builder();

	private MediaMetadataCompat.Builder mMetadataBuilder = new MediaMetadataCompat.Builder();

	/**
	 * Both are implemented in native code and receive mCppPointer.
	 */
	private native void NativePlayVideo(long pointerValue);
	private native void NativePauseVideo(long pointerValue);
}
