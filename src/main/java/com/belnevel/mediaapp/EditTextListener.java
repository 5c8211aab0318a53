/*
 * Callback invoked after an EditText's text changes, with the field and its content.
 */
package com.belnevel.mediaapp;

import android.text.Editable;
import android.widget.EditText;

interface EditTextListener {
    void onAfterTextChanged(EditText editText, Editable s);
}
