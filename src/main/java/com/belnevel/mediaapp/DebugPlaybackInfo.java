package com.belnevel.mediaapp;

import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.util.DebugTextViewHelper;

/**
 * The debug overlay: between start() and stop() the text view shows the player's state, formats
 * and decoder counters.
 */
@androidx.media3.common.util.UnstableApi
class DebugPlaybackInfo extends DebugTextViewHelper {
    /**
     * Only stores the player and view; the text view starts changing once start() is called.
     */
    DebugPlaybackInfo(ExoPlayer player, TextView textView) {
        super(player, textView);
    }
}
