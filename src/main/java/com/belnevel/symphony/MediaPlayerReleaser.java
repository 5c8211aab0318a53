/*
 * Holds a video player wrapper and its MediaPlayer; when run as a Runnable, it releases that
 * MediaPlayer.
 */
package com.belnevel.symphony;

import android.media.MediaPlayer;

class MediaPlayerReleaser implements Runnable {
    final VideoPlayerWithView video;
    final MediaPlayer mediaPlayer;

    MediaPlayerReleaser(VideoPlayerWithView v, MediaPlayer mp) {
        video = v;
        mediaPlayer = mp;
    }

    @Override public void run() {
        mediaPlayer.release();
    }	
}
