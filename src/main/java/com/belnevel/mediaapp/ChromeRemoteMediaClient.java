package com.belnevel.mediaapp;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

// Обертка для управления посылкой данных в Chromecast.

class ChromeRemoteMediaClient
        extends RemoteMediaClient.Callback
{
    // Хранение указателя на тукущий класс решейвер по произошедшим событиями у RemoteMediaClient.
    private RemoteMediaClient mRemoteMediaClient;
    // Указатель на родительскую "Activity".
    private Activity mActivity;
    // Текущая сохраненная обертка по коллбэкам у текущего класса.
    private Callback mCallback;

    // Изначальный интерфейс передается в конструкторе от родительского класса.
    public ChromeRemoteMediaClient(Activity activity) {
        mActivity = activity;
    }

    // Коллбэки текущего класс - как события сообщают о результатах работы в родительский класс.
    public interface Callback {
        public void OnRemoteMediaClientStartVideoSuccessed(long duration);
        public void OnRemoteMediaClientStartVideoFailed();
        public void OnRemoteMediaClientUpdatePlayerState(int playerState);
    }

    // Регистрация своей обертки.
    public synchronized void RegisterCallback(Callback callback) {
        mCallback = callback;
    }

    // Получение текущей обертки.
    private synchronized Callback getCallback() {
        return mCallback;
    }

    // Стартовая загрузка видео.
    public void Load(final VideoDescription videoDescription) {

        // Inside the anonymous Runnable "this" would be the Runnable, so the outer instance is
        // captured to register it as the RemoteMediaClient callback.
        final ChromeRemoteMediaClient self = this; // Указатель на себя передается в коллбэки вновь создаваемого ихнего.

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    // title, subtitle and thumbnailUrl must be non-null; empty strings are simply
                    // left out of the metadata.
                    if (!videoDescription.title.isEmpty()) {
                        mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoDescription.title);
                    }
                    if (!videoDescription.subtitle.isEmpty()) {
                        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoDescription.subtitle);
                    }
                    if (!videoDescription.thumbnailUrl.isEmpty()) {
                        mediaMetadata.addImage(new WebImage(Uri.parse(videoDescription.thumbnailUrl)));
                    }

                    MediaInfo mediaInfo = new MediaInfo.Builder(videoDescription.videoUrl)
                            .setContentType("video/MP2T")
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setMetadata(mediaMetadata)
                            .build();

                    // Формирование запроса в Chromecast.
                    MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData.Builder()
                            .setMediaInfo(mediaInfo)
                            .setAutoplay(true)
                            .setCurrentTime(videoDescription.startVideoPosition)
                            .build();

                    // Необходим для связи приложения с Chromecast.
                    CastSession castSession = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
                    // Throws if there is no current cast session; the catch below swallows it and
                    // no failure callback is sent.
                    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

                    // Передача обертки и данных по видео и коллбэки.
                    if (remoteMediaClient != mRemoteMediaClient) {
                        mRemoteMediaClient = remoteMediaClient;
                        mRemoteMediaClient.registerCallback(self);
                    }

                    PendingResult<RemoteMediaClient.MediaChannelResult> result = mRemoteMediaClient.load(mediaLoadRequestData);
                    result.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                            Callback callback = getCallback();

                            // The result is judged by the result status of the load.
                            if (!mediaChannelResult.getStatus().isSuccess()) {

                                // Колбэк завершения с ошибкой в родительский класс.
                                if (callback != null) {
                                    callback.OnRemoteMediaClientStartVideoFailed();
                                }
                            } else {
                                long duration = 0;

                                MediaInfo mediaInfo = mRemoteMediaClient.getMediaInfo();
                                if ( mediaInfo != null ) {
                                    duration = mediaInfo.getStreamDuration();
                                    // Live or unknown streams report UNKNOWN_DURATION, which is
                                    // passed on as 0.
                                    if ( duration == MediaInfo.UNKNOWN_DURATION ) {
                                        duration = 0;
                                    }
                                }

                                // Колбэк успешного завершения в родительский класс.
                                if ( callback != null ) {
                                    // Получение идентификатора сессии.
                                    String sessionId = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession().getSessionId();
                                    callback.OnRemoteMediaClientStartVideoSuccessed(duration);
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // Передача нового значения timeline проигрываемого плеера.
    public void Seek(final long position) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaSeekOptions seekOptions = new MediaSeekOptions.Builder()
                            .setPosition(position).build();
                    // Throws and is swallowed if Load has never set the client.
                    mRemoteMediaClient.seek(seekOptions);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // Хранение текущего состояния плеера.
    private int mPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;

    // Получение текущего состояния плеера.
    public synchronized int GetPlayerState() { return mPlayerState; }

    // Установка текущего состояния плеера.
    private synchronized void setPlayerState(int newState) {
        mPlayerState = newState;
    }

    // Задачи на данный момент (видео стоит на паузе, не стартовали и тд и тп).
    private enum Intention {
        PLAY_VIDEO,
        PAUSED_VIDEO,
        UNKNOWN
    }

    /**
     * PAUSED_VIDEO blocks repeated Pause calls until a PAUSED or IDLE status arrives and
     * switchIntention resets it to UNKNOWN, or the pause request fails.
     */
    private Intention mIntention = Intention.UNKNOWN;
    // Получение задачи.
    private synchronized Intention getIntention() { return mIntention; }
    // Назначение задачи.
    private synchronized void setIntention(Intention intention) { mIntention = intention; }

    // Попытка поставить воспроизведение на Chromecast на паузу.
    public boolean Pause() {
        // Returns false when nothing is playing or a pause is already in flight; true only means
        // the request was queued.
        if ( GetPlayerState() != MediaStatus.PLAYER_STATE_PLAYING ){ return false; }
        if ( getIntention() == Intention.PAUSED_VIDEO ){ return false; }
        setIntention(Intention.PAUSED_VIDEO);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mRemoteMediaClient.pause().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                            if (!mediaChannelResult.getStatus().isSuccess()) {
                                setIntention(Intention.UNKNOWN);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return true;
    }

    // Попытка возобновить воспроизведение на Chromecast.
    public boolean Play() {
        // No intention guard here, so several Play calls before a status update each send play.
        if ( GetPlayerState() == MediaStatus.PLAYER_STATE_PLAYING ){ return false; }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mRemoteMediaClient.play();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return true;
    }

    // Попытка остановить воспроизведение на Chromecast.
    public boolean Stop() {
        // Idle or unknown means nothing to stop, so no request is sent.
        if ( GetPlayerState() == MediaStatus.PLAYER_STATE_IDLE || GetPlayerState() == MediaStatus.PLAYER_STATE_UNKNOWN ){ return false; }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mRemoteMediaClient.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return true;
    }

    // Переключение задач в зависимоти от получаемого состояния.
    private void switchIntention(int playerState) {
        switch ( playerState ) {
            case MediaStatus.PLAYER_STATE_PAUSED:
            case MediaStatus.PLAYER_STATE_IDLE: {
                setIntention(Intention.UNKNOWN);
            } break;
            default: {
            } break;
        }
    }

    // Реализация данного коллбэка передает состояния плеера в текущую обертку, оповещая её о факт происходящего.
    @Override
    public void onStatusUpdated() {
        // State is read and stored on the UI thread, the same thread that issues the load, seek
        // and control calls.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Status can arrive before Load has set the client or before media exists;
                    // both cases are skipped.
                    if ( mRemoteMediaClient == null ) { return; }
                    MediaStatus mediaStatus = mRemoteMediaClient.getMediaStatus();
                    if ( mediaStatus == null ) { return; }

                    int playerState = mediaStatus.getPlayerState();

                    setPlayerState(playerState);
                    switchIntention(playerState);

                    Callback callback = getCallback();
                    if ( callback != null ) {
                        callback.OnRemoteMediaClientUpdatePlayerState(playerState);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
