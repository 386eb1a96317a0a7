/*
 * One progressive video stream entry: its URL, id, quality label, height, width, MIME type and
 * frame rate, all read-only. Height and width are held as strings; only the frame rate is numeric.
 */
package com.ali.nooreddine.videodownloader.api.response;

public class Progressive {

    public String getUrl() {
        return url;
    }

    private String url;

    public String getId() {
        return id;
    }

    private String id;

    public String getQuality() {
        return quality;
    }

    private String quality;

    public String getHeight() {
        return height;
    }

    private String height;

    public String getWidth() {
        return width;
    }

    private  String width;

    public String getMime() {
        return mime;
    }

    private String mime;

    public int getFps() {
        return fps;
    }

    private int fps;


}
