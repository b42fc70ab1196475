package com.ralvibex.videoeditorwithmusic.firebase;

/**
 * One entry of the "AppList" database child, shown as a tile on the launch screen. The field
 * names are the keys of the database entry.
 */
public class AppList {
    public String AppName;
    public String ImageURL;
    public String PlaystoreURL;

    public AppList() {
    }
}
