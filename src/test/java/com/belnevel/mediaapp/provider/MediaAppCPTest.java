/*
 * Tests the content provider that keeps user and launcher values in user.json under the app's
 * files directory. Values go in through ProviderHelper or a resolver insert on the launcher URI,
 * and both the user and launcher URIs answer the same single row with one column per value. A
 * freshly created provider instance must answer the same row, showing the values are read back
 * from the file. An insert changes only the values it names, missing values read as empty strings,
 * and unknown paths throw.
 */
package com.belnevel.mediaapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MediaAppCPTest {
    /**
     * Queries go through this application's content resolver, which Robolectric routes to the
     * provider registered under the tv.lfstrm.insys.mediaapp_provider authority.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private static final Uri USER = Uri.parse("content://tv.lfstrm.insys.mediaapp_provider/user");
    private static final Uri LAUNCHER = Uri.parse("content://tv.lfstrm.insys.mediaapp_provider/launcher");

    /** The one row a query answers, as column=value. */
    private static Map<String, String> row(Cursor cursor) {
        Map<String, String> row = new TreeMap<>();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        cursor.close();
        return row;
    }

    private Map<String, String> query(Uri uri) {
        return row(mApp.getContentResolver().query(uri, null, null, null, null));
    }

    @Test
    public void valuesAreKeptInUserJsonAndAnsweredInOneRow() throws Exception {
        ProviderHelper.insertUser(mApp, "user-7", "operator-1");
        ProviderHelper.insertLauncherStartupBehavior(mApp, "tv");
        // Storing a user and a startup behaviour does not count as a launcher being set; only the
        // launcher package id does.
        assertFalse(ProviderHelper.isLauncherSet(mApp));
        // another app, the launcher, registers itself
        ContentValues launcher = new ContentValues();
        launcher.put(ProviderContract.LAUNCHER_PACKAGE_ID, "com.example.launcher");
        launcher.put(ProviderContract.MEGAFON_SESSION_ID, "session-5");
        // Goes through the resolver rather than ProviderHelper, the way another app would write;
        // the session id is stored in the same row.
        mApp.getContentResolver().insert(LAUNCHER, launcher);

        Map<String, String> expected = new TreeMap<>();
        expected.put("user_login", "user-7");
        expected.put("user_operator", "operator-1");
        // The region was never inserted, yet the row still has the column, holding an empty
        // string.
        expected.put("user_region", "");
        expected.put("launcher_startup_behavior", "tv");
        expected.put("launcher_package_id", "com.example.launcher");
        expected.put("megafon_session_id", "session-5");
        assertEquals(expected, query(USER));
        // Both paths answer the identical six-column row.
        assertEquals(expected, query(LAUNCHER));
        assertTrue(ProviderHelper.isLauncherSet(mApp));
        assertEquals("session-5", ProviderHelper.getMegafonSessionId(mApp));

        JSONObject file = new JSONObject(new String(Files.readAllBytes(new File(mApp.getFilesDir(), "user.json").toPath())));
        assertEquals("user-7", file.getString("user_login"));
        assertEquals("session-5", file.getString("megafon_session_id"));

        // A new provider instance has no values in memory, so an equal row shows they were
        // reloaded from user.json.
        MediaAppCP again = Robolectric.buildContentProvider(MediaAppCP.class).create().get();
        assertEquals(expected, row(again.query(USER, null, null, null, null)));
    }

    @Test
    public void missingValuesAreEmpty() {
        // Only the login is given; the asserts below show the other columns still exist, holding
        // empty strings, and that the launcher is not set.
        ProviderHelper.insertUser(mApp, Collections.singletonMap("user_login", "user-7"));
        Map<String, String> row = query(LAUNCHER);
        assertEquals("user-7", row.get("user_login"));
        assertEquals("", row.get("user_operator"));
        assertEquals("", row.get("launcher_package_id"));
        assertFalse(ProviderHelper.isLauncherSet(mApp));
        assertEquals("", ProviderHelper.getMegafonSessionId(mApp));
    }

    @Test
    public void anInsertLeavesTheOtherValuesAlone() throws Exception {
        ProviderHelper.insertLogin(mApp, "user-7");
        ProviderHelper.insertOperator(mApp, "operator-1");
        ProviderHelper.insertRegion(mApp, "Moscow");
        // A second login replaces the first while operator and region stay as inserted earlier.
        ProviderHelper.insertLogin(mApp, "user-8");
        Map<String, String> row = query(USER);
        assertEquals("user-8", row.get("user_login"));
        assertEquals("operator-1", row.get("user_operator"));
        assertEquals("Moscow", row.get("user_region"));
        MediaAppCP again = Robolectric.buildContentProvider(MediaAppCP.class).create().get();
        // The reloaded row proves the merged values, not just the last insert, were written to the
        // file.
        Map<String, String> reloaded = row(again.query(USER, null, null, null, null));
        assertEquals("operator-1", reloaded.get("user_operator"));
        assertEquals("Moscow", reloaded.get("user_region"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unknownPathIsRefused() {
        // Any path other than user or launcher makes the query throw
        // UnsupportedOperationException.
        mApp.getContentResolver().query(Uri.parse("content://tv.lfstrm.insys.mediaapp_provider/other"), null, null, null, null);
    }
}
