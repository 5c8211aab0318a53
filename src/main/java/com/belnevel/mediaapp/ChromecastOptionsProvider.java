/*
 * Builds the Cast configuration the framework reads. It sets relaunch options, a media
 * notification with toggle-playback and stop buttons that opens MainActivity, routing of
 * notification actions to ChromecastMediaIntentReceiver, and the receiver application id. Each
 * call builds a fresh options object from the constants.
 */
package com.belnevel.mediaapp;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

// Провайдер перенаправления интента при нажатия нотификации Chromecast, отображаемого на телефоне.
public class ChromecastOptionsProvider implements OptionsProvider {

    // Конфигурация настроек Chromecast.
    @Override
    public CastOptions getCastOptions(Context context) {
        CastOptions.Builder builder = new CastOptions.Builder();

        // With relaunch enabled, connecting restarts the receiver application even when it is
        // already running on the device.
        LaunchOptions launchOptions = new LaunchOptions.Builder()
                .setRelaunchIfRunning(true)
                .build();
        builder.setLaunchOptions(launchOptions);

        List<String> buttonActions = new ArrayList<>();
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // These are indices into buttonActions for the compact notification: 0 is toggle playback
        // and 1 is stop casting. Both must stay below the list size, which is 2.
        int[] compatButtonActionsIndices = new int[]{0, 1};

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setTargetActivityClassName(MainActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setMediaIntentReceiverClassName(ChromecastMediaIntentReceiver.class.getName())
                .build();
        builder.setCastMediaOptions(mediaOptions);

        // Без своего идентификатора используется стандартный receiver (Default Media Receiver).
        if ( ChromecastConstants.RECEIVER_APPLICATION_ID.isEmpty() ) {
            builder.setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID);
        } else {
            builder.setReceiverApplicationId(ChromecastConstants.RECEIVER_APPLICATION_ID);
        }

        return builder.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the Cast one.
        return null;
    }
}
