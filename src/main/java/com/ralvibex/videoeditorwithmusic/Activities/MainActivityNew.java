/*
 * Launch screen. On creation it copies the bundled ffmpeg asset to a fixed app-data path if the
 * file is absent, then runs chmod on that path. It switches between a native ad layout and a
 * banner layout depending on connectivity. It also fills a three-column grid with up to 100
 * entries read from the AppList node of the Firebase Realtime Database. Tapping a grid item opens
 * its PlaystoreURL through an ACTION_VIEW intent, and the start button opens DrawerActivity. Back
 * must be pressed twice within five seconds to leave. The Firebase adapter keeps a live listener
 * that onDestroy releases through cleanup.
 */
package com.ralvibex.videoeditorwithmusic.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.ffmpeg.StreamToFileWriter;
import com.ralvibex.videoeditorwithmusic.firebase.AppList;
import com.ralvibex.videoeditorwithmusic.firebase.PostViewHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainActivityNew extends Activity implements View.OnClickListener {
    /**
     * Only index 0 is read, and that name is used both for the asset to open and for the output
     * file.
     */
    String[] assetNames = {"ffmpeg"};
    private ImageView startButton;
    LinearLayout bannerLayout;
    private String logTag = "Main Activity";
    boolean exitPressed = false;
    private FirebaseRecyclerAdapter<AppList, PostViewHolder> appAdapter;
    private DatabaseReference databaseReference;
    private RecyclerView recyclerView;
    private LinearLayout adLayout;
    private GridLayoutManager layoutManager;

    private void initViews() {
        bannerLayout = (LinearLayout) findViewById(R.id.banner);
        startButton = (ImageView) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
    }

    /**
     * Shows the native express ad container and requests an ad when online, and hides it
     * otherwise. onCreate has already set the same visibility just before this call, so the two
     * must agree.
     */
    private void setupAdView() {
        LinearLayout layout_nativeAd = (LinearLayout) findViewById(R.id.loutGoogleNativev);
        if (this.isOnline()) {
            layout_nativeAd.setVisibility(View.VISIBLE);
            final NativeExpressAdView adViewv = (NativeExpressAdView) findViewById(R.id.adViewv);
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewv.loadAd(adRequest);
        } else {
            layout_nativeAd.setVisibility(View.GONE);
        }
    }

    public Query getAppListQuery(DatabaseReference databaseReference) {

        // limitToFirst caps the query at the first 100 children in the node's default key order;
        // any further entries are never shown.
        return databaseReference.child("AppList").limitToFirst(100);
    }

    public void installFfmpeg() {

        // The copy runs only when the file is missing, so an existing file is never overwritten,
        // even if the asset changes. The chmod step below runs in both cases.
        File ffmpegFile = new File("/data/data/com.ralvibex.videoeditor/ffmpeg");
        if (!ffmpegFile.exists()) {

            Log.e("in ifalready lb", "");
            try {

                InputStream ffmpegInputStream = getAssets().open(assetNames[0]);
                StreamToFileWriter streamToFileWriter = new StreamToFileWriter(ffmpegInputStream, "/data/data/com.ralvibex.videoeditor/" + assetNames[0]);
                streamToFileWriter.writeToFile();
            } catch (IOException e1) {
                // An IOException while opening or writing the asset is only printed, and the
                // method carries on to chmod.
                e1.printStackTrace();


            }
        }
        try {
            // Runs the system chmod with mode 755, giving the owner read, write and execute and
            // everyone else read and execute, so the copied file can be run as a program.
            String chmod = "/system/bin/chmod";
            String filetochmod = ffmpegFile.getAbsolutePath();
            String permissions = "755";
            String[] args = {chmod, permissions, filetochmod};
            ProcessBuilder builder = new ProcessBuilder(args);
            Process process = builder.start();

            try {

                // waitFor blocks the calling thread, here the main thread during onCreate, until
                // chmod exits; the exit code is not read.
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same connectivity test as in DrawerActivity but without a try block, so an exception from
     * the lookup reaches the caller.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting())
            return true;
        else
            return false;

    }

    @Override
    public void onBackPressed() {
        // The first press sets exitPressed and shows a toast; a second press while the flag is
        // still set lets the default handling finish the activity.
        if (exitPressed) {
            super.onBackPressed();
        } else {

            this.exitPressed = true;
            Toast.makeText(this, "Please click again to exit...",
                    Toast.LENGTH_SHORT).show();
            /**
             * delay 5 seconds to reset the exit check parameters
             */
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startActivity(new Intent(MainActivityNew.this, DrawerActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainnew);
        initViews();
        installFfmpeg();
        // Online shows the native ad layout and hides the banner; offline does the reverse.
        if (this.isOnline()) {
            adLayout = (LinearLayout) findViewById(R.id.loutGoogleNativev);
            adLayout.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);
        } else {
            adLayout = (LinearLayout) findViewById(R.id.loutGoogleNativev);
            adLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);

        }
        setupAdView();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        recyclerView = (RecyclerView) findViewById(R.id.app_list);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes do not force it to remeasure.
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(MainActivityNew.this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter maps each child returned by the query into an AppList, binds it into an
        // item_post row held by PostViewHolder, and refreshes the grid as the database changes.
        appAdapter = new FirebaseRecyclerAdapter<AppList, PostViewHolder>(AppList.class, R.layout.item_post,
                PostViewHolder.class, getAppListQuery(databaseReference)) {


            @Override
            protected void populateViewHolder(PostViewHolder viewHolder, AppList app, final int position) {

                populatePost(viewHolder, app, position);


            }

            protected void populatePost(PostViewHolder viewHolder, final AppList app, int position) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The URL is read at click time from the AppList captured for this row, so
                        // each row opens its own entry.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.PlaystoreURL));
                        startActivity(browserIntent);
                    }
                });
                // Picasso downloads ImageURL asynchronously into the row's image view.
                Picasso.with(MainActivityNew.this).load(app.ImageURL).into(viewHolder.imageView);
                viewHolder.bindToPost(app);


            }
        };
        recyclerView.setAdapter(appAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appAdapter != null) {
            // cleanup detaches the adapter's database listener; the null check covers a destroy
            // that happens before onCreate has built the adapter.
            appAdapter.cleanup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
