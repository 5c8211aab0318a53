/*
 * Calls Utils.loadAndInstallApk against a local HttpServer that serves a fixed byte array, then
 * polls the activity for the install intent it starts. The tests check that the intent targets a
 * package installer with a content URI and a read grant, and that reading that URI gives back the
 * served bytes. They also check that an installer under another package name still resolves, and
 * that a failed download starts nothing. Polling is needed because the intent shows up some time
 * after the call returns.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class LoadAndInstallApkTest {
    /**
     * Only compared byte for byte with what the content URI yields.
     */
    private static final byte[] APK = "PK\3\4 an update".getBytes();

    private HttpServer mServer;
    private String mBase;
    private MainActivity mMain;

    @Before
    public void serveTheUpdate() throws Exception {
        // Port 0 lets the system pick a free port, which mBase reads back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/app.apk", exchange -> {
            // The exact length is declared, so the body goes out with a fixed size.
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mMain = App.start();
    }

    @After
    public void stop() {
        // Stops with no delay, so each test frees its port.
        mServer.stop(0);
    }

    /**
     * Polls every 20 ms, idling the main looper first so posted work runs, and returns the first
     * started activity or null after millis; 5000 allows up to 250 tries.
     */
    private Intent startedWithin(int millis) throws InterruptedException {
        for (int waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(mMain).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** A package installer on the device, handling APK files. */
    private void installer(String packageName) throws Exception {
        // Registers an activity whose filter accepts VIEW for the APK MIME type, so the package
        // manager resolves install intents to it.
        ComponentName installer = new ComponentName(packageName, packageName + ".InstallStart");
        shadowOf(mMain.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataType("application/vnd.android.package-archive");
        shadowOf(mMain.getPackageManager()).addIntentFilterForActivity(installer, apks);
    }

    @Test
    public void downloadedApkIsHandedToTheInstaller() throws Exception {
        // an app that targets Android 7 or later: no world-readable files, no file:// URIs
        mMain.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        installer("com.android.packageinstaller");
        Utils.loadAndInstallApk(mMain, mBase + "/app.apk");
        Intent install = startedWithin(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.android.packageinstaller", install.getPackage());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", install.getData().getScheme());
        try (InputStream apk = mMain.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, apk.readAllBytes());
        }
    }

    @Test
    public void installerUnderAnotherPackageNameIsUsed() throws Exception {
        installer("com.google.android.packageinstaller");
        // With checkActivities on, starting an intent that nothing resolves fails, so reaching the
        // assert proves the intent resolved to this installer.
        shadowOf(mMain.getApplication()).checkActivities(true);
        Utils.loadAndInstallApk(mMain, mBase + "/app.apk");
        Intent install = startedWithin(5000);
        assertEquals("com.google.android.packageinstaller",
                mMain.getPackageManager().resolveActivity(install, 0).activityInfo.packageName);
    }

    @Test
    public void failedDownloadStartsNothing() throws Exception {
        // The server has no handler for this path and answers 404; one second is given to show
        // nothing starts.
        Utils.loadAndInstallApk(mMain, mBase + "/missing.apk");
        assertNull(startedWithin(1000));
    }
}
