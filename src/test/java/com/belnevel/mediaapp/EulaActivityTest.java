/*
 * Drives the agreement screen under Robolectric. Each test starts the app, opens the screen
 * through the static EulaActivity.show entry with pointer 7, and builds the activity from the
 * intent that MainActivity recorded. It then checks the screen's texts, button layout and what its
 * buttons report. The callback's two methods are replaced by a shadow that appends each call to
 * the shared Calls log, and the tests compare that log with the expected entries. Clearing the log
 * right after App.start leaves only the calls a test itself causes.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Collections;

import tv.lfstrm.insys.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EulaActivityTest.ShadowEulaCallback.class)
public class EulaActivityTest {
    /**
     * Registered through the Config above, so every EulaCallback call in these tests lands here
     * instead of in the real methods; real is the instance being called.
     */
    @Implements(EulaCallback.class)
    public static class ShadowEulaCallback {
        @RealObject EulaCallback real;

        /**
         * The entry reads as the name followed by the callback's pointer, so a callback built with
         * 7 logs onEulaAgree 7.
         */
        @Implementation protected void onEulaAgree() { Calls.record("onEulaAgree", real.getCppPointer()); }
        @Implementation protected void onEulaCancel() { Calls.record("onEulaCancel", real.getCppPointer()); }
    }

    private MainActivity mMain;

    @Before
    public void startApp() {
        mMain = App.start();
        // App.start may itself produce entries, so the log is emptied after it and not before.
        Calls.clear();
    }

    /**
     * isPhone picks the button row's orientation, vertical for a phone and horizontal otherwise,
     * and alreadyAgreed hides the agree button and turns cancel into close.
     */
    private EulaActivity show(boolean isPhone, boolean alreadyAgreed) {
        EulaActivity.show(mMain, 7, new EulaCallback(7), isPhone, alreadyAgreed, "https://rules.example/eula");
        // getNextStartedActivity takes the intent that show started from MainActivity, and setup
        // runs the activity through creation and resume so its views exist.
        return Robolectric.buildActivity(EulaActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    @Test
    public void rulesScreenShowsTheLinkAndReportsAgreement() {
        EulaActivity eula = show(false, false);
        assertEquals("subscription_rules_title", ((TextView) eula.findViewById(R.id.EulaHeaderText)).getText().toString());
        assertEquals("https://rules.example/eula", shadowOf((WebView) eula.findViewById(R.id.EulaWebView)).getLastLoadedUrl());
        Button agree = eula.findViewById(R.id.EulaAgreeButton);
        Button cancel = eula.findViewById(R.id.EulaCancelButton);
        assertEquals("subscription_rules_agree", agree.getText().toString());
        assertEquals("subscription_rules_cancel", cancel.getText().toString());
        // Without the phone flag the agree and cancel buttons share one horizontal row.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) agree.getParent()).getOrientation());

        agree.performClick();
        // A single click yields exactly one entry carrying pointer 7, and the screen closes
        // itself.
        assertEquals(Collections.singletonList("onEulaAgree 7"), Calls.all());
        assertTrue(eula.isFinishing());
    }

    @Test
    public void cancelReportsAndCloses() {
        EulaActivity eula = show(true, false);
        // With the phone flag set the same row is laid out vertically.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) eula.findViewById(R.id.EulaAgreeButton).getParent()).getOrientation());
        eula.findViewById(R.id.EulaCancelButton).performClick();
        assertEquals(Collections.singletonList("onEulaCancel 7"), Calls.all());
        assertTrue(eula.isFinishing());
    }

    @Test
    public void alreadyAgreedShowsOnlyClose() {
        EulaActivity eula = show(false, true);
        // After an earlier agreement only the close button remains; it reuses the cancel button's
        // id, gets the close text and takes focus.
        assertEquals(View.GONE, eula.findViewById(R.id.EulaAgreeButton).getVisibility());
        Button close = eula.findViewById(R.id.EulaCancelButton);
        assertEquals("subscription_rules_close", close.getText().toString());
        assertTrue(close.isFocused());
    }
}
