package com.ralvibex.videoeditorwithmusic.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.adapter.VideoListAdapter;
import com.ralvibex.videoeditorwithmusic.utils.MediaFiles;

import java.io.File;

public class MyVideoListActivity extends Fragment {
    View rootView;
    TextView emptyText;
    ImageView emptyImage;
    public static boolean itemClicked;
    private ListView listView;
    VideoListAdapter videoAdapter;

    public void setupList() {
        listView = (ListView) rootView.findViewById(R.id.lstfavouriteVideo);
        emptyImage = (ImageView) rootView.findViewById(R.id.novideoimg);
        emptyText = (TextView) rootView.findViewById(R.id.novideotext);


        // getVideoFiles rescans the directory on each call. The tap and delete handlers look
        // position up in their own new scan, so they depend on the scan keeping the order the list
        // displays.
        if (MediaFiles.getVideoFiles(MediaFiles.mediaDirectory).size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            // INVISIBLE hides the list while keeping its space in the layout; the empty-state
            // views in the other branch use GONE and take no space.
            listView.setVisibility(View.INVISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            videoAdapter = new VideoListAdapter(getActivity(), MediaFiles.getVideoFiles(MediaFiles.mediaDirectory));
            listView.setAdapter(videoAdapter);
        }
        System.out.println("DD--" + MediaFiles.getVideoFiles(MediaFiles.mediaDirectory));
        System.out.println("DD--" + MediaFiles.getVideoFiles(MediaFiles.mediaDirectory)
                .size());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String selectedPath = MediaFiles.getVideoFiles(MediaFiles.mediaDirectory).get(position);

                itemClicked = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedPath));
                intent.setDataAndType(Uri.fromFile(new File(selectedPath)), "video/*");
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("DDD-");
                final android.support.v7.app.AlertDialog.Builder
                        builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure to delete ?.");
                // Add the buttons


                builder.setCancelable(true);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Resolves the long-pressed position against a scan taken when Yes is
                        // tapped, then deletes that file only if it still exists.
                        String selectedPath = MediaFiles.getVideoFiles(MediaFiles.mediaDirectory).get(position);
                        File file = new File(selectedPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        listView = (ListView) rootView.findViewById(R.id.lstfavouriteVideo);
                        // Rebuilding the adapter from a fresh scan drops the deleted video from
                        // the list.
                        videoAdapter = new VideoListAdapter(getActivity(), MediaFiles.getVideoFiles(MediaFiles.mediaDirectory));
                        listView.setAdapter(videoAdapter);

                    }
                });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Dismisses the dialog without deleting anything.
                                dialog.cancel();
                            }
                        });

                builder.create().show();

                return true;
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_my_video_list, container, false);
        setupList();
        // Runs after setupList, so every new view starts with the flag false.
        itemClicked = false;
        return rootView;

    }
}
