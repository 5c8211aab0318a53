/*
 * Static helpers that construct a notification channel, a picture-in-picture params builder and an
 * audio focus request builder from their arguments. Two more forward picture-in-picture queries
 * and entry requests to a MainActivity and return its results unchanged. noOp does nothing. None
 * of them keep state; each call creates new objects or delegates directly.
 */
package com.belnevel.symphony;

import android.app.NotificationChannel;
import android.app.PictureInPictureParams;
import android.media.AudioFocusRequest;

import com.belnevel.mediaapp.MainActivity;

public final class Device$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static PictureInPictureParams.Builder createPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static void noOp() {
    }

    public static boolean isInPictureInPictureMode(MainActivity mainActivity) {
        return mainActivity.isInPictureInPictureMode();
    }

    public static boolean enterPictureInPictureMode(MainActivity mainActivity, PictureInPictureParams pictureInPictureParams) {
        return mainActivity.enterPictureInPictureMode(pictureInPictureParams);
    }
}
