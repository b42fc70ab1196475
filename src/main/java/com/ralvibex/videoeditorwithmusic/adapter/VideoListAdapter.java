/*
 * Lists file paths in the platform's one-line row and shows only each path's file name. The full
 * path stays the item, so getItem still returns it.
 */
package com.ralvibex.videoeditorwithmusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * A row per file path of the app folder, showing the file's name.
 */
public class VideoListAdapter extends ArrayAdapter<String> {

    public VideoListAdapter(Context context, List<String> paths) {
        super(context, android.R.layout.simple_list_item_1, paths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call inflates or reuses the simple_list_item_1 TextView and fills it with the
        // path; setText then replaces that text with the name, so "/sdcard/A/clip.mp4" shows as
        // "clip.mp4".
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(new File(getItem(position)).getName());
        return row;
    }
}
