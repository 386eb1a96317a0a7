/*
 * Holds one downloadable video variant: its stream URL, optional separate audio URL and extension,
 * size, fps, bitrate and naming fields. It also builds labels for a selection list.
 * getSelectionTitle picks the label source in order: the dialog title for isYt entries, then a
 * resolution estimated from bitrate, then the quality text. getVideoQuality turns bitrate into an
 * HD or SD tag.
 */
package com.ali.nooreddine.videodownloader.model;

public class VideoQuality {
    private String title;
    private String url;
    private String quality;
    private String height;
    private String width;
    private String mime;
    private int fps;
    /**
     * Zero means the bitrate is unknown, which makes the label come from the quality text instead.
     */
    private long bitrate = 0;

    private String dialogTitle;

    private String fileName;

    private String audioUrl;
    private String audioExt;

    private boolean isYt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getMime() {
        if (mime.contains("/")) {
            this.mime = mime.substring(mime.indexOf("/"));
        }
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioExt() {
        return audioExt;
    }

    public void setAudioExt(String audioExt) {
        this.audioExt = audioExt;
    }

    public boolean isYt() {
        return isYt;
    }

    public void setYt(boolean yt) {
        isYt = yt;
    }

    /**
     * When isYt is false and bitrate is 0, quality must be non-null. For example "720" becomes
     * "720p", while "480p" and any value containing "q" are returned unchanged.
     */
    public CharSequence getSelectionTitle() {
        if (isYt) {
            return dialogTitle;
        } else if (bitrate > 0) {
            return getVideoResolution(bitrate);
        } else {
            if (quality.contains("q")) {
                return quality;
            } else if (!quality.contains("p")) {
                return quality + "p";
            } else {
                return quality;
            }
        }
    }

    // Maps a bitrate (bps) to an approximate resolution by its kbps range
    public String getVideoResolution(long b_rate) {
        String video_resolution;
        // Integer division truncates, so 1,500,999 bps counts as 1500 kbps.
        long video_kps = b_rate / 1000;
        // The sums are the upper bounds in kbps (800, 1200, 1500, 4000 and 8000). For example,
        // 1,000,000 bps is 1000 kbps, which maps to "640x360".
        if (video_kps <= 400 + 400) {
            video_resolution = "480x270";
        } else if (video_kps <= 800 + 400) {
            video_resolution = "640x360";
        } else if (video_kps <= 1200 + 300) {
            video_resolution = "960x540";
        } else if (video_kps <= 3000 + 1000) {
            video_resolution = "1280x720";
        } else if (video_kps <= 4000 + 4000) {
            video_resolution = "1920x1080";
        } else {
            // Above 8000 kbps no resolution is guessed; 9,500,000 bps returns "9500kps".
            video_resolution = video_kps + "kps";
        }
        return video_resolution;
    }

    public String getVideoQuality() {
        long video_kps = bitrate / 1000;
        String qualityTxt;
        // 1,500,000 bps or more is tagged HD; the default bitrate of 0 is tagged SD.
        if (video_kps >= 1500) {
            qualityTxt = "HD";
        } else {
            qualityTxt = "SD";
        }
        return qualityTxt;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }
}
