/*
 * Shows a login screen that a main activity opens, reads its settings from intent extras, and
 * passes login, reset-password and external-link actions to a callback taken from those extras.
 * Static methods reach the most recently constructed instance to show errors or messages and to
 * enable or disable input. They only set fields; a handler tick on the main thread, repeating
 * about every 20 ms, compares current and previous state and updates the views. Login text goes
 * through native methods, and a QR code image is fetched in the background and shaded. On some
 * configurations a hidden image and sound from assets are shown and played when an error follows a
 * particular input.
 */
package com.belnevel.mediaapp;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tv.lfstrm.insys.R;

/**
 * One instance is the editor-action, key, focus and text-edit listener for both fields, so each
 * handler checks which view it was given before acting.
 */
public class LoginActivity extends Activity implements TextView.OnEditorActionListener, View.OnKeyListener, View.OnFocusChangeListener, EditTextListener {

    /**
     * periodicUpdate changes views for these states only when mMessageState differs from
     * mMessageStatePrev.
     */
    private static final int MESSAGE_STATE_NO      = 1;
    private static final int MESSAGE_STATE_MESSAGE = 2;
    private static final int MESSAGE_STATE_ERROR   = 3;

    /**
     * Filled from the "CppPointer" extra in onCreate and returned unchanged by getCppPointer.
     */
    private long mCppPointer = 0;

    /**
     * Static, so once onLoginAction sets it, later instances created in the same process also
     * prepare the audio in onCreate.
     */
    private static boolean mCanShowMtsEgg = false;

    private Button mLoginButton;
    private Button mCancelButton;
    private Button mResetPasswordButton;
    private Button mEulaLinkButton;

    private ProgressBar mSpinner;

    private TextView mFooterText;

    private EditText mLogin;
    private EditText mPassword;

    private ImageView mQRCode;

    private Eula mEula = null;
    private boolean mIsInEula = false;

    private boolean mHasQRCode;
    private boolean mIsPhone;

    private boolean mIsRunning = false;

    /**
     * The enable and disable methods change only mIsInputEnabled; the tick applies the change and
     * then copies it into the Prev field.
     */
    private boolean mIsInputEnabledPrev = true;
    private boolean mIsInputEnabled = true;

    private int mMessageStatePrev = MESSAGE_STATE_NO;
    private int mMessageState = MESSAGE_STATE_NO;
    /**
     * Shared by the message and error states; whichever state the tick applies next shows this
     * text.
     */
    private String mMessageSavedText = "";
    private TextView mErrorText;
    private TextView mMessageText;
    /**
     * Set by the password watcher and by showErrorMethod, and copied to the button's visibility on
     * every tick.
     */
    private boolean mResetPasswordButtonVisible;
    private boolean mCanSwitchError;

    private Handler                 mPeriodicUpdateScheduler = null;
    private DtRunnable              mPeriodicUpdateRunnable  = null;
    private EditTextListenerWrap    mLoginEditListener;
    private EditTextListenerWrap    mPasswordEditListener;
    /**
     * Field that last gained focus, so focus returning to the same field does not refill or clear
     * it.
     */
    private View                    mFocusedView             = null;
    private Thread                  mThread         = null;
    private LoginCallback           mCallback       = null;
    private EulaCallback            mEulaCallback   = null;
    private String                  mQRCodeURL      = null;
    private String                  mCookie         = null;

    private ScheduledExecutorService mScheduler;

    private String mEulaLink;

    private boolean mHasMessage = false;

    /**
     * Set by show() and used throughout onCreate for localization, so show() must run before the
     * activity is created.
     */
    private static MainActivity  mLastMainActivity  = null;
    /**
     * Set in the constructor and cleared in onDestroy; every static helper does nothing while it
     * is null.
     */
    private static LoginActivity mLastLoginActivity = null;

    private ImageView mMtsEgg;
    private MediaPlayer mMtsEggAudio;
    private AnimatorSet mMtsEggAnimation;

    /**
     * selectLoginInput gives the starting text when an empty login field gains focus;
     * editLoginInput rewrites the login text after each edit.
     */
    private native String selectLoginInput(String chars);
    private native String editLoginInput  (String chars);

    public LoginActivity() {
        // Registering here, before onCreate, lets static calls reach the instance while it is
        // still being set up.
        mLastLoginActivity = this;
    }

