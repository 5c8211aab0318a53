/*
 * Checks what the app's analytics entry points hand to each SDK. Google Analytics hits are read
 * back from the log under the GAv4 tag. Crashlytics, Firebase Analytics and AppMetrica calls are
 * caught by shadows that write each call into Calls as a string, and the tests compare that list
 * in order. start() sets both static analytics fields of MediaAppApplication back to null and
 * clears the recorded calls before each test. The AppMetrica test keeps the deferred deeplink
 * listener so it can play back the SDK's later answers.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.DeferredDeeplinkListener;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;
import io.appmetrica.analytics.profile.UserProfileUpdate;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Each SDK's own class is watched where the SDK keeps what it was handed to itself. */
@RunWith(AnalyticsTest.Runner.class)
@Config(shadows = {AnalyticsTest.WatchedCrashlytics.class, AnalyticsTest.WatchedFirebaseAnalytics.class,
                AnalyticsTest.WatchedAppMetrica.class})
public class AnalyticsTest {
    /** Lets Robolectric shadow these SDK classes, and only these. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The base configuration is copied and extended, so Robolectric's own instrumented
            // packages stay. A shadow only takes effect on an instrumented class, so without these
            // three entries the @Implements classes below would never run.
            InstrumentationConfiguration.Builder builder =
                    new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            for (Class<?> watched : new Class<?>[] {FirebaseCrashlytics.class, FirebaseAnalytics.class, AppMetrica.class}) {
                builder.addInstrumentedClass(watched.getName());
            }
            return builder.build();
        }
    }

    @Implements(FirebaseCrashlytics.class)
    public static class WatchedCrashlytics {
        /**
         * The test expects the app to hand over an exception whose class name is the given kind
         * plus "Exception", e.g. "NoOpenGLContext" is recorded as NoOpenGLContextException with
         * its message.
         */
        @Implementation protected void recordException(Throwable e) {
            Calls.record("recordException", e.getClass().getSimpleName(), e.getMessage());
        }
    }

    @Implements(FirebaseAnalytics.class)
    public static class WatchedFirebaseAnalytics {
        @Implementation protected void setCurrentScreen(Activity activity, String name, String classOverride) {
            // The last value records whether the call ran on the main thread;
            // firebaseStartsAndGetsCrashesAndScreens calls from the engine thread and still
            // expects true.
            Calls.record("setCurrentScreen", name, classOverride, Looper.myLooper() == Looper.getMainLooper());
        }
    }

    @Implements(AppMetrica.class)
    public static class WatchedAppMetrica {
        /**
         * Holds the listener last passed to requestDeferredDeeplink, so a test can deliver a
         * loaded deeplink or an error itself.
         */
        static DeferredDeeplinkListener sListener;

        @Implementation protected static void setUserProfileID(String id) { Calls.record("setUserProfileID", id); }
        @Implementation protected static void reportUserProfile(UserProfile profile) {
            // The profile is recorded as its reflected fields to depth 6, the same text profile()
            // builds, so recorded and expected profiles compare as strings.
            Calls.record("reportUserProfile", describe(profile, 6));
        }
        @Implementation protected static void reportEvent(String name, String json) { Calls.record("reportEvent", name, json); }
        @Implementation protected static void requestDeferredDeeplink(DeferredDeeplinkListener listener) {
            Calls.record("requestDeferredDeeplink");
            sListener = listener;
        }
    }

    /** Fields of an SDK object, as text, so that two profiles can be compared. */
    private static String describe(Object object, int depth) {
        // Null, strings, numbers, booleans and enums print as their value and are not reflected
        // into.
        if (object == null || object instanceof String || object instanceof Number
                || object instanceof Boolean || object.getClass().isEnum()) {
            return String.valueOf(object);
        }
        // Depth 0 writes only the class name, which bounds the recursion: starting at 6, at most
        // six nested levels are expanded, and a cycle between objects ends there too.
        if (depth == 0) {
            return object.getClass().getName();
        }
        StringBuilder text = new StringBuilder(object.getClass().getName()).append('{');
        // An iterable lists its items first; its fields follow through the loop below.
        if (object instanceof Iterable) {
            for (Object item : (Iterable<?>) object) {
                text.append(describe(item, depth - 1)).append(',');
            }
        }
        // Walks up the superclass chain and stops at the first class in a java. package. For
        // example, an ArrayList stops at once, so only the items listed above appear and not its
        // internal array.
        for (Class<?> type = object.getClass(); type != null && !type.getName().startsWith("java."); type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    // Private fields of the SDK classes are read too; static ones are skipped
                    // because they are not the object's own state.
                    field.setAccessible(true);
                    text.append(field.getName()).append('=').append(describe(ReflectionHelpers.getField(object, field.getName()), depth - 1)).append(',');
                }
            }
        }
        return text.append('}').toString();
    }

    private static String profile(UserProfileUpdate<?> update) {
        // Builds a profile holding just this one update, so the expected calls in
        // appMetricaGetsTheProfileEventsAndDeeplink are written from the same Attribute updates
        // the app should send.
        return describe(UserProfile.newBuilder().apply(update).build(), 6);
    }

    private MediaAppApplication mApp;

    @Before
    public void start() {
        mApp = (MediaAppApplication) RuntimeEnvironment.getApplication();
        // Clearing both static fields makes this test's first analyticsInit the one that takes
        // effect, as googleAnalyticsHitsCarryTheirParameters needs.
        ReflectionHelpers.setStaticField(MediaAppApplication.class, "mAnalytics", null);
        ReflectionHelpers.setStaticField(MediaAppApplication.class, "mAnalyticsTracker", null);
        // Drops calls recorded before the test body, so only the test's own calls are compared.
        Calls.clear();
    }

    /** The hits the Analytics stand-in logged, as parameter maps. */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // Only the leading "hit " is removed; the rest is the parameter map as printed,
            // compared as text.
            hits.add(item.msg.replaceFirst("^hit ", ""));
        }
        return hits;
    }

    private static Map<Integer, String> map(Object... pairs) {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments alternate between an Integer index and a String value, and LinkedHashMap
            // keeps their order, e.g. map(2, "2.5", 3, "many") gives {2=2.5, 3=many}.
            map.put((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void googleAnalyticsHitsCarryTheirParameters() {
        mApp.analyticsSendEvent(null, null, "player", "play", "News", 1);
        // Before any analyticsInit there is no tracker, so this event gives no hit.
        assertTrue(hits().isEmpty());

        mApp.analyticsInit("UA-1-1", 50);
        // Only the first init takes effect: every hit below carries tid UA-1-1 and sf 50.0, not
        // UA-2-2 and 10.
        mApp.analyticsInit("UA-2-2", 10);
        mApp.analyticsSetParameter("&uid", "user-7");
        // The first map gives custom dimensions and the second gives metrics. The start hit has
        // cd1=tv and cm2=2.5 but no cm3 for the non-numeric "many", plus sc=start and the screen
        // name main as &cd.
        mApp.analyticsRestartSession(map(1, "tv"), map(2, "2.5", 3, "many"), "main");
        // The session's cd1 and cm2 are not repeated on later hits, while the screen name player
        // set here carries into the event below.
        mApp.analyticsSendScreenHit(null, null, "player");
        // The dimension map adds cd4=ru, and category, action, label and value become ec, ea, el
        // and ev=3.
        mApp.analyticsSendEvent(map(4, "ru"), null, "player", "play", "News", 3);
        assertEquals(Arrays.asList(
                "{&ate=1, &cd=main, &cd1=tv, &cm2=2.5, &exr=1, &sc=start, &sf=50.0, &t=screenview, &tid=UA-1-1, &uid=user-7}",
                "{&ate=1, &cd=player, &exr=1, &sf=50.0, &t=screenview, &tid=UA-1-1, &uid=user-7}",
                "{&ate=1, &cd=player, &cd4=ru, &ea=play, &ec=player, &el=News, &ev=3, &exr=1, &sf=50.0, &t=event, &tid=UA-1-1, &uid=user-7}"),
                hits());
    }

    @Test
    public void firebaseStartsAndGetsCrashesAndScreens() {
        // FirebaseApp already exists before any test call, so it is set up while the application
        // starts.
        assertEquals("1:000000000000:android:0000000000000000", FirebaseApp.getInstance().getOptions().getApplicationId());
        mApp.sendExceptionToCrashlytics("NoOpenGLContext", "eglCreateContext failed");
        mApp.sendExceptionToCrashlytics("NoOpenGLSurface", "no window");
        // Of the three kinds, only the first two reach Crashlytics; OutOfMemory is recorded
        // nowhere.
        mApp.sendExceptionToCrashlytics("OutOfMemory", "ignored");
        assertEquals(Arrays.asList("recordException NoOpenGLContextException eglCreateContext failed",
                "recordException NoOpenGLSurfaceException no window"), Calls.all());

        Calls.clear();
        MainActivity main = App.start();
        // The engine thread's call ends up on the main thread, where onEngineThread runs the
        // looper. The screen name is passed as both name and class override, giving "catalog
        // catalog true".
        App.onEngineThread(() -> Firebase.setCurrentScreen(main, FirebaseAnalytics.getInstance(mApp), "catalog"));
        assertEquals(Collections.singletonList("setCurrentScreen catalog catalog true"), Calls.all());
    }

    @Test
    public void firebaseEventsWaitForUploadThroughTheCctBackend() throws Exception {
        App.start();
        JobScheduler scheduler = mApp.getSystemService(JobScheduler.class);
        // Polls up to 50 times at 100 ms, about five seconds, and stops as soon as any job is
        // pending.
        for (int i = 0; i < 50 && scheduler.getAllPendingJobs().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // the session's start event is stored for the backend the manifest names, and its upload is a job
        // for the service that the manifest lets the system bind, as a device's JobScheduler requires
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo upload = scheduler.getAllPendingJobs().get(0);
        // The stored event names the cct backend in the job's extras.
        assertEquals("cct", upload.getExtras().getString("backendName"));
        assertEquals(Manifest.permission.BIND_JOB_SERVICE,
                mApp.getPackageManager().getServiceInfo(upload.getService(), 0).permission);
    }

    @Test
    public void appMetricaGetsTheProfileEventsAndDeeplink() {
        // The first AppMetricaPush log, written at start-up, names the app's package.
        assertEquals("activated for tv.lfstrm.insys", ShadowLog.getLogsForTag("AppMetricaPush").get(0).msg);
        YandexAppMetrica metrica = new YandexAppMetrica();
        metrica.SetUserId("user-7");
        metrica.SetUserProperty("tariff", "premium");
        // Both an empty string and null send a reset of the attribute rather than a value, as the
        // two expected resets show.
        metrica.SetUserProperty("tariff", "");
        metrica.SetUserProperty("tariff", null);
        metrica.SendEvent("play", "{\"channel\":\"news\"}");
        metrica.SetNotificationsEnabledAttribute(mApp);
        assertEquals(Arrays.asList("setUserProfileID user-7",
                "reportUserProfile " + profile(Attribute.customString("tariff").withValue("premium")),
                "reportUserProfile " + profile(Attribute.customString("tariff").withValueReset()),
                "reportUserProfile " + profile(Attribute.customString("tariff").withValueReset()),
                "reportEvent play {\"channel\":\"news\"}",
                "reportUserProfile " + profile(Attribute.notificationsEnabled().withValue(true))), Calls.all());
        // Guards the comparisons above: if describe rendered a value and a reset alike, the tariff
        // assertions would prove nothing.
        assertNotEquals(profile(Attribute.customString("tariff").withValue("premium")),
                profile(Attribute.customString("tariff").withValueReset()));

        metrica.StartGettingDeferredDeeplink();
        // The deeplink is empty until the listener receives one.
        assertEquals("", metrica.GetDeferredDeeplink());
        WatchedAppMetrica.sListener.onDeeplinkLoaded("insystv://show_screen?screen_id=main");
        assertEquals("insystv://show_screen?screen_id=main", metrica.GetDeferredDeeplink());
        // An error after a loaded deeplink clears it back to "".
        WatchedAppMetrica.sListener.onError(DeferredDeeplinkListener.Error.NO_REFERRER, "");
        assertEquals("", metrica.GetDeferredDeeplink());
    }
}
