/*
 * Plain holder for a downloaded media file: its display name, path, File, date, duration and
 * whether it is audio. Each value is set and read through its own accessor with no checks.
 */
package com.ali.nooreddine.videodownloader.videos;

import java.io.File;

/**
 * One downloaded file of the "Video Downloader" folder.
 */
public class MediaModel {
    private String name;
    private String path;
    /**
     * Set apart from path; nothing here keeps the two in step.
     */
    private File file;
    private long dateTaken;
    private long duration;
    /**
     * Reads false until setAudio(true) is called, just as duration and dateTaken read zero until
     * they are set.
     */
    private boolean audio;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }
}
