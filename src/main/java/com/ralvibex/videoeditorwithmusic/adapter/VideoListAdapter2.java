/*
 * Fills the platform's two-line row from VideoItem objects, with the title on the first line and
 * the formatted duration on the second.
 */
package com.ralvibex.videoeditorwithmusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvibex.videoeditorwithmusic.model.VideoItem;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import java.util.ArrayList;

/**
 * A row per media store video: its title, and below it its duration.
 */
public class VideoListAdapter2 extends ArrayAdapter<VideoItem> {

    public VideoListAdapter2(Context context, ArrayList<VideoItem> videoItems) {
        // text1 is where ArrayAdapter writes each item's toString(), and getView overwrites it
        // with the title.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, videoItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        VideoItem videoItem = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(videoItem.getTitle());
        String duration = videoItem.getDuration();
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                duration == null ? "" : AppSettings.formatTime(Integer.parseInt(duration)));
        return row;
    }
}