    public long getCppPointer() {
        return mCppPointer;
    }

    /**
     * Works only when the application is MTSTV and the build is not the distribution build. When
     * the fields match the fixed pair it sets the static flag and prepares the audio without
     * playing it, so a later error can play it.
     */
    private void onLoginAction() {
        if ( (ApplicationConfig.app == ApplicationConfig.APPLICATION_MTSTV) && (BuildConfig.build != BuildConfig.BUILD_DISTR) ) {
            String login = mLogin.getText().toString();
            String password = mPassword.getText().toString();
            if (login.equals("+000 000000000") && password.equals("PASSWORD_PLACEHOLDER")) {
                mCanShowMtsEgg = true;
                prepareMtsEggAudio(false);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the password field submits and consumes the action; on the login field it
        // returns false and the default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE && v == mPassword) {
            mCallback.onLogin(mLogin.getText().toString(), mPassword.getText().toString());
            onLoginAction();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up of Enter on the password field submits, then moves focus to the cancel button;
        // returning false still lets the key reach default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && v == mPassword) {
            mCallback.onLogin(mLogin.getText().toString(), mPassword.getText().toString());
            onLoginAction();
            mCancelButton.requestFocus();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the EULA view is open, Back closes it and is consumed instead of leaving the
            // activity.
            if (mIsInEula) {
                mEula.hide();
                mIsInEula = false;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        boolean hideKeyboard = false;
        if (hasFocus) {
            // focus
            if (v == mLogin || v == mPassword) {
                // Refill and clearing happen only when focus arrives from another view, not when
                // the same field is refocused.
                if (mFocusedView != v) {
                    if (v == mLogin) {
                        // The native suggestion is used only when the field is empty, and the
                        // caret goes to its end.
                        if (mLogin.getText().toString().length() == 0) {
                            mLogin.setText(selectLoginInput(mLogin.getText().toString()));
                            mLogin.setSelection(mLogin.getText().length());
                        }
                    }
                    // The password is cleared each time it gains focus from another view.
                    if (v == mPassword)
                        mPassword.setText("");
                }
                mFocusedView = v;
            } else {
                mFocusedView = null;
            }
        } else {
            // remove focus
            if (mFocusedView == v)
                mFocusedView = null;
        }
        // The keyboard is hidden when the password field loses focus or when any view other than
        // the two fields gains focus.
        if (v == mPassword && !hasFocus)
            hideKeyboard = true;
        // hide soft keyboard
        if ( (v != mLogin && v != mPassword && hasFocus) || hideKeyboard ) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onAfterTextChanged(EditText v, Editable s) {
        if (v == mLogin) {
            String login = mLogin.getText().toString();
            // Replacing the Editable fires afterTextChanged again; the flag in
            // EditTextListenerWrap drops that nested call, so the rewrite is not run on its own
            // output.
            String res = editLoginInput(login);
            s.replace(0, s.length(), res, 0, res.length());
        }
        if (v == mPassword) {
            // The reset button is shown only while the password is empty.
            if (mPassword.getText().toString().length() > 0)
                mResetPasswordButtonVisible = false;
            else
                mResetPasswordButtonVisible = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            // A touch that reaches the activity hides the keyboard; returning false leaves the
            // event unconsumed.
            case MotionEvent.ACTION_DOWN:
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mLogin.getWindowToken(), 0);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return false;
    }

    private byte[] loadAssets(String path) throws IOException {
        // The buffer is sized from available() and filled by one read call.
        InputStream fd = getAssets ().open (path);
        byte[] res = new byte[fd.available()];
        fd.read(res);
        fd.close();

        return res;
    }

    /**
     * Decrypts the bitmap with Eggs.decryptEgg and sets it into the view. The slide animation is
     * built on the first layout with real bounds. Any exception is swallowed, leaving mMtsEgg or
     * mMtsEggAnimation null, which every later use checks.
     */
    private void loadMtsEgg() {
        try {
            byte[] rawData = Eggs.decryptEgg(loadAssets ("Eggs/1.png"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);

            mMtsEgg = (ImageView) getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_LOGIN_EGG);
            if ( (mMtsEgg != null) && (bitmap != null) ) {
                mMtsEgg.setImageBitmap(bitmap);

                mMtsEggAnimation = new AnimatorSet();
                mMtsEgg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Layouts with all-zero bounds are skipped and the listener stays attached
                        // until the view has a size.
                        if ( (left == 0) && (top == 0) && (right == 0) && (bottom == 0) )
                            return;

                        // The slide distance equals the view width. With a width of 300 the image
                        // starts 300 px to the right, slides in over 200 ms, holds for 700 ms,
                        // then slides out over 100 ms, 1000 ms in all.
                        int maxMove = right - left;

                        ObjectAnimator Translate1 = ObjectAnimator.ofFloat(mMtsEgg, "translationX", maxMove, 0);
                        Translate1.setDuration(200);

                        ObjectAnimator Translate2 = ObjectAnimator.ofFloat(mMtsEgg, "translationX", 0, 0);
                        Translate2.setDuration(700);

                        ObjectAnimator Translate3 = ObjectAnimator.ofFloat(mMtsEgg, "translationX", 0, maxMove);
                        Translate3.setDuration(100);

                        // Sets the start offset before the set is started, so the image does not
                        // appear in place first.
                        mMtsEgg.setTranslationX(maxMove);

                        mMtsEggAnimation.play(Translate2).after(Translate1);
                        mMtsEggAnimation.play(Translate3).after(Translate2);
                        // Sized once; later layouts would add more chains to the set.
                        v.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns at once if a player already exists, so repeated calls prepare only one. The
     * decrypted bytes go to a temporary file in the cache directory because the player is given a
     * file descriptor. Any failure is swallowed and leaves mMtsEggAudio null or unprepared.
     */
    private void prepareMtsEggAudio(boolean isPlay) {
        if (mMtsEggAudio != null)
            return;

        try {
            byte[] rawData = Eggs.decryptEgg(loadAssets ("Eggs/1.mp3"));

            File tempMp3 = File.createTempFile("111", "mp3", getCacheDir());
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(rawData);
            fos.close();

            FileInputStream fis = new FileInputStream(tempMp3);

            mMtsEggAudio = new MediaPlayer();
            mMtsEggAudio.setDataSource(fis.getFD());
            // MediaPlayer allows the caller to close the descriptor as soon as setDataSource
            // returns.
            fis.close();

            if (isPlay) {
                mMtsEggAudio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                    }
                });
            }

            // Prepares synchronously on the calling thread, so the audio is ready before the
            // method returns.
            mMtsEggAudio.prepare();
        } catch (Exception e) {
        }
    }

    private void destroyMtsEggAudio() {
        if (mMtsEggAudio != null) {
            if (mMtsEggAudio.isPlaying())
                mMtsEggAudio.stop();
            mMtsEggAudio.release();
        }
        // Nulling the field lets prepareMtsEggAudio build a new player later.
        mMtsEggAudio = null;
    }

    /**
     * Restarts playback from the beginning. If the player is not prepared, the call is simply
     * absorbed.
     */
    private void playMtsEggAudio() {
        if (mMtsEggAudio != null) {
            // Seeks back only when playing; otherwise start resumes or replays the player's
            // current state.
            if (mMtsEggAudio.isPlaying())
                mMtsEggAudio.seekTo(0);
            mMtsEggAudio.start();
        }
    }

    /**
     * Packs every argument into intent extras for onCreate. Footer parts are split into two
     * parallel lists, texts and links, in the same order and of the same length, and onCreate
     * pairs them again by index.
     */
    public static void show(MainActivity mainActivity, long cppPointer, LoginCallback callback,
                            EulaCallback eulaCallback, String lastUsedLogin, boolean hasQRCode, boolean isPhone,
                            String qrCodeURL, String cookie, float topBarHeight, boolean inReview, String eulaLink,
                            List<TextWithLinksPart> footerParts, int accentColor) {
        // Must be set before startActivity, because onCreate reads it to localize the layout.
        mLastMainActivity = mainActivity;

        Intent i = new Intent(mainActivity, LoginActivity.class);
        i.putExtra("CppPointer",      new Long   (cppPointer     ));
        i.putExtra("Callback",        callback             );
        i.putExtra("EulaCallback",    eulaCallback         );
        i.putExtra("LastUsedLogin",   lastUsedLogin        );
        i.putExtra("HasQRCode",       new Boolean(hasQRCode )  );
        i.putExtra("IsPhone",         new Boolean(isPhone   )  );
        i.putExtra("QRCodeUrl",       qrCodeURL            );
        i.putExtra("Cookie",          cookie               );
        i.putExtra("TopBarHeight",    new Float  (topBarHeight));
        i.putExtra("InReview",        new Boolean(inReview  )  );
        i.putExtra("EulaLink",        eulaLink             );
        ArrayList<String> footerTexts = new ArrayList<String>();
        for (int j = 0; j < footerParts.size(); j++)
            footerTexts.add(footerParts.get(j).getText());

        ArrayList<String> footerLinks = new ArrayList<String>();
        for (int j = 0; j < footerParts.size(); j++)
            footerLinks.add(footerParts.get(j).getLink());

        i.putStringArrayListExtra("FooterPartsTexts" , footerTexts );
        i.putStringArrayListExtra("FooterPartsLinks" , footerLinks );
        i.putExtra("AccentColor",     new Integer(accentColor));
        mainActivity.startActivity(i);
    }

    public static void hide() {
        // Finishes only the most recently constructed instance.
        if (mLastLoginActivity != null)
            mLastLoginActivity.finish();
    }

    public static void showEula() {
        if (mLastLoginActivity != null)
            mLastLoginActivity.showEulaMethod();
    }

    public void showEulaMethod() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static reference so static calls made after destruction do nothing.
        mLastLoginActivity = null;

        if ( (ApplicationConfig.app == ApplicationConfig.APPLICATION_MTSTV) && (BuildConfig.build != BuildConfig.BUILD_DISTR) )
            destroyMtsEggAudio();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each boxed extra is unboxed directly, so show() must have put every one of them.
        mCppPointer  = (Long)                       getIntent().getSerializableExtra("CppPointer"   );
        mCallback    = (LoginCallback)      getIntent().getSerializableExtra("Callback"     );
        mEulaCallback= (EulaCallback)      getIntent().getSerializableExtra("EulaCallback" );
        String lastUsedLogin = (String)             getIntent().getSerializableExtra("LastUsedLogin");
        mHasQRCode   = (Boolean)                    getIntent().getSerializableExtra("HasQRCode"    );
        mIsPhone     = (Boolean)                    getIntent().getSerializableExtra("IsPhone"      );
        mQRCodeURL   = (String)                     getIntent().getSerializableExtra("QRCodeUrl"    );
        mCookie      = (String)                     getIntent().getSerializableExtra("Cookie"       );
        float topBarHeight = (Float)                getIntent().getSerializableExtra("TopBarHeight" );
        boolean inReview = (Boolean)                getIntent().getSerializableExtra("InReview"     );
        String eulaLink = (String)                  getIntent().getSerializableExtra("EulaLink"     );
        ArrayList<String> footerTexts  = getIntent().getStringArrayListExtra("FooterPartsTexts"   );
        ArrayList<String> footerLinks  = getIntent().getStringArrayListExtra("FooterPartsLinks"   );
        int accentColor = (Integer)                 getIntent().getSerializableExtra("AccentColor"  );

        ArrayList<TextWithLinksPart> footerParts = new ArrayList<TextWithLinksPart>();
        // Pairs by index, so the link list must be at least as long as the text list.
        for (int i = 0; i < footerTexts.size(); i++)
            footerParts.add(new TextWithLinksPart(footerTexts.get(i), footerLinks.get(i)));

        String footerHTML = "";
        // Parts without a link are added as plain text, and linked parts become anchors. For
        // example ("Help: ", "") and ("here", "L") give Help: <a href="L">here</a>.
        for (int i = 0; i < footerParts.size(); i++)
            if (footerParts.get(i).getLink().isEmpty())
                footerHTML += footerParts.get(i).getText();
            else {
                String format = "<a href=\"%s\">%s</a>";
                footerHTML += String.format(format, footerParts.get(i).getLink(), footerParts.get(i).getText());
            }

        // Line breaks become <br> so they survive Html.fromHtml. For example "a\nb\r\nc" becomes
        // "a<br>b<br>c"; split drops trailing empty pieces, so "a\n" becomes "a".
        String[] subs = footerHTML.split("\\r\\n|\\n");
        if (subs.length > 0) {
            footerHTML = "";
            String join = "<br>";
            for (int i = 0; i < subs.length; i++) {
                footerHTML += subs[i];
                if (i + 1 < subs.length)
                    footerHTML += join;
            }
        }

        mEulaLink = eulaLink;

        // A QR code takes precedence over the phone layout.
        if (mHasQRCode)
            setContentView(R.layout.com_tangible_games_login_stb);
        else if (mIsPhone)
            setContentView(R.layout.com_tangible_games_login_phone);
        else
            setContentView(R.layout.com_tangible_games_login);

        // Localizes the whole tree first; the specific setText calls below then override single
        // views.
        mLastMainActivity.localizeAllStrings((ViewGroup) getWindow().getDecorView());

        TextView header = (TextView) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_LOGIN_HEADER));
        if (header != null)
            header.setText(mLastMainActivity.getLocalizedString("login_window_header"));

        mLogin    = (EditText) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_LOGIN   ));
        if (mLogin != null) {
            mLogin.setText(lastUsedLogin);
            mLogin.setHint(mLastMainActivity.getLocalizedString("login_window_login_hint"));
        }

