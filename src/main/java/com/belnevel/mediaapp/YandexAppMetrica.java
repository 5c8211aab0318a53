/*
 * Wraps the AppMetrica analytics library. The user profile ID, custom string attributes, events
 * and the notifications-enabled attribute are sent straight to the library. The deferred deeplink
 * is requested asynchronously and cached; GetDeferredDeeplink returns an empty string until the
 * listener reports success.
 */
package com.belnevel.mediaapp;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.DeferredDeeplinkListener;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

public class YandexAppMetrica {

	private static final String LOG_TAG = "SymphonyJava";
	private String mDeferredDeeplink = "";

	public void SetUserId(String userId)
	{
		AppMetrica.setUserProfileID(userId);
	}

	public void SetUserProperty(String key, String value)
	{
		UserProfile userProfile = null;
		// A null or empty value resets the attribute instead of storing an empty value.
		if (value == null || value.isEmpty())
		{
			userProfile = UserProfile.newBuilder().apply(Attribute.customString(key).withValueReset()).build();
		}
		else
		{
			userProfile = UserProfile.newBuilder().apply(Attribute.customString(key).withValue(value)).build();
		}

		AppMetrica.reportUserProfile(userProfile);
	}

	public void SendEvent(String eventName, String eventPayload)
	{
		AppMetrica.reportEvent(eventName, eventPayload);
	}

	public void SetNotificationsEnabledAttribute(Context context)
	{
		NotificationManagerCompat notifCompatManager = NotificationManagerCompat.from(context);
		UserProfile userProfile = UserProfile.newBuilder()
			.apply(Attribute.notificationsEnabled().withValue(notifCompatManager.areNotificationsEnabled()))
			.build();
		AppMetrica.reportUserProfile(userProfile);
	}

	public void StartGettingDeferredDeeplink()
	{
		// The listener fires later, so GetDeferredDeeplink may be called before it and return the
		// initial empty value; an error sets the cache back to empty.
		AppMetrica.requestDeferredDeeplink(new DeferredDeeplinkListener() {
			@Override
			public void onDeeplinkLoaded(@NonNull String deeplink) {
				mDeferredDeeplink = deeplink;
				Log.d(LOG_TAG, "requestDeferredDeeplink onDeeplinkLoaded = " + deeplink);
			}

			@Override
			public void onError(@NonNull DeferredDeeplinkListener.Error error, @Nullable String referrer) {
				mDeferredDeeplink = "";
				Log.d(LOG_TAG, "requestDeferredDeeplink onError: error = " + error
						+ ", referrer = " + referrer);
			}
		});
	}

	public String GetDeferredDeeplink()
	{
		return mDeferredDeeplink;
	}
}
