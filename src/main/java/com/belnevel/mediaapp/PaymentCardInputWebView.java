/*
 * Hosts a web page inside the activity's main layout and bridges it to native code identified by a
 * pointer. The constructor builds a JavaScript-enabled WebView on the UI thread and sizes it.
 * navigate then loads an inline page whose iframe points at the given domain, and show, hide,
 * position and destroy attach, move and tear down the view. Remote digit and arrow keys are
 * forwarded into the iframe with postMessage, and messages from that origin come back through the
 * Android interface to onSendMessageNative. Callers may be on any thread: UI work is posted to the
 * activity, and some methods wait for it to finish.
 */
package com.belnevel.mediaapp;

import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnevel.symphony.SymphonyActivity;

public class PaymentCardInputWebView {
    private static final String LOG_TAG = "SymphonyJava";
    private interface SimpleCallable
    {
        public void call();
    }

    private class PaymentCardInputWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d( LOG_TAG, "PaymentCardInputWebViewClient::onPageFinished: "+ url );
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            final int keyCode = event.getKeyCode();
            if(keyCode==KeyEvent.KEYCODE_0 || keyCode==KeyEvent.KEYCODE_1 ||
                    keyCode==KeyEvent.KEYCODE_2 || keyCode==KeyEvent.KEYCODE_3 ||
                    keyCode==KeyEvent.KEYCODE_4 || keyCode==KeyEvent.KEYCODE_5 ||
                    keyCode==KeyEvent.KEYCODE_6 || keyCode==KeyEvent.KEYCODE_7 ||
                    keyCode==KeyEvent.KEYCODE_8 || keyCode==KeyEvent.KEYCODE_9 ||
                    keyCode==KeyEvent.KEYCODE_DPAD_UP || keyCode==KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode==KeyEvent.KEYCODE_DPAD_LEFT || keyCode==KeyEvent.KEYCODE_DPAD_RIGHT ) {
                return true;
            }
            return false;
        }
    }

    /**
     * Created in the constructor as RelativeLayout or FrameLayout params, then edited in place by
     * position and handed to addView by show.
     */
    private ViewGroup.MarginLayoutParams mLayoutParams = null;
    private WebView mWebView = null;
    private String mCurrentUrl = "";
    /**
     * destroy sets this to 0 at once, before the posted teardown runs.
     */
    private long mNativePtr;
    private SymphonyActivity mActivity;
    private int mWidth;
    private int mHeight;
    /**
     * Written on the UI thread by getWebviewCookies and read once its wait returns.
     */
    private String mCookies = "";
    /**
     * Origin used for the iframe source and for every postMessage; navigate sets it before
     * building the page.
     */
    private String mDomain = "";

    /**
     * Exposed to page scripts as Android, and each string passed to onMessage goes to native code
     * unchanged. JavaScript interface calls arrive on a WebView background thread, not on the UI
     * thread.
     */
    public class WebAppInterface {

        WebAppInterface() {}

        @JavascriptInterface
        public void onMessage(String msg) {
            Log.d( LOG_TAG, "onMessage from JS: "+ msg );
            PaymentCardInputWebView.this.onSendMessageNative( msg );
        }
    }

    public PaymentCardInputWebView(long ptr, final SymphonyActivity activity, int x, int y, final int width, final int height)
    {
        mNativePtr = ptr;
        mActivity = activity;
        mWidth = width;
        mHeight = height;

        runOnUiThreadAndWait( new SimpleCallable() {
            @Override
            public void call()
            {
                ViewGroup view = activity.getMainLayout();

                // The main layout must be a RelativeLayout or a FrameLayout. The casts test which
                // one it is, and with neither, mLayoutParams stays null and position throws a
                // NullPointerException.
                boolean isRelativeLayout = false;
                boolean isFrameLayout = false;

                try {
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    isRelativeLayout = true;
                } catch (ClassCastException exception) {}
                if( !isRelativeLayout ) {
                    try {
                        FrameLayout frameLayout = (FrameLayout) view;
                        isFrameLayout = true;
                    } catch (ClassCastException exception) {}
                }

                if( isRelativeLayout ) {
                    mLayoutParams = new RelativeLayout.LayoutParams( width, height );
                }
                else if( isFrameLayout ) {
                    mLayoutParams = new FrameLayout.LayoutParams( width, height );
                }

                mWebView = new WebView( activity );
                final WebSettings settings = mWebView.getSettings();
                // JavaScript is needed for the inline script, the injected key code and the
                // Android bridge. LOAD_NO_CACHE avoids cached responses, and a text zoom of 100
                // ignores the system font scale.
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled( true );
                settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
                settings.setTextZoom( 100 );
                mWebView.setBackgroundColor( Color.TRANSPARENT );
                mWebView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
                mWebView.setHorizontalScrollBarEnabled(false);
                mWebView.setWebViewClient(new PaymentCardInputWebViewClient());
                // Maps remote keys to names for the iframe, sending only on key-down; the key-up
                // of a mapped key returns true so it isn't handled again. For example, pressing 7
                // posts '7' once, and Back or Escape posts 'BrowserBack' and is consumed here.
                // Unmapped keys return false and get default handling.
                mWebView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        String key = null;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_0: {
                                key = "0";
                                break;
                            }
                            case KeyEvent.KEYCODE_1: {
                                key = "1";
                                break;
                            }
                            case KeyEvent.KEYCODE_2: {
                                key = "2";
                                break;
                            }
                            case KeyEvent.KEYCODE_3: {
                                key = "3";
                                break;
                            }
                            case KeyEvent.KEYCODE_4: {
                                key = "4";
                                break;
                            }
                            case KeyEvent.KEYCODE_5: {
                                key = "5";
                                break;
                            }
                            case KeyEvent.KEYCODE_6: {
                                key = "6";
                                break;
                            }
                            case KeyEvent.KEYCODE_7: {
                                key = "7";
                                break;
                            }
                            case KeyEvent.KEYCODE_8: {
                                key = "8";
                                break;
                            }
                            case KeyEvent.KEYCODE_9: {
                                key = "9";
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_UP: {
                                key = "Up";
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                key = "Down";
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT: {
                                key = "Left";
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                                key = "Right";
                                break;
                            }
                            case KeyEvent.KEYCODE_ESCAPE:
                            case KeyEvent.KEYCODE_BACK: {
                                key = "BrowserBack";
                                break;
                            }
                        }


                        if (key != null) {

                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return true;
                            }

                            // Looks up the iframe with id 'test' from navigate's page and posts
                            // the key name, which is delivered only if the iframe's origin matches
                            // mDomain.
                            String code = "(function() {\n" +
                                    "\t\tvar iframe = document.getElementById('test');\n" +
                                    "\t\tiframe.contentWindow.postMessage('" + key + "', '" + mDomain + "'); })();\n";
                            mWebView.evaluateJavascript(code, null);

                            return true;
                        }

                        return false;
                    }
                });

                mWebView.addJavascriptInterface(new WebAppInterface(), "Android");

                // Lets the cross-origin iframe keep its cookies inside this view.
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
        });

        position( x, y, width, height );
    }

    public long getNativePtr()
    {
        return mNativePtr;
    }
    public String getUrl()
    {
        return mCurrentUrl;
    }
    /**
     * Blocks until the UI thread has read the cookie string for url; CookieManager returns null
     * when no cookie matches.
     */
    public String getWebviewCookies( final String url ) {
        runOnUiThreadAndWait( new SimpleCallable() {
            @Override
            public void call()
            {
                CookieManager cookieManager = CookieManager.getInstance();
                mCookies = cookieManager.getCookie( url );
            }
        });
        return mCookies;
    }
    /**
     * Doesn't wait, so a getUrl call made right after this may still return the previous value.
     */
    public void updateUrl()
    {
        runOnUiThread( new SimpleCallable() {
            @Override
            public void call()
            {
                mCurrentUrl = mWebView.getUrl();
            }
        });
    }
    private native void onSendMessageNative(String msg);

    public void navigate(final String shopId, final String domain)
    {
        mDomain = domain;
        runOnUiThreadAndWait( new SimpleCallable() {
            @Override
            public void call()
            {
                // Once the iframe loads, the script posts IS_IFRAME_LOADED to it every 1000 ms
                // until an IFRAME_LOADED reply has set iframeLoaded. On the next tick it stops
                // polling and posts UPDATE_STATE with yaStoreId set to shopId and lang ru_RU.
                // Replies are accepted only from the domain's origin, and every accepted message,
                // IFRAME_LOADED included, is passed as JSON to Android.onMessage.
                String html = "<!DOCTYPE HTML>\n" +
                        "<html style=\"border: 0; height: 100%;\">\n" +
                        "  <head>\n" +
                        "\t<meta charset=\"utf-8\">\n" +
                        "\t<title>IFRAME</title>\n" +
                        "  </head>\n" +
                        "  <body style=\"margin: 0; height: 100%;\">\n" +
                        "\t<iframe id='test' src=\""+mDomain+"\" height=\"700px\" width=\"100%\" style=\"display: block; border: 0;\" > </iframe>\n" +
                        "\t<script>\n" +
                        "\tvar iframeLoaded = false;\n" +
                        "\t  document.addEventListener('DOMContentLoaded', function() {\n" +
                        "\t\tvar iframe = document.getElementById('test');\n" +
                        "\t\tvar interval;\n" +
                        "\t\tiframe.onload = function() {\n" +
                        "\t\t  interval = setInterval(function () { \n" +
                        "\t\t\tif (iframeLoaded) {\n" +
                        "\t\t\t  clearInterval(interval);\n" +
                        "\t\t\t  iframe.contentWindow.postMessage({type:'UPDATE_STATE', yaStoreId:'"+shopId+"'" +
                        "\t\t\t\t, lang:'ru_RU'}, '" + mDomain + "');\n" +
                        "\t\t\t\t return;\n" +
                        "\t\t\t}\n" +
                        "\t\t\tiframe.contentWindow.postMessage({ type: 'IS_IFRAME_LOADED'},'" + mDomain + "');\n" +
                        "\t\t  },1000) \n" +
                        "\t\t}\n" +
                        "\t  }, false);\n" +
                        "\t  window.onmessage = function(event){\n" +
                        "\t\tif (event.origin != new URL('" + mDomain + "').origin) return;\n" +
                        "\t\tif (event.data.type == 'IFRAME_LOADED') {\n" +
                        "\t\t  iframeLoaded = true;\n" +
                        "\t\t}\n" +
                        "\t\tconsole.log('window.onmessage: ' + JSON.stringify(event.data));\n" +
                        "\t\tAndroid.onMessage(JSON.stringify(event.data));\n" +
                        "\t  };\n" +
                        "\t</script>\n" +
                        "  </body>\n" +
                        "</html>\n";

                // Base64 keeps characters such as # and % in the markup from being read as URL
                // syntax by loadData. getBytes uses the platform default charset, UTF-8 on
                // Android, which matches the declared charset.
                byte [] data = html.getBytes();
                String encodeHtml = Base64.encodeToString(data, Base64.NO_PADDING);
                mWebView.loadData(encodeHtml, "text/html; charset=utf-8", "base64");
            }
        });
    }

    /**
     * Posted without waiting, so the view may not be attached yet when this returns. addView
     * rejects a child that already has a parent, so hide must run between two calls to show;
     * requestFocus lets the key listener receive remote keys.
     */
    public void show()
    {
        final SymphonyActivity activity = mActivity;
        runOnUiThread( new SimpleCallable() {
            @Override
            public void call()
            {
                ViewGroup owner = activity.getMainLayout();
                owner.addView( mWebView, mLayoutParams );
                mWebView.requestFocus( View.FOCUS_DOWN );
            }
        });
    }

    public void hide()
    {
        // Captured on the calling thread, so the view removed is the one current at the time of
        // the call; unlike show, this waits for the removal.
        final WebView webView = mWebView;
        final SymphonyActivity activity = mActivity;
        runOnUiThreadAndWait( new SimpleCallable() {
            @Override
            public void call()
            {
                ViewGroup owner = activity.getMainLayout();
                owner.removeView( webView );
            }
        });
    }

    /**
     * Keeps the constructor size, since only the constructor sets mWidth and mHeight and position
     * doesn't update them.
     */
    public void setPosition( int x, int y )
    {
        position( x, y, mWidth, mHeight );
    }

    public void position( int x, int y, int width, int height )
    {
        runOnUiThreadAndWait( new SimpleCallable() {
            @Override
            public void call()
            {
                // Changed on the UI thread, between layout passes.
                mLayoutParams.leftMargin = x;
                mLayoutParams.topMargin = y;
                mLayoutParams.width = width;
                mLayoutParams.height = height;

                // Reapplying the same edited params object makes the view lay out again at the new
                // margins and size.
                mWebView.setLayoutParams( mLayoutParams );
            }
        });
    }

    /**
     * Teardown is posted without waiting, and afterwards mWebView is null, so no other method may
     * be called on this object.
     */
    public void destroy()
    {
        mNativePtr = 0;
        runOnUiThread( new SimpleCallable() {
            @Override
            public void call()
            {
                // Loading a blank page and then stopping ends the page's activity before the view
                // is detached, its clients cleared and destroy releases it.
                mWebView.loadUrl( "about:blank" );
                mWebView.stopLoading();

                if(mWebView.getHandler()!=null) {
                    mWebView.getHandler().removeCallbacksAndMessages(null);
                }
                mWebView.removeAllViews();

                ViewGroup parent = (ViewGroup) mWebView.getParent();
                if ( parent != null ) {
                    parent.removeView( mWebView );
                }

                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.setTag(null);
                mWebView.clearHistory();
                mWebView.destroy();
                mWebView = null;
            }
        });
    }

    private void runOnUiThreadAndWait( final SimpleCallable callable )
    {
        // On the UI thread itself the call runs at once, as there is nothing to wait for.
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            callable.call();
            return;
        }
        Runnable runnable = new Runnable()
        {
            public void run() {
                synchronized (this) {
                    callable.call();
                    notify();
                }
            }
        };
        // The caller holds the runnable's lock from before posting until wait releases it, and the
        // UI side needs the same lock to run and notify, so the notify can't come before the wait
        // and be missed. An interrupt ends the wait early, and the method may then return before
        // the call has run.
        synchronized (runnable) {
            mActivity.runOnUiThread(runnable);
            try {
                runnable.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Posts without waiting; Activity.runOnUiThread runs the call immediately when it is already
     * on the UI thread.
     */
    private void runOnUiThread( final SimpleCallable callable )
    {
        Runnable runnable = new Runnable()
        {
            public void run() {
                synchronized (this) {
                    callable.call();
                }
            }
        };

        mActivity.runOnUiThread(runnable);
    }
}
