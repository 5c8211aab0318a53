/*
 * Robolectric tests of MyWebView and PaymentCardInputWebView, with each class's native callback
 * shadowed to record into Calls. Each test builds a view on the engine thread and reaches its
 * inner WebView through the private mWebView field. It then checks through Robolectric's WebView
 * shadow what was loaded, where the view sits in the main layout and what JavaScript was
 * evaluated. Page-finished events, bridge messages and key presses are driven by hand and compared
 * with the record of native calls.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;
import com.belnevel.mediaapp.PaymentCardInputWebView;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebViewsTest.ShadowWebNatives.class, WebViewsTest.ShadowCardNatives.class})
public class WebViewsTest {
    // Only the load-finished callback is shadowed; it records a single entry per call.
    @Implements(MyWebView.class)
    public static class ShadowWebNatives {
        @Implementation protected void onFinishLoadingNative() { Calls.record("onFinishLoadingNative"); }
    }

    @Implements(PaymentCardInputWebView.class)
    public static class ShadowCardNatives {
        @Implementation protected void onSendMessageNative(String msg) { Calls.record("onSendMessageNative", msg); }
    }

    private MainActivity mMain;

    @Before
    public void startApp() {
        mMain = App.start();
        // Emptying the record after start keeps startup calls out of the exact-list comparisons
        // below.
        Calls.clear();
    }

    // The four values are compared as one list (leftMargin, topMargin, width, height), so a
    // failure shows all of them at once.
    private static void assertPlace(WebView view, int x, int y, int width, int height) {
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(x, y, width, height),
                Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
    }

    @Test
    public void webPageSitsInTheMainLayoutAndReportsItsLoad() {
        MyWebView[] web = new MyWebView[1];
        // The view is created with id 61 at x 5, y 6 and size 200 by 100, which the first
        // assertPlace expects.
        App.onEngineThread(() -> web[0] = new MyWebView(61, mMain, 5, 6, 200, 100));
        WebView view = ReflectionHelpers.getField(web[0], "mWebView");
        // A navigate from the main thread, before show, is expected to load at once.
        App.onMainThread(() -> web[0].navigate("https://example.org/home"));
        assertEquals("https://example.org/home", shadowOf(view).getLastLoadedUrl());
        App.onEngineThread(() -> {
            web[0].navigate("https://example.org/news");
            web[0].show();
        });
        assertSame(mMain.getMainLayout(), view.getParent());
        assertPlace(view, 5, 6, 200, 100);
        // After show, the last loaded URL is the engine-thread navigate ("news"), not the earlier
        // "home".
        assertEquals("https://example.org/news", shadowOf(view).getLastLoadedUrl());
        // Robolectric never finishes a page load, so the test calls the client's onPageFinished
        // itself and expects exactly one native call.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.org/news");
        assertEquals(Collections.singletonList("onFinishLoadingNative"), Calls.all());

        App.onEngineThread(() -> {
            web[0].setPosition(7, 8);
            web[0].setSize(300, 150);
            web[0].updateUrl();
        });
        // setPosition and setSize on the engine thread update the same layout params: 7, 8, 300,
        // 150.
        assertPlace(view, 7, 8, 300, 150);
        assertEquals("https://example.org/news", web[0].getUrl());
        // The cookie is set in the process-wide CookieManager, and the view is expected to read it
        // back for the same URL.
        CookieManager.getInstance().setCookie("https://example.org/", "session=1");
        String[] cookies = new String[1];
        App.onEngineThread(() -> cookies[0] = web[0].getWebviewCookies("https://example.org/"));
        assertEquals("session=1", cookies[0]);

        App.onEngineThread(web[0]::hide);
        assertNull(view.getParent());
        App.onEngineThread(web[0]::destroy);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void paymentFormPassesPageMessagesAndKeys() {
        PaymentCardInputWebView[] card = new PaymentCardInputWebView[1];
        // The form is created with id 71 at x 0, y 10 and size 400 by 300.
        App.onEngineThread(() -> card[0] = new PaymentCardInputWebView(71, mMain, 0, 10, 400, 300));
        WebView view = ReflectionHelpers.getField(card[0], "mWebView");
        App.onEngineThread(() -> {
            card[0].navigate("shop-9", "https://pay.example");
            card[0].show();
        });
        assertSame(mMain.getMainLayout(), view.getParent());
        assertPlace(view, 0, 10, 400, 300);
        // Moving the form from the main thread changes only the margins; the 400 by 300 size
        // stays.
        App.onMainThread(() -> card[0].setPosition(5, 15));
        assertPlace(view, 5, 15, 400, 300);
        // The page is loaded with loadData as Base64, so it is decoded before its contents are
        // searched.
        String page = new String(Base64.decode(shadowOf(view).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page.contains("<iframe id='test' src=\"https://pay.example\""));
        // The first navigate argument is expected in the page as yaStoreId, and the URL as the
        // iframe source.
        assertTrue(page.contains("yaStoreId:'shop-9'"));

        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        // Calls the object registered under "Android" by reflection, as page script would, and
        // expects the JSON to reach onSendMessageNative unchanged.
        ReflectionHelpers.callInstanceMethod(bridge, "onMessage",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"type\":\"PAYMENT_DONE\"}"));
        assertEquals(Collections.singletonList("onSendMessageNative {\"type\":\"PAYMENT_DONE\"}"), Calls.all());

        // the key listener as the view's key dispatch calls it (Robolectric's WebView does not)
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        // A digit key is consumed (true) and posted to the iframe's origin as the digit's
        // character.
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7)));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("postMessage('7', 'https://pay.example')"));
        // The back key is also consumed and posted as 'BrowserBack'.
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("postMessage('BrowserBack'"));
        // A letter key is not handled, so false lets the view's normal key handling go on.
        assertFalse(keys.onKey(view, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        App.onEngineThread(card[0]::destroy);
        // Destroy also detaches the WebView from the main layout.
        assertNull(view.getParent());
    }
}