        mPassword = (EditText) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_PASSWORD));
        if (mPassword != null)
            mPassword.setHint(mLastMainActivity.getLocalizedString("login_window_password_hint"));

        mQRCode   = (ImageView) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_QRCODE));

        mErrorText = (TextView) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_ERROR_TEXT));
        mMessageText = (TextView) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_MESSAGE_TEXT));

        mSpinner = (ProgressBar) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_SPINNER));

        mFooterText = (TextView) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_FOOTER));
        if (mFooterText != null) {
            // ACTIVTV always uses fixed localized footers and ignores the footer parts. Other
            // applications show the HTML when it is not empty and otherwise choose a localized
            // string by QR code and review mode.
            if (ApplicationConfig.app == ApplicationConfig.APPLICATION_ACTIVTV) {
                if (mHasQRCode) {
                    if (inReview)
                        mFooterText.setText(mLastMainActivity.getLocalizedString("login_window_desc_stb_in_review"));
                    else
                        mFooterText.setText(mLastMainActivity.getLocalizedString("login_window_desc_stb"));
                } else {
                    if (inReview)
                        mFooterText.setText(mLastMainActivity.getLocalizedString("login_window_desc_in_review"));
                    else
                        mFooterText.setText(mLastMainActivity.getLocalizedString("login_window_desc"));
                }
            } else {
                if (mHasQRCode) {
                    if (!footerHTML.isEmpty()) {
                        mFooterText.setText(Html.fromHtml(footerHTML));
                        mFooterText.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        if (inReview)
                            mFooterText.setText(mLastMainActivity.getLocalizedString("login_window_qr_code_footer_in_review"));
                        else
                            mFooterText.setText(mLastMainActivity.getLocalizedString("login_window_qr_code_footer"));
                    }
                } else {
                    if (!footerHTML.isEmpty()) {
                        mFooterText.setText(Html.fromHtml(footerHTML));
                        mFooterText.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        if (inReview)
                            mFooterText.setText(mLastMainActivity.getLocalizedString("login_window_footer_in_review"));
                        else
                            mFooterText.setText(mLastMainActivity.getLocalizedString("login_window_footer"));
                    }
                }
            }

            // Applies to links in the HTML footer.
            mFooterText.setLinkTextColor(accentColor);
        }

        mLoginButton = (Button) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_LOGIN_BUTTON));
        if (mLoginButton != null) {
            mLoginButton.setText(mLastMainActivity.getLocalizedString("login_window_login_button"));
            mLoginButton.setOnFocusChangeListener(this);
        }
        mCancelButton = (Button) (getWindow().getDecorView().findViewById(R.id.MEDIAAPP_CANCEL_BUTTON));
        if (mCancelButton != null) {
            mCancelButton.setText(mLastMainActivity.getLocalizedString("login_window_cancel_button"));
            mCancelButton.setOnFocusChangeListener(this);
        }

        mResetPasswordButtonVisible = true;

        if (mLogin != null) {
            mLogin.setOnEditorActionListener(this);

            mLoginEditListener = new EditTextListenerWrap(this, mLogin);
            mLogin.addTextChangedListener(mLoginEditListener);

            mLogin.setOnFocusChangeListener(this);
        }
        if (mPassword != null) {
            mPassword.setOnEditorActionListener(this);
            mPassword.setOnKeyListener(this);

            mPasswordEditListener = new EditTextListenerWrap(this, mPassword);
            mPassword.addTextChangedListener(mPasswordEditListener);

            mPassword.setOnFocusChangeListener(this);
        }

        // Presetting the login field means the first focus on it counts as a refocus and does not
        // ask for a suggested login.
        mFocusedView = mLogin;
        if (mErrorText != null)
            mErrorText.setVisibility(View.INVISIBLE);
        if (mMessageText != null)
            mMessageText.setVisibility(View.INVISIBLE);
        mHasMessage = false;
        if (mSpinner != null)
            mSpinner.setVisibility(View.INVISIBLE);
        if (mLoginButton != null)
            mLoginButton.setEnabled(true);
        if (mCancelButton != null)
            mCancelButton.setEnabled(true);
        if (mResetPasswordButton != null)
            mResetPasswordButton.setEnabled(true);
        if (mEulaLinkButton != null)
            mEulaLinkButton.setEnabled(true);

        if (mHasQRCode) {
            // The URL and cookie become args[0] and args[1] in doInBackground.
            new LoadQRCode().execute(mQRCodeURL, mCookie);
        }

        if ( (ApplicationConfig.app == ApplicationConfig.APPLICATION_MTSTV) && (BuildConfig.build != BuildConfig.BUILD_DISTR) ) {
            loadMtsEgg();
            // The image stays hidden until showErrorMethod reveals it.
            if (mMtsEgg != null)
                mMtsEgg.setVisibility(View.INVISIBLE);
            if (mCanShowMtsEgg)
                prepareMtsEggAudio(false);
        }

        mScheduler       = Executors.newSingleThreadScheduledExecutor();
        mIsRunning       = true;
        mIsInputEnabledPrev = true;
        mIsInputEnabled = true;
        // Prev equals current here, so the first tick changes no views.
        mMessageStatePrev = MESSAGE_STATE_NO;
        mMessageState     = MESSAGE_STATE_NO;
        mMessageSavedText = "";
        // Created on the main thread in onCreate, so its posts and the tick run there.
        mPeriodicUpdateScheduler = new Handler();
        (mPeriodicUpdateRunnable  = new DtRunnable() {
            @Override
            public void run(float dt) {
                periodicUpdate(dt);
                if (mIsRunning)
                    mPeriodicUpdateScheduler.postDelayed(mPeriodicUpdateRunnable, 20);
            }
        }).init();
        mPeriodicUpdateScheduler.postDelayed(mPeriodicUpdateRunnable, 20);
    }

    public void periodicUpdate(float dt) {
        // Each state shows exactly one of footer, error or message, and fills the error or message
        // from mMessageSavedText.
        if (mMessageStatePrev != mMessageState) {
            switch (mMessageState) {
                case MESSAGE_STATE_NO:
                    if (mFooterText != null)
                        mFooterText.setVisibility(View.VISIBLE);
                    if (mErrorText != null)
                        mErrorText.setVisibility(View.INVISIBLE);
                    if (mMessageText != null)
                        mMessageText.setVisibility(View.INVISIBLE);
                    break;
                case MESSAGE_STATE_MESSAGE:
                    if (mMessageText != null) {
                        mMessageText.setVisibility(View.VISIBLE);
                        mMessageText.setText(mMessageSavedText);
                    }
                    if (mFooterText != null)
                        mFooterText.setVisibility(View.INVISIBLE);
                    if (mErrorText != null)
                        mErrorText.setVisibility(View.INVISIBLE);
                    break;
                case MESSAGE_STATE_ERROR:
                    if (mErrorText != null) {
                        mErrorText.setVisibility(View.VISIBLE);
                        mErrorText.setText(mMessageSavedText);
                    }
                    if (mFooterText != null)
                        mFooterText.setVisibility(View.INVISIBLE);
                    if (mMessageText != null)
                        mMessageText.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        mMessageStatePrev = mMessageState;
        // Disabling with no message hides the footer and shows the spinner. Enabling hides the
        // spinner, and shows the footer again only when no message is active.
        if (mIsInputEnabledPrev != mIsInputEnabled) {
            if (mIsInputEnabled) {
                if (mLogin != null)
                    mLogin.setEnabled(true);
                if (mPassword != null)
                    mPassword.setEnabled(true);
                if (mLoginButton != null)
                    mLoginButton.setEnabled(true);
                if (mResetPasswordButton != null)
                    mResetPasswordButton.setEnabled(true);
                if (mEulaLinkButton != null)
                    mEulaLinkButton.setEnabled(true);
                if (mMessageState == MESSAGE_STATE_NO)
                    if (mFooterText != null)
                        mFooterText.setVisibility(View.VISIBLE);
                if (mSpinner != null)
                    mSpinner.setVisibility(View.INVISIBLE);
            } else {
                if (mLogin != null)
                    mLogin.setEnabled(false);
                if (mPassword != null)
                    mPassword.setEnabled(false);
                if (mLoginButton != null)
                    mLoginButton.setEnabled(false);
                if (mResetPasswordButton != null)
                    mResetPasswordButton.setEnabled(false);
                if (mEulaLinkButton != null)
                    mEulaLinkButton.setEnabled(false);
                if (mMessageState == MESSAGE_STATE_NO) {
                    if (mFooterText != null)
                        mFooterText.setVisibility(View.INVISIBLE);
                    if (mSpinner != null)
                        mSpinner.setVisibility(View.VISIBLE);
                }
            }
        }
        mIsInputEnabledPrev = mIsInputEnabled;

        if (mResetPasswordButton != null) {
            if (mResetPasswordButtonVisible)
                mResetPasswordButton.setVisibility(View.VISIBLE);
            else
                mResetPasswordButton.setVisibility(View.INVISIBLE);
        }
    }

    public static void disableInput() {
        if (mLastLoginActivity != null)
            mLastLoginActivity.disableInputMethod();
    }

    public void disableInputMethod() {
        // Only flips the flag; the next tick disables the views.
        mIsInputEnabled = false;
    }

    public static void enableInput() {
        if (mLastLoginActivity != null)
            mLastLoginActivity.enableInputMethod();
    }

    public void enableInputMethod() {
        mIsInputEnabled = true;
    }

    public static void showError(String errorStr) {
        if (mLastLoginActivity != null)
            mLastLoginActivity.showErrorMethod(errorStr);
    }

    public void showErrorMethod(String errorStr) {
        // The text is stored first, so a tick that sees the new state shows the new text.
        mMessageSavedText = errorStr;
        // An error replaces any message, because both share one state field.
        mMessageState     = MESSAGE_STATE_ERROR;
        mResetPasswordButtonVisible = true;

        if ( (ApplicationConfig.app == ApplicationConfig.APPLICATION_MTSTV) && (BuildConfig.build != BuildConfig.BUILD_DISTR) ) {
            if (mCanShowMtsEgg) {
                // The egg view and animation are started on the UI thread, since this method may
                // be called from static helpers off that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMtsEgg != null)
                            mMtsEgg.setVisibility(View.VISIBLE);
                        if (mMtsEggAnimation != null)
                            mMtsEggAnimation.start();
                        playMtsEggAudio();
                    }
                });
            }
        }
    }

    public static void hideError() {
        if (mLastLoginActivity != null)
            mLastLoginActivity.hideErrorMethod();
    }

    public void hideErrorMethod() {
        mMessageState = MESSAGE_STATE_NO;
    }

    public static void showMessage(String messageStr) {
        if (mLastLoginActivity != null)
            mLastLoginActivity.showMessageMethod(messageStr);
    }

    public void showMessageMethod(String messageStr) {
        mMessageSavedText = messageStr;
        mMessageState     = MESSAGE_STATE_MESSAGE;
    }

    public static void hideMessage() {
        if (mLastLoginActivity != null)
            mLastLoginActivity.hideMessageMethod();
    }

    public void hideMessageMethod() {
        mMessageState = MESSAGE_STATE_NO;
    }

    public void switchErrorMethod() {
        // Has the same effect as hideErrorMethod.
        mMessageState = MESSAGE_STATE_NO;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notifies the callback and resumes the tick each time the activity becomes visible.
        if (mCallback != null)
            mCallback.onLoginShow();
        mIsRunning = true;
        mPeriodicUpdateScheduler.postDelayed(mPeriodicUpdateRunnable, 20);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop reports a cancel to the callback. Clearing mIsRunning ends the tick chain
        // after any already posted tick runs.
        if (mCallback != null)
            mCallback.onCancel();
        mIsRunning = false;
    }

    public void login(View v) {
        // Submits the current field texts and then checks them in onLoginAction.
        mCallback.onLogin(mLogin.getText().toString(), mPassword.getText().toString());
        onLoginAction();
    }

    public void cancel(View v) {
        finish();
    }

    public void resetPassword(View v) {
        mCallback.onResetPassword(mLogin.getText().toString());
    }

    public void eulaLink(View v) {
        showEulaMethod();
    }

    public void externalLink(View v) {
        mCallback.onExternalLink();
    }

    /**
     * Turns plain run calls into run(dt) with dt in seconds since the previous call; for example
     * 20 ms gives 0.02. The clock is read a second time, so time spent between the two reads is
     * not counted.
     */
    private static class DtRunnable implements Runnable {
        private long mLastUpdate   = 0;

        public void init() {
            mLastUpdate   = Calendar.getInstance().getTimeInMillis();
        }

        @Override
        public void run() {
            long now = Calendar.getInstance().getTimeInMillis();
            long dtLong = now - mLastUpdate;
            mLastUpdate = Calendar.getInstance().getTimeInMillis();
            float dtFloat = ((float)(dtLong)) / 1000.0f;
            run(dtFloat);
        }

        public void run(float dt) {
        }
    }

    /**
     * Forwards afterTextChanged to the listener with its field. The flag drops nested calls made
     * while the listener edits the same Editable.
     */
    private static class EditTextListenerWrap implements TextWatcher {
        private EditText mEditText;
        private EditTextListener mListener;
        private boolean mNotListenTextChanged;

        public EditTextListenerWrap(EditTextListener listener, EditText editText) {
            mListener = listener;
            mEditText = editText;
            mNotListenTextChanged = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mNotListenTextChanged)
                return;
            mNotListenTextChanged = true;
            mListener.onAfterTextChanged(mEditText, s);
            mNotListenTextChanged = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Fetches the QR image on a background thread, shades it there, and sets it on the main
     * thread. Any failure yields null, and the view is left unchanged.
     */
    private class LoadQRCode extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bmp = null;
            try {
                URL url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(30000);
                // Sends the cookie and a fixed user agent with the request. The connect timeout is
                // 5 s and the read timeout is 30 s.
                conn.addRequestProperty("Cookie", args[1]);
                conn.addRequestProperty("User-Agent", "lifestream:android_stb");
                conn.connect();
                InputStream in = conn.getInputStream();
                try {
                    bmp = BitmapFactory.decodeStream(in);
                    // If decoding returns null, makeGradient throws; the catch below then returns
                    // null.
                    bmp = makeGradient(bmp);
                } finally {
                    in.close();
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                if (mQRCode != null)
                    mQRCode.setImageBitmap(bitmap);
            }
        }

        private String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        /**
         * Scales the RGB of each row by a brightness that rises from 180/255 at the top to 220/255
         * at mid-height and falls back at the bottom; alpha is kept. For example, with a height of
         * 100, row 25 gives yy = 0.25 and light = 0.7059 + 0.1569 * 0.5 = 0.7843 (200/255), so red
         * 255 becomes 200.
         */
        private Bitmap makeGradient(Bitmap bitmap) {
            // Copies the bitmap as mutable, because setPixel needs a mutable bitmap.
            Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
            int width, height;

            width = newBitmap.getWidth();
            height = newBitmap.getHeight();
            for( int y = 0; y < height; y++ ) {
                int color;
                float light;
                float start = 0.7058824f; // 180/255
                float end = 0.8627451f; // 220/255;

                float yy = (float) y / (float) height;
                if( yy  < 0.5f )
                    light = start + (end - start) * (yy * 2.0f);
                else {
                    light = end - (end - start) * ((yy - 0.5f) * 2.0f);
                }

                for( int x = 0; x < width; x++ ) {
                    color = newBitmap.getPixel(x, y);
                    int a = Color.alpha(color);
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    // Compound assignment truncates the float product back to int.
                    r *= light;
                    b *= light;
                    g *= light;
                    newBitmap.setPixel( x, y, Color.argb( a, r, g, b ) );
                }
            }
            return newBitmap;
        }
    }
}
