/*
 * Plays a video handed over by the launching intent, with a seek bar and time readout, and exports
 * it to a .gif file when Done is tapped. onCreate binds the views and loads the video. A
 * self-reposting runnable on the shared handler then syncs the seek bar and label every 100 ms,
 * and the seek-bar callbacks cancel and restart it around drags. GifTask blocks the screen with a
 * dialog, calls FfmpegRunner on a worker thread, then opens DrawerActivity and closes this screen.
 */
package com.ralvibex.videoeditorwithmusic.UiActivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.Activities.ToolbarBackActivity;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import java.util.Date;

public class GifActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private String videoPath;
    private Button muteButton;
    /**
     * Main-thread handler shared by play, the seek-bar callbacks and onDestroy, so each can cancel
     * the same pending update.
     */
    private final Handler handler = new Handler();


    /**
     * Position and duration are both in milliseconds, so they feed the seek bar directly. The max
     * is refreshed on every tick because the duration is only valid once the video is prepared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Reposting here keeps the loop running until a removeCallbacks call stops it.
            handler.postDelayed(this, 100);
            durationText.setText(""+AppSettings.formatTime(videoView.getCurrentPosition()));

        }
    };

    private void play() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Shows a SMART_BANNER in the adView container when connected; with no network the container
     * is set to GONE.
     */
    void setupAds() {
        if (isNetworkAvailable()) {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);

            mAdView.setAdUnitId(getResources().getString(R.string.banner_google));
            RelativeLayout layout;
            layout = (RelativeLayout) findViewById(R.id.adView);
            layout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        } else {
            ((RelativeLayout) findViewById(R.id.adView)).setVisibility(View.GONE);
        }

    }

    public void findViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);

        seekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Fills videoPath, which the next line parses, so this order matters.
        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
    }

    /**
     * If playing, pauses and shows the play icon; otherwise shows the pause icon and starts
     * playback along with progress updates.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.ic_movie_play);
        } else {
            playButton.setBackgroundResource(R.drawable.ic_movie_pause);
            play();
        }
    }

    public void readVideoPath() {
        Bundle bundle = getIntent().getExtras();

        // Throws if the intent carries no extras; callers must put the source path under "key".
        videoPath = bundle.getString("key");

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True when an active network exists and is connected or still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up its views.
        setContentView(R.layout.activity_gif);
        findViews();
        setupAds();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued progress update so it cannot run against a destroyed activity.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.donemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.done:
                // Each tap starts a new GifTask.
                new GifTask().execute();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }


    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Suspends progress updates while the thumb is dragged, so the updater does not fight the
        // user.
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks the video to the released thumb position, then resumes updates.
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdate();
    }



    /**
     * Works in three phases: the dialog on the UI thread, the export on a worker thread, then
     * dismissal and navigation back on the UI thread.
     */
    private class GifTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        private String outputPath;


        @Override
        protected Void doInBackground(Void... params) {
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The name is "Gif" followed directly by the timestamp with no separator, as in
            // GifHH_mm_ss_dd_MM_yyyy.gif, under the app folder of the base directory.
            outputPath = AppSettings.baseDirectory +  AppSettings.appFolder + "/Gif" + timeStamp + ".gif";
            // Only the source and destination paths are passed; no filter is built in this task.
            FfmpegRunner.exportRgbFrames(videoPath, outputPath);
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissed before finish, so the dialog is not left attached to a finished activity.
            progressDialog.dismiss();
            Intent intent = new Intent(GifActivity.this, DrawerActivity.class);
            // Set before the drawer screen is launched, so the flag is in place when it starts.
            AppSettings.selectFirstTab = true;
            startActivity(intent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate because no progress is published; not cancelable, so Back cannot close
            // it mid-export.
            progressDialog = new ProgressDialog(GifActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

}
