/*
 * Holds what is read of a TikTok video: its title, its list of URLs, duration, width, height and
 * ratio; only the title and the URLs can be read back.
 */
package com.ali.nooreddine.videodownloader.model;

import java.util.List;

/**
 * The video of a TikTok share page. It may come with several URLs of the same video.
 */
public class TikTokVideo {
    private String title;
    private List<String> videoUrls;
    private int duration;
    private int width;
    private int height;
    private int ratio;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the list held in videoUrls itself, and null until setVideoUrls is called.
     */
    public List<String> getVideoUrl() {
        return videoUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }
}
