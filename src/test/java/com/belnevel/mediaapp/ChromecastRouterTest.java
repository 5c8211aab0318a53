/*
 * Drives ChromecastRouter against StandInCastDevice, a route provider added to the androidx
 * MediaRouter, and checks which native callbacks the router makes. The router's native methods are
 * shadowed to write each call with its arguments into Calls, and the tests compare that list in
 * order. Before each test, the router singleton is reset, the app starts, the provider is added
 * and a router is made with engine pointer 11, then recorded calls are cleared. idle() runs the
 * main looper so route changes reach the router's callback before each assertion.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiActivity;

import mediaapp.cast.StandInCastDevice;
import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChromecastRouterTest.ShadowRouterNatives.class)
public class ChromecastRouterTest {
    @Implements(ChromecastRouter.class)
    public static class ShadowRouterNatives {
        @Implementation protected void OnRouteAdded(long p, String id, String name, String model, String version,
                String description, int status, boolean selected, boolean enabled) {
            // The first value is the pointer set by SetCppPointer, so every record starts with 11.
            Calls.record("OnRouteAdded", p, id, name, model, version, description, status, selected, enabled);
        }
        @Implementation protected void OnRouteRemoved(long p, String id) { Calls.record("OnRouteRemoved", p, id); }
        @Implementation protected void OnRouteChanged(long p, String id, String description, int status) {
            Calls.record("OnRouteChanged", p, id, description, status);
        }
        @Implementation protected void OnVideoPlayerStateUpdated(long p, String id, int state) {
            Calls.record("OnVideoPlayerStateUpdated", p, id, state);
        }
        @Implementation protected void OnStartVideoSuccessed(long p, String id, String session, long duration) {
            Calls.record("OnStartVideoSuccessed", p, id, session, duration);
        }
        @Implementation protected void OnStartVideoFailed(long p, String id) { Calls.record("OnStartVideoFailed", p, id); }
        @Implementation protected void OnNativeActionStopCasting(long p, String id) { Calls.record("OnNativeActionStopCasting", p, id); }
        @Implementation protected void OnNativeActionTogglePlayback(long p, String id) { Calls.record("OnNativeActionTogglePlayback", p, id); }
    }

    private MainActivity mMain;
    private StandInCastDevice mDevice;
    private ChromecastRouter mRouter;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startApp() {
        // the androidx router is a process-wide singleton over the framework's, which each test resets
        org.robolectric.util.ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        mMain = App.start();
        mDevice = new StandInCastDevice(mMain);
        MediaRouter.getInstance(mMain).addProvider(mDevice);
        mRouter = new ChromecastRouter(mMain);
        mRouter.SetCppPointer(11);
        // Lets the new provider's routes settle first, so clearing drops the calls that start-up
        // caused.
        idle();
        Calls.clear();
    }

    @Test
    public void discoveryReportsTheDevicesRoutes() {
        // Route changes are only reported after ActivateCallback.
        mRouter.ActivateCallback();
        idle();
        // The last two numbers are the volume and its maximum. The report shows status 0, not
        // selected and enabled.
        mDevice.put("dev-1", "Living room", "Chromecast Ultra", "1.56", "Ready", 5, 20);
        idle();
        assertEquals(Collections.singletonList(
                "OnRouteAdded 11 dev-1 Living room Chromecast Ultra 1.56 Ready 0 false true"), Calls.all());

        Calls.clear();
        mDevice.put("dev-1", "Living room", "Chromecast Ultra", "1.56", "Playing", 7, 20);
        idle();
        // A change in description and volume gives only OnRouteChanged with the new description.
        assertEquals(Collections.singletonList("OnRouteChanged 11 dev-1 Playing 0"), Calls.all());
        // The volume is the device's 7 out of 20, so 7 / 20 = 0.35.
        assertEquals(0.35, mRouter.GetVolume(), 1e-9);

        Calls.clear();
        // Every known Cast route is reported again as added, with its current description.
        mRouter.GetAllActiveDevices();
        idle();
        assertEquals(Collections.singletonList(
                "OnRouteAdded 11 dev-1 Living room Chromecast Ultra 1.56 Playing 0 false true"), Calls.all());

        Calls.clear();
        mDevice.remove("dev-1");
        idle();
        assertEquals(Collections.singletonList("OnRouteRemoved 11 dev-1"), Calls.all());

        Calls.clear();
        mRouter.DeactivateCallback();
        idle();
        // After DeactivateCallback, a new device gives no call at all.
        mDevice.put("dev-2", "Kitchen", "Chromecast", "1.0", "Ready", 1, 10);
        idle();
        assertTrue(Calls.all().isEmpty());
    }

    @Test
    public void localRoutesAndRoutesWithoutACastDeviceAreNotReported() {
        mRouter.ActivateCallback();
        idle();
        // A route without model and version is not treated as a Cast device and is not reported.
        mDevice.put("speaker", "Speaker", null, null, "Ready", 1, 10);
        idle();
        mRouter.GetAllActiveDevices();
        idle();
        // the phone's own route exists but is local
        assertFalse(MediaRouter.getInstance(mMain).getRoutes().isEmpty());
        // Neither discovery nor GetAllActiveDevices reported the local route or the speaker.
        assertTrue(Calls.all().isEmpty());
    }

    @Test
    public void playVideoSelectsTheDevicesRoute() {
        mDevice.put("dev-1", "Living room", "Chromecast Ultra", "1.56", "Ready", 5, 20);
        idle();
        // PlayVideo selects the route named by the id and keeps the URL and the start position of
        // 1500 in mVideoDescription.
        assertTrue(mRouter.PlayVideo("dev-1", "https://media.example/a.ts", "Title", "", "", 1500));
        idle();
        MediaRouter.RouteInfo selected = MediaRouter.getInstance(mMain).getSelectedRoute();
        assertEquals("Living room", selected.getName());
        assertEquals("dev-1", mRouter.GetCastDeviceId());
        VideoDescription description = org.robolectric.util.ReflectionHelpers.getField(mRouter, "mVideoDescription");
        assertEquals("https://media.example/a.ts", description.videoUrl);
        assertEquals(1500, description.startVideoPosition);

        mRouter.UpdateStatus();
        // With no media loaded, the reported state for dev-1 is 0.
        assertEquals(Collections.singletonList("OnVideoPlayerStateUpdated 11 dev-1 0"), Calls.all());
    }

    @Test
    public void controlsAreRefusedOutsideTheirPlayerState() {
        // no media is loaded: the player state is unknown
        assertFalse(mRouter.PauseVideo());
        // Resume and stop are refused as well in this state.
        assertFalse(mRouter.ResumeVideo());
        assertFalse(mRouter.StopVideo());
    }

    @Test
    public void notificationButtonsReachTheEngineUntilDestroy() {
        mDevice.put("dev-1", "Living room", "Chromecast Ultra", "1.56", "Ready", 5, 20);
        idle();
        mRouter.PlayVideo("dev-1", "https://media.example/a.ts", "Title", "", "", 0);
        idle();
        ChromecastMediaIntentReceiver receiver = new ChromecastMediaIntentReceiver();
        // The base receiver's onReceive may throw without Google Play services; either way, the
        // stop is expected to reach the engine.
        try {
            receiver.onReceive(mMain, new Intent("com.google.android.gms.cast.framework.action.STOP_CASTING"));
        } catch (RuntimeException noCastContext) {
            // the base class then looks for the Cast session, which needs Google Play services
        }
        // Calls the toggle handler directly with no session.
        receiver.onReceiveActionTogglePlayback(null);
        assertEquals(Arrays.asList("OnNativeActionStopCasting 11 dev-1", "OnNativeActionTogglePlayback 11 dev-1"),
                Calls.all());

        mRouter.Destroy();
        // Destroy sets the engine pointer to 0; a receiver made earlier then forwards nothing.
        assertEquals(0, mRouter.GetCppPointer());
        Calls.clear();
        receiver.onReceiveActionTogglePlayback(null);
        assertTrue(Calls.all().isEmpty());
    }

    @Test
    public void castSessionHidesTheMediaNotificationAndReportsItsStart() {
        // The service is the one App.start() bound, and it owns the media notification checked
        // below.
        RemoteControlAudioService service = mMain.mRemoteControlAudioServiceConnection.getRemoteControlAudioService();
        NotificationManager notifications = (NotificationManager) mMain.getSystemService(Context.NOTIFICATION_SERVICE);
        service.updateProgramTitle("News");
        mDevice.put("dev-1", "Living room", "Chromecast Ultra", "1.56", "Ready", 5, 20);
        idle();
        mRouter.PlayVideo("dev-1", "https://media.example/a.ts", "Title", "", "", 0);
        idle();

        // the Cast session manager's calls; the load itself needs a live session
        mRouter.onSessionStarted(null, "sess-1");
        idle();
        service.showNotification(true);
        // While a Cast session runs, showNotification posts nothing.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        mRouter.OnRemoteMediaClientStartVideoSuccessed(60000);
        mRouter.OnRemoteMediaClientStartVideoFailed();
        assertEquals(Arrays.asList("OnStartVideoSuccessed 11 dev-1 sess-1 60000", "OnStartVideoFailed 11 dev-1"),
                Calls.all());

        // Ending the session clears the device id to "" and lets the media notification be shown
        // again.
        mRouter.onSessionEnded(null, 0);
        assertEquals("", mRouter.GetCastDeviceId());
        service.showNotification(true);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void optionsProviderNamedInTheManifestConfiguresCast() throws Exception {
        Bundle metaData = mMain.getPackageManager()
                .getApplicationInfo(mMain.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Loads the provider class named in the manifest's meta-data through its no-argument
        // constructor, the way the Cast framework finds it.
        OptionsProvider provider = (OptionsProvider) Class.forName(
                metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"))
                .getDeclaredConstructor().newInstance();
        CastOptions options = provider.getCastOptions(mMain);
        // This is the receiver id the provider gives before RECEIVER_APPLICATION_ID is set below.
        assertEquals("CC1AD845", options.getReceiverApplicationId());
        assertTrue(options.getLaunchOptions().getRelaunchIfRunning());
        NotificationOptions notification = options.getCastMediaOptions().getNotificationOptions();
        // The notification shows toggle, then stop, opens MainActivity when tapped, and sends its
        // buttons to ChromecastMediaIntentReceiver.
        assertEquals(Arrays.asList(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING),
                notification.getActions());
        assertEquals(MainActivity.class.getName(), notification.getTargetActivityClassName());
        assertEquals(ChromecastMediaIntentReceiver.class.getName(),
                options.getCastMediaOptions().getMediaIntentReceiverClassName());

        // A non-empty RECEIVER_APPLICATION_ID replaces the receiver id. The field is static, so
        // finally sets it back to "" for later tests.
        ChromecastConstants.RECEIVER_APPLICATION_ID = "4F8B3483";
        try {
            assertEquals("4F8B3483", provider.getCastOptions(mMain).getReceiverApplicationId());
        } finally {
            ChromecastConstants.RECEIVER_APPLICATION_ID = "";
        }
    }

    @Test
    public void playServicesCheckBeforeCastConnectsAnswersFromTheManifest() {
        // every Play services client runs this check first; without the version tag it throws
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mMain);
        // The check answers with a status other than SUCCESS instead of throwing.
        assertNotEquals(ConnectionResult.SUCCESS, status);
        // Resolving GoogleApiActivity shows that the manifest declares it.
        assertNotNull(mMain.getPackageManager().resolveActivity(new Intent(mMain, GoogleApiActivity.class), 0));
    }
}
