/*
 * A TextView whose dispatchKeyShortcutEvent always returns false, skipping TextView's own shortcut
 * handling.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

class KeyboardListenerView extends TextView {
    public KeyboardListenerView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        return false;
    }
}
