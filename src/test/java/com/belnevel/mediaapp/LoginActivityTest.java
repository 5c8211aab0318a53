/*
 * Checks the login screen against its engine. Tests open it through LoginActivity.show with
 * pointer 42, build the started activity, and let the main looper run for 50 ms before reading
 * views from the window. Two shadows stand in for native code. One appends each LoginCallback call
 * to the shared Calls log, and the other replaces the login field's input handling so an empty
 * field is prefilled with +7 and edits are trimmed and recorded. Engine-side calls such as
 * disableInput or showError are static on LoginActivity, and the tests run a tick after each one
 * before looking at the screen.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import mediaapp.engine.Calls;
import mediaapp.engine.ShadowLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import tv.lfstrm.insys.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoginActivityTest.ShadowLoginCallback.class, LoginActivityTest.RecordingLoginShadow.class})
public class LoginActivityTest {
    // Shared empty footer list; with it, the footer falls back to the localized texts.
    private static final List<TextWithLinksPart> NO_PARTS = Collections.emptyList();

    @Implements(LoginCallback.class)
    public static class ShadowLoginCallback {
        @RealObject LoginCallback real;

        /**
         * Only onLogin records the callback's pointer, so its entries read like onLogin 42 bob
         * secret; the other methods record their name and any arguments.
         */
        @Implementation protected void onLogin(String userName, String password) { Calls.record("onLogin", real.getCppPointer(), userName, password); }
        @Implementation protected void onResetPassword(String email) { Calls.record("onResetPassword", email); }
        @Implementation protected void onCancel() { Calls.record("onCancel"); }
        @Implementation protected void onLoginShow() { Calls.record("onLoginShow"); }
        @Implementation protected void onExternalLink() { Calls.record("onExternalLink"); }
    }

    /** The engine's login filters: an empty field is prefilled with the country code. */
    @Implements(LoginActivity.class)
    public static class RecordingLoginShadow extends ShadowLoginActivity {
        /**
         * Returns +7 for an empty field and the text unchanged otherwise; the prefill test depends
         * on the +7.
         */
        @Override @Implementation
        protected String selectLoginInput(String chars) {
            return chars.isEmpty() ? "+7" : chars;
        }

        @Override @Implementation
        protected String editLoginInput(String chars) {
            // Records before trimming, so setText(" bob ") logs editLoginInput followed by two
            // spaces and bob, while the field is left holding bob.
            Calls.record("editLoginInput", chars);
            return chars.trim();
        }
    }

    private MainActivity mMain;

    @Before
    public void startApp() {
        mMain = App.start();
        Calls.clear();
    }

    // lastLogin prefills the login field. qr and phone choose the layout, qrUrl is where the QR
    // image is fetched from, inReview switches the default footer text, and footer gives linked
    // parts that replace that text.
    private LoginActivity show(String lastLogin, boolean qr, boolean phone, String qrUrl, boolean inReview,
                               List<TextWithLinksPart> footer) {
        // The session=abc string is the cookie sent with the QR image request, as
        // qrCodeIsFetchedWithTheCookie asserts.
        LoginActivity.show(mMain, 42, new LoginCallback(42), new EulaCallback(42), lastLogin, qr, phone, qrUrl,
                "session=abc", 0f, inReview, "", footer, Color.YELLOW);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(mMain).getNextStartedActivity())
                .setup().get();
        // Running the looper lets posted work finish; after it the log already holds onLoginShow.
        tick();
        return login;
    }

    private static void tick() {
        // idleFor moves the paused main looper's clock forward by 50 ms and runs every task due
        // within that time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static <T extends View> T view(LoginActivity login, int id) {
        // The search goes through the window's decor view and gives null for an id the current
        // layout lacks, which the QR checks rely on.
        return login.getWindow().getDecorView().findViewById(id);
    }

    // Depth-first search that returns the first TextView whose whole text equals the given string,
    // or null if none matches; the reset-password button is found this way, by its text.
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loginScreenPassesInputAndButtonsToTheEngine() {
        LoginActivity login = show("user", false, false, "", false, NO_PARTS);
        // Showing the screen alone reports onLoginShow to the engine.
        assertEquals(Collections.singletonList("onLoginShow"), Calls.all());
        assertEquals("login_window_header", ((TextView) view(login, R.id.MEDIAAPP_LOGIN_HEADER)).getText().toString());
        assertEquals("login_window_login_button", ((TextView) view(login, R.id.MEDIAAPP_LOGIN_BUTTON)).getText().toString());
        EditText loginField = view(login, R.id.MEDIAAPP_LOGIN);
        EditText password = view(login, R.id.MEDIAAPP_PASSWORD);
        assertEquals("user", loginField.getText().toString());
        assertEquals("login_window_password_hint", password.getHint().toString());

        Calls.clear();
        loginField.setText(" bob ");
        // Each text change goes through editLoginInput, and the field takes its trimmed result.
        assertEquals(Collections.singletonList("editLoginInput  bob "), Calls.all());
        assertEquals("bob", loginField.getText().toString());

        password.setText("secret");
        // Clearing after the password is typed leaves only the entries caused by the actions
        // below.
        Calls.clear();
        // The button, the IME done action and an Enter key release each submit once, so onLogin
        // appears three times with the trimmed login and the password.
        view(login, R.id.MEDIAAPP_LOGIN_BUTTON).performClick();
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Reset password sends the login field's text as the email, and the external link reports
        // with no arguments.
        viewWithText(login.getWindow().getDecorView(), "login_window_reset_password_button").performClick();
        view(login, R.id.MEDIAAPP_LOGIN_EXTERNAL_LINK_BUTTON).performClick();
        assertEquals(Arrays.asList("onLogin 42 bob secret", "onLogin 42 bob secret", "onLogin 42 bob secret",
                "onResetPassword bob", "onExternalLink"), Calls.all());

        Calls.clear();
        view(login, R.id.MEDIAAPP_CANCEL_BUTTON).performClick();
        // Cancel closes the screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void engineCallsChangeTheScreen() {
        LoginActivity login = show("user", false, false, "", false, NO_PARTS);
        TextView footer = view(login, R.id.MEDIAAPP_FOOTER);
        TextView error = view(login, R.id.MEDIAAPP_ERROR_TEXT);
        TextView message = view(login, R.id.MEDIAAPP_MESSAGE_TEXT);
        View spinner = view(login, R.id.MEDIAAPP_SPINNER);
        // At rest the footer shows, while the error text and spinner are invisible, not gone, so
        // they keep their space.
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        // Disabling input swaps the footer for the spinner and disables the fields and the login
        // button; enabling reverses all of it.
        LoginActivity.disableInput();
        tick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.INVISIBLE, footer.getVisibility());
        assertFalse(view(login, R.id.MEDIAAPP_LOGIN).isEnabled());
        assertFalse(view(login, R.id.MEDIAAPP_LOGIN_BUTTON).isEnabled());
        LoginActivity.enableInput();
        tick();
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(view(login, R.id.MEDIAAPP_PASSWORD).isEnabled());

        LoginActivity.showError("Wrong password");
        tick();
        // An error takes the footer's place.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Wrong password", error.getText().toString());
        assertEquals(View.INVISIBLE, footer.getVisibility());
        // with an error shown, disabling input keeps the text instead of the spinner
        LoginActivity.disableInput();
        tick();
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        LoginActivity.enableInput();
        // The footer returns only after the error is hidden.
        LoginActivity.hideError();
        tick();
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());

        // A message replaces the footer in the same way an error does, and hiding the message
        // brings the footer back.
        LoginActivity.showMessage("Code sent");
        tick();
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Code sent", message.getText().toString());
        assertEquals(View.INVISIBLE, footer.getVisibility());
        LoginActivity.hideMessage();
        tick();
        assertEquals(View.INVISIBLE, message.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());

        // hide closes the screen at once, with no tick needed before the check.
        LoginActivity.hide();
        assertTrue(login.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void layoutFollowsTheQrAndPhoneFlags() {
        LoginActivity tablet = show("", false, false, "", false, NO_PARTS);
        // Without the QR flag there is no QR view, and on a tablet the login field sits in a
        // horizontal row.
        assertNull(view(tablet, R.id.MEDIAAPP_QRCODE));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(tablet, R.id.MEDIAAPP_LOGIN).getParent()).getOrientation());

        LoginActivity phone = show("", false, true, "", false, NO_PARTS);
        assertNull(view(phone, R.id.MEDIAAPP_QRCODE));
        // The phone flag turns that row vertical.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view(phone, R.id.MEDIAAPP_LOGIN).getParent()).getOrientation());
        // on the default phone-width screen each of the four buttons shows its whole text
        ViewGroup buttons = (ViewGroup) view(phone, R.id.MEDIAAPP_LOGIN_BUTTON).getParent();
        // The login button shares its parent with exactly three other buttons.
        assertEquals(4, buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            App.assertWholeTextShown((TextView) buttons.getChildAt(i));
        }

        // the QR layout wins when both flags are set
        LoginActivity stb = show("", true, true, "http://127.0.0.1:1/qr", false, NO_PARTS);
        // Both the QR and phone flags are set here, and the QR view exists.
        assertNotNull(view(stb, R.id.MEDIAAPP_QRCODE));
    }

    @Test
    public void footerPartsWithLinksWinOverTheLocalizedFooters() {
        TextView plain = view(show("", false, false, "", false, NO_PARTS), R.id.MEDIAAPP_FOOTER);
        // With no parts, the footer key follows the mode: plain, in review, or QR.
        assertEquals("login_window_footer", plain.getText().toString());
        TextView inReview = view(show("", false, false, "", true, NO_PARTS), R.id.MEDIAAPP_FOOTER);
        assertEquals("login_window_footer_in_review", inReview.getText().toString());
        TextView qr = view(show("", true, false, "http://127.0.0.1:1/qr", false, NO_PARTS), R.id.MEDIAAPP_FOOTER);
        assertEquals("login_window_qr_code_footer", qr.getText().toString());

        // A part with an empty link stays plain text, and a part with a link becomes a span over
        // its own text.
        TextView linked = view(show("", false, false, "", false, Arrays.asList(
                new TextWithLinksPart("Read the ", ""),
                new TextWithLinksPart("rules", "https://rules.example/"),
                new TextWithLinksPart("\nfirst", ""))), R.id.MEDIAAPP_FOOTER);
        // The parts are joined in order with nothing added between them.
        assertEquals("Read the rules\nfirst", linked.getText().toString());
        // Only one part has a link, so exactly one URLSpan exists; it spans offsets 9 to 14, which
        // is rules, since "Read the " is nine characters long.
        URLSpan[] links = ((Spanned) linked.getText()).getSpans(0, linked.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://rules.example/", links[0].getURL());
        assertEquals("rules", linked.getText().subSequence(((Spanned) linked.getText()).getSpanStart(links[0]),
                ((Spanned) linked.getText()).getSpanEnd(links[0])).toString());
        // LinkMovementMethod is what lets a tap on the span open the link.
        assertTrue(linked.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void emptyLoginIsPrefilledWhenFocusedAgain() {
        LoginActivity login = show("", false, false, "", false, NO_PARTS);
        EditText loginField = view(login, R.id.MEDIAAPP_LOGIN);
        EditText password = view(login, R.id.MEDIAAPP_PASSWORD);
        // the login field counts as focused at the start: the first focus leaves it empty
        login.onFocusChange(loginField, true);
        assertEquals("", loginField.getText().toString());

        // Moving focus to the password field clears whatever it held.
        password.setText("old");
        login.onFocusChange(password, true);
        assertEquals("", password.getText().toString());
        // On the second focus the login field is empty, so selectLoginInput("") yields +7, and the
        // cursor lands after its two characters.
        login.onFocusChange(loginField, true);
        assertEquals("+7", loginField.getText().toString());
        assertEquals(2, loginField.getSelectionStart());
    }

    @Test
    public void qrCodeIsFetchedWithTheCookie() throws Exception {
        // The handler runs on the server's own thread, so the header is passed back through an
        // AtomicReference.
        AtomicReference<String> cookie = new AtomicReference<>();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG serves as the response body, so the screen gets a decodable image.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which the URL then reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qr", exchange -> {
            cookie.set(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            LoginActivity login = show("", true, false,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/qr", false, NO_PARTS);
            ImageView qr = view(login, R.id.MEDIAAPP_QRCODE);
            // The loop sleeps in real time and ticks the looper so a result posted to the main
            // thread can land; it gives up after 100 rounds, about five seconds of sleep.
            for (int i = 0; i < 100 && qr.getDrawable() == null; i++) {
                Thread.sleep(50);
                tick();
            }
            assertEquals("session=abc", cookie.get());
            assertNotNull(qr.getDrawable());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
