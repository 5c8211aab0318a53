/*
 * Forwards Cast notification actions to a shared router before the library handles them.
 * Stop-casting and toggle-playback each call a router method, passing the router's own native
 * pointer and cast device id. The router is held in a static field set by SetRouter, so actions
 * are passed on to nobody until it is set.
 */
package com.belnevel.mediaapp;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;

// Пересланные события с нативной сессии соединения с Chromecast, для отображения нотификации на телефоне.
public class ChromecastMediaIntentReceiver
        extends MediaIntentReceiver
{
    private static ChromecastRouter mChromecastRouter;

    public static void SetRouter(ChromecastRouter chromecastRouter){
        mChromecastRouter = chromecastRouter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ( intent.getAction().equals(ACTION_STOP_CASTING) ) {
            if ( mChromecastRouter != null )
            {
                mChromecastRouter.OnNativeActionStopCasting(
                        mChromecastRouter.GetCppPointer(),
                        mChromecastRouter.GetCastDeviceId()
                );
            }
        }

        // This runs after forwarding, so the library still performs its default handling of every
        // intent.
        super.onReceive(context, intent);
    }

    @Override
    protected void onReceiveActionTogglePlayback(Session session) {
        if ( mChromecastRouter != null )
        {
            mChromecastRouter.OnNativeActionTogglePlayback(
                    mChromecastRouter.GetCppPointer(),
                    mChromecastRouter.GetCastDeviceId()
            );
        }

        super.onReceiveActionTogglePlayback(session);
    }
}
