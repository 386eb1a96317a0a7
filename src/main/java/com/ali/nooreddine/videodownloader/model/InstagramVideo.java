package com.ali.nooreddine.videodownloader.model;

/**
 * The video of an Instagram post, as read from the page's shared data.
 */
public class InstagramVideo {
    private String title;
    private String videoUrl;
    private int width;
    private int height;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
