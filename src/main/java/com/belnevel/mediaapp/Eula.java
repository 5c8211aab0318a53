/*
 * Shows an agreement screen and reports the user's choice. When show receives a parent view, it
 * inflates a phone or tablet layout into it; with a null root, it looks up views already set as
 * the activity's content. It then fills localized texts from MainActivity, loads the link in a
 * WebView that keeps link navigation inside itself, and routes both buttons to onClick. onClick
 * calls the matching EulaCallback method and then hide. hide removes the inflated view, or
 * finishes the activity when there was no root.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import tv.lfstrm.insys.R;

class Eula implements View.OnClickListener
{
    private Activity mActivity = null;
    private MainActivity mMainActivity = null;
    /**
     * Guards the show/hide pairing: a second show returns false, and hide does nothing when the
     * screen is not shown.
     */
    private boolean mIsShown = false;
    private ViewGroup mRoot = null;
    private View mMainView = null;
    private TextView mEulaHeaderText = null;
    private WebView mWebView = null;
    private Button mAgreeButton = null;
    private Button mCancelButton = null;

    private EulaCallback mEulaCallback = null;

    public Eula(Activity activity, MainActivity mainActivity)
    {
        mActivity = activity;
        mMainActivity = mainActivity;
    }

    public boolean show(ViewGroup root, EulaCallback eulaCallback, boolean is_phone, boolean already_agreed, String eula_link)
    {
        if(mIsShown)
            return false;

        mRoot = root;
        mEulaCallback = eulaCallback;

        if(mRoot != null)
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // The inflated view is kept and reused on later shows, so is_phone only matters the
            // first time.
            if(mMainView == null)
            {
                if(is_phone)
                    mMainView = inflater.inflate(R.layout.com_tangible_games_eula_phone, null);
                else
                    mMainView = inflater.inflate(R.layout.com_tangible_games_eula, null);
            }
        }

        if(mRoot != null)
            mRoot.addView(mMainView);

        // Each lookup searches the inflated view when a root was given, otherwise the activity's
        // own content; a view missing from the layout leaves its field null, and that step is
        // skipped.
        if(mRoot != null)
            mEulaHeaderText = (TextView)mMainView.findViewById(R.id.EulaHeaderText);
        else
            mEulaHeaderText = (TextView)mActivity.findViewById(R.id.EulaHeaderText);
        if(mEulaHeaderText != null)
        {
            mEulaHeaderText.setText(mMainActivity.getLocalizedString("subscription_rules_title"));
        }

        if(mRoot != null)
            mWebView = (WebView)mMainView.findViewById(R.id.EulaWebView);
        else
            mWebView = (WebView)mActivity.findViewById(R.id.EulaWebView);
        if(mWebView != null)
        {
            WebViewClient eulaWebViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            };
            mWebView.setWebViewClient(eulaWebViewClient);
            mWebView.loadUrl(eula_link);
        }

        if(mRoot != null)
            mAgreeButton = (Button)mMainView.findViewById(R.id.EulaAgreeButton);
        else
            mAgreeButton = (Button)mActivity.findViewById(R.id.EulaAgreeButton);
        if(mAgreeButton != null)
        {
            mAgreeButton.setText(mMainActivity.getLocalizedString("subscription_rules_agree"));

            mAgreeButton.setOnClickListener(this);
        }

        if(mRoot != null)
            mCancelButton = (Button)mMainView.findViewById(R.id.EulaCancelButton);
        else
            mCancelButton = (Button)mActivity.findViewById(R.id.EulaCancelButton);
        if(mCancelButton != null)
        {
            // When the user has already agreed, the screen acts as read-only: Cancel is labelled
            // as close, Agree is hidden, and focus starts on the close button; otherwise focus
            // starts on Agree.
            if(already_agreed)
                mCancelButton.setText(mMainActivity.getLocalizedString("subscription_rules_close"));
            else
                mCancelButton.setText(mMainActivity.getLocalizedString("subscription_rules_cancel"));
            mCancelButton.setOnClickListener(this);
        }

        if(already_agreed && mAgreeButton != null)
            mAgreeButton.setVisibility(View.GONE);

        if(already_agreed)
        {
            if(mCancelButton != null)
                mCancelButton.requestFocus();
        }
        else if(mAgreeButton != null)
            mAgreeButton.requestFocus();

        mIsShown = true;
        return true;
    }

    public void hide()
    {
        if(!mIsShown)
            return;

        // With no root, the screen is the whole activity, so hiding it means finishing that
        // activity.
        if(mRoot != null)
            mRoot.removeView(mMainView);
        else
            mActivity.finish();
        mIsShown = false;
    }

    // View.OnClickListener
    public void onClick(View v)
    {
        // The callback runs before hide, so it fires while the view or activity is still present.
        if(v == mAgreeButton)
        {
            if(mEulaCallback != null)
                mEulaCallback.onEulaAgree();
            hide();
        }
        else if(v == mCancelButton)
        {
            if(mEulaCallback != null)
                mEulaCallback.onEulaCancel();
            hide();
        }
    }
}
