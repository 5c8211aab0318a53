/*
 * Robolectric tests of TextInput in which a shadow replaces every native callback with a record in
 * Calls, so each test can compare the exact sequence the engine would receive. Each test starts
 * the app and empties the record, then builds a field on the engine thread through create. It
 * reaches the inner EditText by reflection and reads keyboard visibility from Robolectric's
 * InputMethodManager shadow. The assertions cover placement in the main layout, input type and IME
 * options derived from the input and keyboard types, the formatter's rewrite of typed text, focus
 * and back-key reporting, and detachment on hide and destroy.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextInputTest.ShadowTextInputNatives.class)
public class TextInputTest {
    /**
     * Lets the tests run without the engine library: each native method only records its name and
     * arguments, and the order of those entries is what the tests assert.
     */
    @Implements(TextInput.class)
    public static class ShadowTextInputNatives {
        @Implementation protected void onFocusChangeNative(boolean hasFocus) { Calls.record("onFocusChangeNative", hasFocus); }
        @Implementation protected void onEnterKeyNative() { Calls.record("onEnterKeyNative"); }
        @Implementation protected void onAfterTextChangedNative() { Calls.record("onAfterTextChangedNative"); }
        @Implementation protected void onKeyboardBackNative() { Calls.record("onKeyboardBackNative"); }

        /** The engine's formatter: upper case, and no change (null) for text that starts with "x". */
        @Implementation protected String onFormatTextNative(String input) {
            Calls.record("onFormatTextNative", input);
            // Traced: typing turns "abc" into "abcd", which gives "ABCD"; "xy" gives null, which
            // nullFormatAnswerKeepsTheText expects to leave the field unchanged.
            return input.startsWith("x") ? null : input.toUpperCase();
        }
    }

    private MainActivity mMain;

    @Before
    public void startApp() {
        mMain = App.start();
        // Clearing after start keeps any native calls made while the app starts out of the lists
        // the tests compare.
        Calls.clear();
    }

    /**
     * Every field is created with the same description: words auto-capitalisation, no
     * auto-correction, a GO return key, hint "Search" and a box at x 10, y 20, 300 by 40. Later
     * assertions depend on those numbers.
     */
    private TextInput create(int inputType, int keyboardType) {
        // A one-element array, because the lambda cannot assign a local; input[0] is read right
        // after the call, so the lambda must have run by then.
        TextInput[] input = new TextInput[1];
        App.onEngineThread(() -> input[0] = new TextInput(31, mMain, inputType, TextInput.AUTO_CORRECTION_MODE_NO,
                TextInput.AUTO_CAPITALIZATION_MODE_WORDS,
                new TextInputFontDesc("", 24, Color.WHITE, Color.GRAY, Color.LTGRAY, Color.RED),
                new TextInputKeyboardDesc(keyboardType, TextInputKeyboardDesc.RETURN_KEY_GO), "Search", 10, 20, 300, 40));
        return input[0];
    }

    private static EditText field(TextInput input) {
        // Reads the private mEditText field, so renaming that field breaks every test here.
        return org.robolectric.util.ReflectionHelpers.getField(input, "mEditText");
    }

    private boolean keyboardShown() {
        return shadowOf((InputMethodManager) mMain.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void fieldInTheMainLayoutReportsTypingKeysAndFocus() {
        TextInput input = create(TextInput.INPUT_TYPE_NORMAL, TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT);
        App.onEngineThread(() -> input.show("abc"));
        EditText field = field(input);
        assertSame(mMain.getMainLayout(), field.getParent());
        assertEquals("abc", field.getText().toString());
        assertEquals("Search", field.getHint().toString());
        // TYPE_CLASS_TEXT comes from the default keyboard and CAP_WORDS from the words
        // capitalisation mode; no-correction adds no auto-correct flag.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, field.getInputType());
        // IME_ACTION_GO matches RETURN_KEY_GO, and the field is also expected to opt out of
        // full-screen editing.
        assertEquals(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_FULLSCREEN, field.getImeOptions());
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) field.getLayoutParams();
        assertEquals(10, place.leftMargin);
        assertEquals(300, place.width);
        // The next assertion reads the params object fetched earlier, so position must change that
        // same object rather than set new layout params.
        App.onMainThread(() -> input.position(12, 20, 300, 40));
        assertEquals(12, place.leftMargin);
        // Creating, showing and positioning the field send nothing to the engine.
        assertTrue(Calls.all().isEmpty());

        field.append("d");
        // The formatter's "ABCD" replaces the typed text. The record below holds only one format
        // call, so writing the formatted text back must not format again.
        assertEquals("ABCD", field.getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Only the action that matches the configured return key (GO) reaches onEnterKeyNative;
        // DONE records nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(Arrays.asList("onFormatTextNative abcd", "onAfterTextChangedNative", "onEnterKeyNative"), Calls.all());

        Calls.clear();
        App.onEngineThread(() -> input.focus(false));
        assertTrue(field.isFocused());
        assertTrue(keyboardShown());
        // A back key release seen before the IME is expected to report onKeyboardBackNative.
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        App.onEngineThread(input::unfocus);
        assertFalse(keyboardShown());
        // Only the first three entries are checked; anything recorded after them is not asserted.
        assertEquals(Arrays.asList("onFocusChangeNative true", "onKeyboardBackNative", "onFocusChangeNative false"),
                Calls.all().subList(0, 3));

        App.onEngineThread(() -> input.setText("xyz"));
        // "xyz" starts with "x", so if the shadow formatter is asked it answers null and the set
        // text stays lower case.
        assertEquals("xyz", input.getText());
        App.onEngineThread(input::hide);
        assertNull(field.getParent());
    }

    @Test
    public void destroyHidesTheKeyboardAndRemovesTheField() {
        TextInput input = create(TextInput.INPUT_TYPE_NORMAL, TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT);
        App.onEngineThread(() -> input.show(""));
        EditText field = field(input);
        App.onEngineThread(() -> input.focus(false));
        assertTrue(keyboardShown());
        App.onEngineThread(input::destroy);
        assertFalse(keyboardShown());
        assertNull(field.getParent());
    }

    @Test
    public void nullFormatAnswerKeepsTheText() {
        TextInput input = create(TextInput.INPUT_TYPE_NORMAL, TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT);
        App.onEngineThread(() -> input.show(""));
        field(input).append("xy");
        // A null answer keeps the text as typed, and the change is still reported once.
        assertEquals("xy", input.getText());
        assertEquals(Arrays.asList("onFormatTextNative xy", "onAfterTextChangedNative"), Calls.all());
    }

    @Test
    public void passwordInputDependsOnTheKeyboard() {
        TextInput password = create(TextInput.INPUT_TYPE_PASSWORD, TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT);
        // With the default keyboard, password mode adds the text-password variation to the same
        // class and capitalisation flags.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                field(password).getInputType());
        TextInput pin = create(TextInput.INPUT_TYPE_PASSWORD, TextInputKeyboardDesc.KEYBOARD_TYPE_NUMERIC);
        // A numeric keyboard switches to the number class with its own password variation and
        // drops the CAP_WORDS flag the field was created with.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, field(pin).getInputType());
        App.onEngineThread(() -> pin.setInputType(TextInput.INPUT_TYPE_NORMAL));
        // Switching back to normal input removes the number-password variation and keeps the
        // number class.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(pin).getInputType());
        // an e-mail field is never a password field
        TextInput mail = create(TextInput.INPUT_TYPE_PASSWORD, TextInputKeyboardDesc.KEYBOARD_TYPE_EMAIL);
        int email = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        assertEquals(email, field(mail).getInputType());
        App.onEngineThread(() -> mail.setInputType(TextInput.INPUT_TYPE_PASSWORD));
        // The e-mail variation stays both when the field is created in password mode and when
        // password mode is set later.
        assertEquals(email, field(mail).getInputType());
    }
}
