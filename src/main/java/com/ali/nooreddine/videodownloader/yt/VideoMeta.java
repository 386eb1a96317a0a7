package com.ali.nooreddine.videodownloader.yt;

/**
 * What the watch page tells of the video besides its streams.
 */
public class VideoMeta {
    private final String title;

    VideoMeta(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
