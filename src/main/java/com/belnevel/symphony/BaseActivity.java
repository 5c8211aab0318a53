/*
 * Activity base whose custom-keyboard hooks do nothing, and which reports that it has no custom
 * keyboard.
 */
package com.belnevel.symphony;

import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	public void showCustomKeyboard(TextInput view, InputConnection ic) {

	}

	public void hideCustomKeyboard() {

	}

	/**
	 * Always false, so callers that check this take their non-custom-keyboard path.
	 */
	public boolean hasCustomKeyboard() {
		return false;
	}
}
