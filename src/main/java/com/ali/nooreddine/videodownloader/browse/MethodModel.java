package com.ali.nooreddine.videodownloader.browse;

/**
 * One site of the browse list: its icon, title and address. When openApp is true, url is the
 * package name of an app to launch instead.
 */
public class MethodModel {
    private int icon;
    private String title;
    private String url;
    private boolean openApp;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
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

    public boolean isOpenApp() {
        return openApp;
    }
}
