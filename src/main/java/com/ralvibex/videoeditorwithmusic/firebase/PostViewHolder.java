/*
 * Looks up a tile's image and title views once per inflated item, so binding only has to set
 * values.
 */
package com.ralvibex.videoeditorwithmusic.firebase;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvibex.videoeditorwithmusic.R;

/**
 * Holds one launch screen tile (R.layout.item_post): the entry's image and its name.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    private TextView titleView;

    public PostViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imgApp);
        titleView = (TextView) itemView.findViewById(R.id.txtAppTitle);
    }

    /**
     * Sets only the name. The image is not set here, and imageView is public so that the caller
     * can reach it.
     */
    public void bindToPost(AppList app) {
        titleView.setText(app.AppName);
    }
}
