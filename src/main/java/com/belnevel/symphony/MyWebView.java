package com.belnevel.symphony;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Wraps one platform WebView whose creation, layout and teardown all run on the UI thread; calls
 * may come from any thread.
 */
public class MyWebView
{
    // private constants
    private static final String LOG_TAG = "SymphonyJava";

    private interface SimpleCallable {
        void call();
    }

    private native void onFinishLoadingNative();

    // private fields.
    private long mNativePtr;
    private SymphonyActivity mActivity;
    /**
     * Stays null when the main layout is neither a RelativeLayout nor a FrameLayout, and
     * position() then throws a NullPointerException in the constructor.
     */
    private ViewGroup.MarginLayoutParams mLayoutParams = null;
    private WebView mWebView = null;
    private int mX = 0;  // current x position
    private int mY = 0;  // current y position
    private int mWidth;
    private int mHeight;

    private String	mCurrentUrl = "";
    private String	mCookies = "";

    // constructor
    public MyWebView(long nativePtr, final SymphonyActivity activity, final int x, final int y, final int width, final int height)
    {
        mNativePtr = nativePtr;
        mActivity = activity;
        mWidth = width;
        mHeight = height;

        // Blocks until the WebView and mLayoutParams exist, because position() below reads
        // mLayoutParams straight away.
        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                final ViewGroup rootView = activity.getMainLayout();

                // First, check the type of the layout
                boolean isRelative = false;
                // RelativeLayout is tried first; FrameLayout params are used only when that cast
                // fails.
                try {
                    final RelativeLayout relativeLayout = (RelativeLayout) rootView;
                    isRelative = true;
                } catch (final ClassCastException exception) {
                }

                boolean isFrame = false;
                if (!isRelative) {
                    try {
                        final FrameLayout frameLayout = (FrameLayout) rootView;
                        isFrame = true;
                    } catch (final ClassCastException exception) {
                    }
                }

                // Create the layout parameters
                if (isRelative)
                    mLayoutParams = new RelativeLayout.LayoutParams(width, height);
                else if (isFrame)
                    mLayoutParams = new FrameLayout.LayoutParams(width, height);

                mWebView = new WebView(activity);

                WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                // Pages are always fetched fresh, with DOM storage kept for scripts that rely on
                // it.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // A fully transparent background plus a software layer lets content behind the
                // view show through.
                mWebView.setBackgroundColor(Color.TRANSPARENT);
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mWebView.setHorizontalScrollBarEnabled(false);

                mWebView.setWebViewClient(new MyWebViewClient());

                CookieManager cookieManager = CookieManager.getInstance();
                // Third-party cookies are allowed per WebView; this is the view-specific call, not
                // a global one.
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
        });

        // Runs on the calling thread and also records the starting position and size in mX, mY,
        // mWidth and mHeight.
        position(x, y, width, height);
    }

    // returns the pointer to the native web view object.
    public long getNativePtr()
    {
        return mNativePtr;
    }

    // returns the current URL.
    public String getUrl()
    {
        return mCurrentUrl;
    }
    
    /**
     * Blocks until the cookie string has been read on the UI thread; it can be null when the URL
     * has no cookies.
     */
    public String getWebviewCookies(final String url)
    {
            runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                CookieManager cookieManager = CookieManager.getInstance();
                mCookies = cookieManager.getCookie(url);
            }
        });

        return mCookies;
    }

    // update the URL we are currently displaying.
    public void updateUrl()
    {
        // Does not wait, so getUrl() can still return the old value straight after this call.
        runOnUiThread(new SimpleCallable() {
            @Override
            public void call() {
                mCurrentUrl = mWebView.getUrl();
            }
        });
    }

    // navigate to the given URL.
    public void navigate(final String url)
    {
        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                mWebView.loadUrl(url);
            }
        });
    }

    // show the webview
    public void show()
    {
        // Adds the view to the main layout. Calling it twice without hide() in between would add
        // the same view twice, which the platform rejects.
        final SymphonyActivity activity = mActivity;
        runOnUiThread(new SimpleCallable() {
            @Override
            public void call() {
                final ViewGroup rootView = activity.getMainLayout();
                rootView.addView(mWebView, mLayoutParams);
                mWebView.requestFocus(View.FOCUS_DOWN);
            }
        });
    }

    // Hide the webview
    public void hide()
    {
        // Captured before posting, so a later destroy() that nulls mWebView does not affect this
        // removal.
        final WebView webView = mWebView;
        final SymphonyActivity activity = mActivity;
        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                final ViewGroup rootView = activity.getMainLayout();
                rootView.removeView(webView);
            }
        });
    }

    // set the position of the view
    public void setPosition(int x, int y)
    {
        position(x, y, mWidth, mHeight);
    }

    // set the size of the view (only for width and height)
    public void setSize(int width, int height)
    {
        position(mX, mY, width, height);
    }

    // set position and size of the view
    public void position(final int x, final int y, final int width, final int height)
    {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;

        runOnUiThreadAndWait(new SimpleCallable() {
            @Override
            public void call() {
                // The shared params object is changed on the UI thread, between layout passes,
                // and then reapplied through setLayoutParams so the change takes effect.
                mLayoutParams.leftMargin    = x;
                mLayoutParams.topMargin     = y;
                mLayoutParams.width         = width;
                mLayoutParams.height        = height;

                mWebView.setLayoutParams(mLayoutParams);
            }
        });
    }

    // destroy the MyWebView object.
    public void destroy()
    {
        // Runs asynchronously; any other call made after this can reach a null mWebView on the UI
        // thread.
        runOnUiThread(new SimpleCallable() {
            @Override
            public void call() {
                // Loading a blank page first drops the current page before the view is torn down.
                mWebView.loadUrl("about:blank"); // stop loading
                mWebView.stopLoading();

                if (mWebView.getHandler() != null) {
                    mWebView.getHandler().removeCallbacksAndMessages(null);
                }

                // Remove all the unnecesary things from the webview
                mWebView.removeAllViews();

                // Remove the webview from the parent
                ViewParent parent = mWebView.getParent();
                if (parent != null)
                    ( ( ViewGroup) parent).removeView( mWebView);

                // Clearing the clients stops callbacks such as onPageFinished from reaching native
                // code after destruction.
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.setTag(null);
                mWebView.clearHistory();

                // Actually destroy the webview
                mWebView.destroy();
                mWebView = null;
            }
        });
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Called once for each finished page load, including the about:blank load started by
            // destroy().
            MyWebView.this.onFinishLoadingNative();
        }
    }

    /**
     * The lock is taken before posting, so the UI thread cannot notify before wait() releases it.
     * An interrupt ends the wait early and the call may not have run yet. On the UI thread itself
     * the call runs at once, as there is nothing to wait for.
     */
    private void runOnUiThreadAndWait(final SimpleCallable callable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callable.call();
            return;
        }

        final Runnable runnable = new Runnable(){
            @Override
            public void run() {
                    synchronized (this) {
                        callable.call();
                        notify();
                    }
                }
            };

        synchronized (runnable) {
            mActivity.runOnUiThread(runnable);

            try {
                runnable.wait();
            } catch (InterruptedException e) {
                // Do nothing
            }
        }
    }

    private void runOnUiThread(final SimpleCallable callable) {
        final Runnable runnable = new Runnable(){
            @Override
            public void run() {
                    synchronized (this) {
                        callable.call();
                    }
                }
            };
        mActivity.runOnUiThread(runnable);
    }
}
