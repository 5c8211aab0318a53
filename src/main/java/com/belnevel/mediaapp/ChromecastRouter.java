/*
 * Connects Android media-route discovery and Cast session events to a native peer. Route, session
 * and remote-media-client events are each forwarded to a native method, with the current native
 * pointer as the first argument. Control calls either go straight to ChromeRemoteMediaClient or
 * are posted to the UI thread, where MediaRouter and CastContext are used. Playback takes two
 * steps: PlayVideo stores a VideoDescription and finds the matching route. The video loads at once
 * if that route is already selected; otherwise it loads when onSessionStarted fires. Fields shared
 * between the UI thread and calling threads go through synchronized accessors.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.os.Looper;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.List;

/**
 * Media router callback for Chromecast device
 */
public class ChromecastRouter extends MediaRouter.Callback implements
        SessionManagerListener<Session>, ChromeRemoteMediaClient.Callback{
    /**
     * Cast session id recorded in onSessionStarted and sent with the start-video success callback;
     * it stays empty until a session starts and is not cleared when one ends.
     */
    private String mSessionId = "";
    /**
     * Device id of the route picked by playOrSelect, reported with every player-state and
     * start-video callback; onSessionEnded resets it to an empty string.
     */
    private String mCastDeviceId = "";
    /**
     * Native peer handle passed back as the first argument of every native callback; Destroy sets
     * it to 0.
     */
    private long mCppPointer = 0;
    private final Activity mActivity;
    /**
     * Router and selector are assigned by the runnable posted from the constructor, so they stay
     * null until that runnable has run.
     */
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouterSelector;
    private final ChromeRemoteMediaClient mChromeRemoteMediaClient;
    /**
     * Last video requested by PlayVideo, held until a selected route or a newly started session
     * loads it.
     */
    private VideoDescription mVideoDescription;

    /**
     * Latest route volume as a fraction from 0 to 1, updated only by onRouteVolumeChanged and not
     * by SetVolume.
     */
    private double mVolume = 0;

    /**
     * Order matters: router setup and the session listener are posted to the UI thread, then the
     * media client is created with this as its callback, then this router is handed to
     * ChromecastMediaIntentReceiver.
     */
    public ChromecastRouter(Activity activity) {
        mActivity = activity;
        // runOnUiThread runs the runnable immediately when already on the UI thread; from any
        // other thread it is queued, and the router fields are filled in later.
        activity.runOnUiThread(createMediaRouterInstance());
        activity.runOnUiThread(createSessionListeners());
        mChromeRemoteMediaClient = new ChromeRemoteMediaClient(activity);
        mChromeRemoteMediaClient.RegisterCallback(this);
        ChromecastMediaIntentReceiver.SetRouter(this);
    }

    /**
     * The pointer is zeroed first so that any callback arriving afterwards passes 0 instead of the
     * old handle. The MediaRouter callback is removed separately, by DeactivateCallback.
     */
    public void Destroy() {
        SetCppPointer(0);
        ChromecastMediaIntentReceiver.SetRouter(null);
        final ChromecastRouter self = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CastContext.getSharedInstance()
                            .getSessionManager()
                            .removeSessionManagerListener(self);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronized because it is read from UI-thread callbacks while native callers may set it
     * from another thread.
     */
    public synchronized long GetCppPointer() {
        return mCppPointer;
    }

    public synchronized void SetCppPointer(long cpp_pointer) {
        mCppPointer = cpp_pointer;
    }

    /**
     * Registers for events on remote-playback routes and asks for active discovery, which makes
     * onRouteAdded and the other route callbacks start firing. The UI queue keeps post order, so a
     * call queued after the constructor's runnable sees mMediaRouter already set.
     */
    public void ActivateCallback() {
        final MediaRouter.Callback self = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Here we handle only remote playback, not mirroring
                    mMediaRouter.addCallback(mMediaRouterSelector, self,
                            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The try covers only the posting; an exception thrown inside run is not caught here.
     */
    public void DeactivateCallback() {
        try {
            final MediaRouter.Callback self = this;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMediaRouter.removeCallback(self);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reports every current remote Cast route through OnRouteAdded, with the same arguments as
     * onRouteAdded and a status that is always 0. This lets native code rebuild its device list
     * without waiting for new discoveries.
     */
    public void GetAllActiveDevices() {
        final ChromecastRouter self = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
                    for (MediaRouter.RouteInfo route : routes) {
                        // Routes that play on the device itself are skipped; only remote routes
                        // are reported.
                        if (route.getPlaybackType() == MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL)
                            continue;
                        // A route whose extras carry no Cast device yields null and is skipped.
                        CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
                        if(castDevice == null) continue;
                        OnRouteAdded(
                                self.GetCppPointer(),
                                castDevice.getDeviceId(),
                                castDevice.getFriendlyName(),
                                castDevice.getModelName(),
                                castDevice.getDeviceVersion(),
                                route.getDescription(),
                                0,
                                route.isSelected(),
                                route.isEnabled());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and reads the player state directly from the media client,
     * without posting to the UI thread.
     */
    public void UpdateStatus() {
        OnVideoPlayerStateUpdated(
                GetCppPointer(),
                GetCastDeviceId(),
                mChromeRemoteMediaClient.GetPlayerState()
        );
    }

    /**
     * The description is stored before posting, so the description is set whichever path later
     * loads it. The method returns true even if no route has this deviceId; the real outcome
     * arrives through OnRemoteMediaClientStartVideoSuccessed or Failed.
     */
    public boolean PlayVideo(
            String deviceId,
            String videoUrl,
            String title,
            String subtitle,
            String poster,
            long startTimeMs) {
        setVideoDescription(
                new VideoDescription(
                        videoUrl,
                        title,
                        subtitle,
                        poster,
                        startTimeMs
                )
        );
        mActivity.runOnUiThread(playOrSelect(deviceId));
        return true;
    }

    public void SetVideoPosition(long positionMs) {
        mChromeRemoteMediaClient.Seek(positionMs);
    }

    public boolean PauseVideo() {
        return mChromeRemoteMediaClient.Pause();
    }

    /**
     * Play is sent only from the paused state; for example, a playing or buffering player makes
     * this return false without any call.
     */
    public boolean ResumeVideo() {
        if (mChromeRemoteMediaClient.GetPlayerState() != MediaStatus.PLAYER_STATE_PAUSED)
            return false;
        return mChromeRemoteMediaClient.Play();
    }

    public boolean StopVideo() {
        return mChromeRemoteMediaClient.Stop();
    }

    /**
     * Applies the volume asynchronously on the UI thread and always returns false. Without a
     * current Cast session the chained call throws, and the exception is printed.
     */
    public boolean SetVolume(double volume) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CastContext.getSharedInstance()
                            .getSessionManager()
                            .getCurrentCastSession()
                            .setVolume(volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return false;
    }

    public synchronized double GetVolume() {
        return mVolume;
    }

    /**
     * Updates only the cached value read by GetVolume; the public SetVolume never calls it.
     */
    private synchronized void setVolume(double volume) {
        mVolume = volume;
    }

    /**
     * Does not contact the device: it reports completion at once with the given ids and isSame set
     * to true.
     */
    public boolean ResumeSession(final String deviceId, final String sessionId, final String target_app_id) {
        OnResumeSessionCompleted(GetCppPointer(), deviceId, sessionId, true);
        return true;
    }

    /**
     * Unselects the current route with the stopped reason and returns false regardless of the
     * outcome.
     */
    public boolean StopActiveSession() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMediaRouter.getSelectedRoute() != null)
                        mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return false;
    }

    /**
     * Does the same as StopActiveSession; the given ids do not affect which route is unselected.
     */
    public void StopOutdatedSession(final String deviceId, final String sessionId,
                                    final String target_app_id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMediaRouter.getSelectedRoute() != null)
                        mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    private synchronized void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    private synchronized VideoDescription getVideoDescription() {
        return mVideoDescription;
    }

    private synchronized void setVideoDescription(VideoDescription videoDescription) {
        mVideoDescription = videoDescription;
    }

    public synchronized String GetCastDeviceId() {
        return mCastDeviceId;
    }

    private synchronized void setCastDeviceId(String castDeviceId) {
        mCastDeviceId = castDeviceId;
    }

    /**
     * The selector accepts only remote-playback routes, so screen-mirroring routes never reach the
     * callbacks.
     */
    private Runnable createMediaRouterInstance() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    mMediaRouter = MediaRouter.getInstance(mActivity);
                    // Here we handle only remote playback, not mirroring
                    mMediaRouterSelector = new MediaRouteSelector.Builder()
                            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                            .build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Subscribes this object to Cast session events; if the shared CastContext call throws, the
     * exception is printed and no listener is added.
     */
    private Runnable createSessionListeners() {
        final ChromecastRouter self = this;
        return new Runnable() {
            @Override
            public void run() {
                try {
                    CastContext.getSharedInstance()
                            .getSessionManager()
                            .addSessionManagerListener(self);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Scans all routes for a Cast device whose id equals deviceId. On a match it records the id,
     * then either loads the video now if the route is already selected, or selects the route so
     * the load happens in onSessionStarted. With no match nothing happens and no callback is sent.
     */
    private Runnable playOrSelect(final String deviceId) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
                    for (MediaRouter.RouteInfo route : routes) {
                        CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
                        if (castDevice == null) continue;
                        // A null deviceId throws here, and the catch below prints the exception.
                        if (deviceId.equals(castDevice.getDeviceId())) {
                            setCastDeviceId(castDevice.getDeviceId());
                            if (route.isSelected()) {
                                playVideoOnDevice();
                            } else {
                                // route will be selected
                                route.select();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads whatever description was stored last, which is null until PlayVideo has run.
     */
    private void playVideoOnDevice() {
        mChromeRemoteMediaClient.Load(getVideoDescription());
    }

    /**
     * Answers only on the main thread and returns false on any other. Any exception also gives
     * false, and so does a selected route whose volume handling is fixed.
     */
    private boolean getIsVolumeVariable() {
        try{
            if(Looper.myLooper() == Looper.getMainLooper()) {
                return mMediaRouter.getSelectedRoute().getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // media router callback
    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        // Uses the same filtering as GetAllActiveDevices: local routes and routes without Cast
        // extras are not reported.
        super.onRouteAdded(router, route);
        if (route.getPlaybackType() == MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL) return;
        CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
        if (castDevice != null)
            OnRouteAdded(
                    GetCppPointer(),
                    castDevice.getDeviceId(),
                    castDevice.getFriendlyName(),
                    castDevice.getModelName(),
                    castDevice.getDeviceVersion(),
                    route.getDescription(),
                    0,
                    route.isSelected(),
                    route.isEnabled());
    }

    /**
     * Selecting a route does nothing further here; the video loads when the Cast session starts.
     */
    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
        super.onRouteSelected(router, route, reason);
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
        super.onRouteUnselected(router, route, reason);
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteRemoved(router, route);
        // There is no playback-type check here; the null check on the Cast device is the only
        // filter.
        CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
        if (castDevice != null)
            OnRouteRemoved(GetCppPointer(), castDevice.getDeviceId());
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteChanged(router, route);
        // The status sent for a change is always 0, as it is for added routes.
        CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
        if (castDevice != null)
            OnRouteChanged(
                    GetCppPointer(),
                    castDevice.getDeviceId(),
                    route.getDescription(),
                    0);
    }

    @Override
    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteVolumeChanged(router, route);
        // Example: volume 7 with maximum 10 stores 0.7. A maximum of 0 is skipped, which keeps the
        // stored fraction from becoming infinite or NaN.
        int maxVolume = route.getVolumeMax();
        if(maxVolume != 0) {
            setVolume(((double)route.getVolume()) / maxVolume);
        }
    }

    // cast session listener
    @Override
    public void onSessionStarting(Session session) {
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        // Completes the PlayVideo path that had to select a route: the session id is stored, the
        // pending video is loaded, and RemoteControlAudioService is told it may not show its
        // notification.
        setSessionId(sessionId);
        playVideoOnDevice();
        RemoteControlAudioService.SetIsCanShowNotification(false);
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
    }

    @Override
    public void onSessionEnding(Session session) {
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        // The device id is cleared, so later player-state callbacks report an empty id, and
        // notifications are allowed again.
        setCastDeviceId("");
        RemoteControlAudioService.SetIsCanShowNotification(true);
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        // Reports with the session's own id and passes wasSuspended as the isSame flag.
        OnResumeSessionCompleted(GetCppPointer(), GetCastDeviceId(), session.getSessionId(), wasSuspended);
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
    }

    // chrome remote media client callback
    @Override
    public void OnRemoteMediaClientUpdatePlayerState(int state) {
        // Forwards each player-state change with the currently recorded device id.
        OnVideoPlayerStateUpdated(GetCppPointer(), GetCastDeviceId(), state);
    }

    // chrome remote media client callback
    @Override
    public void OnRemoteMediaClientStartVideoSuccessed(long mediaSessionId) {
        // A successful start sends both the Cast session id and the media session id.
        OnStartVideoSuccessed(GetCppPointer(), GetCastDeviceId(), getSessionId(), mediaSessionId);
    }

    @Override
    public void OnRemoteMediaClientStartVideoFailed() {
        OnStartVideoFailed(GetCppPointer(), GetCastDeviceId());
    }

    /**
     * Native callbacks into the peer identified by cppPointer; the Java side only calls them.
     */
    private native void OnRouteAdded(
            long cppPointer,
            String id,
            String name,
            String modelName,
            String version,
            String description,
            int status,
            boolean isSelected,
            boolean isEnabled
    );
    private native void OnRouteRemoved(long cppPointer, String id);
    private native void OnRouteChanged(
        long cppPointer,
        String id,
        String description,
        int status);
    private native void OnActiveSessionInvalidated(long cppPointer, String deviceId);
    private native void OnResumeSessionCompleted(long cppPointer, String deviceId, String sessionId, boolean isSame);
    private native void OnStartVideoSuccessed(long cppPointer, String deviceId, String sessionId, long mediaSessionId);
    private native void OnStartVideoFailed(long cppPointer, String deviceId);
    private native void OnVideoPlayerStateUpdated(long cppPointer, String deviceId, int state);

    /**
     * Public native entry points that code outside this class can call with this router's pointer
     * and a device id.
     */
    public native void OnNativeActionStopCasting(long cppPointer, String deviceId);
    public native void OnNativeActionTogglePlayback(long cppPointer, String deviceId);
}
