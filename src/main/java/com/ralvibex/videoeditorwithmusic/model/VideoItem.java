package com.ralvibex.videoeditorwithmusic.model;

/**
 * One video of the media store, as the video picker lists it. Duration (milliseconds) and size
 * (bytes) are kept as the strings the store returns.
 */
public class VideoItem {
    private String path;
    private String title;
    private String duration;
    private String size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
