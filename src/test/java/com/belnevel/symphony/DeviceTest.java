/*
 * Tests the Device and Utils helpers against Robolectric shadows of the platform services they
 * wrap. Setup starts the app, gives the music stream a maximum volume of 15 and clears the cached
 * device id so each test derives it afresh. The checks cover device identity and vendor and model
 * naming, volume conversion between fractions and stream steps, muting, network interfaces and
 * connection types, folders, screen and keyboard flags and vibration.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private MainActivity mMain;
    private AudioManager mAudio;

    @Before
    public void startApp() {
        mMain = App.start();
        mAudio = (AudioManager) mMain.getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 15 makes one volume step 1/15, the basis of the volume arithmetic below.
        shadowOf(mAudio).setStreamMaxVolume(15);
        // Device caches its id in a static field; resetting it stops one test's id from carrying
        // into the next.
        ReflectionHelpers.setStaticField(Device.class, "uniqueID", null);
    }

    @Test
    public void deviceCallsGiveWhatThePlatformReports() {
        Settings.Secure.putString(mMain.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", Device.getId(mMain));
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme Box 4");
        // The manufacturer gets a capital first letter.
        assertEquals("Acme", Device.getDeviceVendor());
        // A model that already starts with the vendor keeps a single vendor prefix, which is
        // capitalized.
        assertEquals("Acme Box 4", Device.getDeviceModel());
        ShadowBuild.setModel("X1");
        // A model without the vendor gets the capitalized vendor put in front.
        assertEquals("Acme X1", Device.getDeviceModel());
        assertEquals("tv.lfstrm.insys", Device.getApplicationId(mMain));
        ShadowBuild.setVersionRelease("15");
        assertEquals("15", Device.getOsVersion());
        assertEquals(35, Device.getSdkVersion());
        Locale.setDefault(new Locale("ru", "RU"));
        assertEquals("ru", Device.getCurrentLanguageCode());
        DisplayMetrics real = new DisplayMetrics();
        ((WindowManager) mMain.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(real);
        assertEquals(real.widthPixels, Device.getDisplayMetrics(mMain).widthPixels);
        assertEquals(real.heightPixels, Device.getDisplayMetrics(mMain).heightPixels);

        assertEquals(1f / 15, Device.getVolumeStep(mMain), 1e-6);
        // 0.4 x 15 = 6 stream steps.
        Device.setVolume(mMain, 0.4f, false);
        assertEquals(6, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.4f, Device.getVolume(mMain), 1e-6);
        // The second argument does not carry a target state: two identical calls mute and then
        // unmute, so each call toggles.
        Device.setMuteVolume(mMain, false);
        assertTrue(mAudio.isStreamMute(AudioManager.STREAM_MUSIC));
        Device.setMuteVolume(mMain, false);
        assertFalse(mAudio.isStreamMute(AudioManager.STREAM_MUSIC));

        for (NetworkInterfaceDesc desc : Device.getPhysicalNetworkInterfaces()) {
            if (desc.getInterfaceName().equals("lo")) {
                // the loopback address is left out; its MAC comes from sysfs
                assertNull(desc.getIPaddress());
                assertArrayEquals(new byte[6], desc.getMacAddress());
            }
        }

        // Two nested levels are created in one call.
        File folder = new File(mMain.getCacheDir(), "a/b");
        assertTrue(Utils.createFolder(folder.getPath(), false));
        assertTrue(folder.isDirectory());
        assertEquals(mMain.getCacheDir().getAbsolutePath(), Utils.getCacheDir(mMain));
        // The files directory is the external files directory, not the internal one.
        assertEquals(mMain.getExternalFilesDir(null).getAbsolutePath(), Utils.getFilesDir(mMain));

        Utils.setKeepScreenOn(mMain, true);
        assertTrue((mMain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Utils.setKeepScreenOn(mMain, false);
        assertEquals(0, mMain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Utils.vibrate(mMain, 200, false);
        assertEquals(200, shadowOf((Vibrator) mMain.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        InputMethodManager keyboard = (InputMethodManager) mMain.getSystemService(Context.INPUT_METHOD_SERVICE);
        Utils.showKeyboard(mMain, false);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        Utils.hideKeyboard(mMain, false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void missingOrKnownBadAndroidIdGivesASavedRandomId() {
        // This ANDROID_ID is one Device refuses; it then returns a generated id of 36 characters,
        // the length of a UUID string.
        Settings.Secure.putString(mMain.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = Device.getId(mMain);
        assertNotEquals("9774d56d682e549c", id);
        assertEquals(36, id.length());
        // Even with the static cache cleared and a valid ANDROID_ID set, the id stays the one
        // generated before, so it is persisted and not only cached.
        ReflectionHelpers.setStaticField(Device.class, "uniqueID", null);
        Settings.Secure.putString(mMain.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals(id, Device.getId(mMain));
    }

    @Test
    public void volumeWithinOneStepOfTheSetValueReadsAsTheSetValue() {
        // 0.41 x 15 = 6.15, which truncates to 6 steps, yet getVolume still returns 0.41 because 6
        // steps lie within one step of the value last set.
        Device.setVolume(mMain, 0.41f, false);
        assertEquals(6, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.41f, Device.getVolume(mMain), 1e-6);
        // Setting 9 steps directly moves the stream more than one step from that value, so
        // getVolume reports 9 / 15 = 0.6.
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        assertEquals(0.6f, Device.getVolume(mMain), 1e-6);
    }

    @Test
    public void connectionTypes() {
        ConnectivityManager connectivity = (ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connection type is 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, Device.getNetworkConnectionType(mMain));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_ETHERNET};
        // Wi-Fi, cellular and Ethernet transports map to types 1, 2 and 3 in that order, each
        // checked on its own fresh capabilities object.
        for (int i = 0; i < transports.length; i++) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transports[i]);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            assertEquals(i + 1, Device.getNetworkConnectionType(mMain));
        }
    }
}
