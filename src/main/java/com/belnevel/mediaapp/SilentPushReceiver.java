/*
 * Broadcast receiver whose onReceive returns immediately, leaving both the context and the intent
 * unread.
 */
package com.belnevel.mediaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
