/*
 * Holds one playable item's video and thumbnail URLs, title, subtitle and start position; the
 * package-private constructor sets all five public fields.
 */
package com.belnevel.mediaapp;

class VideoDescription {
    public String videoUrl;
    public String title;
    public String subtitle;
    public String thumbnailUrl;
    public long startVideoPosition;

    VideoDescription(String videoUrl, String title, String subtitle, String thumbnailUrl, long startVideoPosition) {
        this.videoUrl = videoUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnailUrl = thumbnailUrl;
        this.startVideoPosition = startVideoPosition;

    }
}
