/*
 * Forwards a screen name to Firebase Analytics on the activity's UI thread, passing the same name
 * as both screen name and screen class.
 */
package com.belnevel.mediaapp;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

class Firebase {

    private static final String     LOG_TAG = "SymphonyJava";


    public static void setCurrentScreen(final Activity activity, final FirebaseAnalytics firebaseObj, final String screenName) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                firebaseObj.setCurrentScreen(activity, screenName, screenName);
            }
        });
    }

}
