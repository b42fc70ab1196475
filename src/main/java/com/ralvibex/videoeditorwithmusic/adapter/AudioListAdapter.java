package com.ralvibex.videoeditorwithmusic.adapter;

import android.content.Context;

import java.util.List;

/**
 * A row per audio file of the app folder; the rows are those of VideoListAdapter, the file's name.
 */
public class AudioListAdapter extends VideoListAdapter {

    public AudioListAdapter(Context context, List<String> paths) {
        super(context, paths);
    }
}
