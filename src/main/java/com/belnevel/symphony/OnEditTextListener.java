package com.belnevel.symphony;

import android.text.Editable;
import android.widget.EditText;

/**
 * Callback for text edits made in an EditText.
 */
interface OnEditTextListener {
    /**
     * Notification that the text has changed
     *
     * @param editText the {@link EditText} which is involved
     * @param text The {@link Editable} text which EditText holds
     */
    void onAfterTextChanged(final EditText editText, final Editable text);
}
