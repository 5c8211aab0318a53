package com.belnevel.symphony;

import android.widget.EditText;

/**
 * Callbacks for keyboard keys pressed while an EditText has focus.
 */
interface OnKeyboardListener {
    /**
     * Keyboard back button listener
     *
     * @param editText the {@link EditText} which is involved
     */
    void onKeyboardBack(final EditText editText);
    /**
     * Keyboard DPAD center button listener
     *
     * @param editText the {@link EditText} which is involved
     */
    void onKeyboardDPADCenter(final EditText editText);
}
