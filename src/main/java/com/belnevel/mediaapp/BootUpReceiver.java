/*
 * Starts the main activity on any broadcast it receives, but only when the device is a set-top
 * box.
 */
package com.belnevel.mediaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if ( DeviceConfig.device == DeviceConfig.DEVICE_STB ) {
            Intent i = new Intent(context, MainActivity.class);
            // This flag is needed to start an activity from a non-activity context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
