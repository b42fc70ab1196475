/*
 * Previews a video passed in as the "key" intent extra and, when the menu's done item is tapped,
 * writes a copy without its audio track as an MP4 in the app folder. A play/pause button controls
 * playback, and a 100 ms handler loop keeps a seek bar in step with the player; dragging the bar
 * pauses that loop and seeks on release. onCreate sets the layout, binds the views, then runs both
 * banner loaders into the same container. MuteVideoExportTask shows a blocking dialog, removes the
 * audio and registers the new file with the media scanner off the UI thread, then opens
 * DrawerActivity with the first-tab flag set and closes this screen.
 */
package com.ralvibex.videoeditorwithmusic.UiActivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.Activities.ToolbarBackActivity;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;

import java.util.Date;

@SuppressWarnings("deprecation")
public class MuteVideoActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private SeekBar seekBar;
    private TextView durationText;
    private ImageView playButton;
    private Button muteButton;
    private String inputPath;
    /**
     * Created with the activity on the main thread, so its posted runnables run on the UI thread
     * and can update views.
     */
    private final Handler handler = new Handler();
    /**
     * Mirrors the playback position on the bar and the time label every 100 ms by posting itself
     * again. The max is set to the duration in milliseconds, so a position of 15000 in a 60000 ms
     * clip shows the thumb a quarter of the way along.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText("" + AppSettings.formatTime(videoView.getCurrentPosition()));
        }
    };
    /**
     * Online, makes the ad container visible and adds a Facebook 320x50 banner using the id from
     * resources. Offline, it hides the container instead.
     */
    private void loadFacebookBanner(){
        RelativeLayout adLayout = (RelativeLayout)findViewById(R.id.adView);
        if (isNetworkAvailable()){
            adLayout.setVisibility(View.VISIBLE);
            AdView fbAdView = new AdView(this, getResources().getString(R.string.banner_fb), AdSize.BANNER_320_50);
            adLayout.addView(fbAdView);
            fbAdView.loadAd();
        }
        else{
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts playback and the position updates together, so the bar tracks from the start.
     */
    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdates();
    }

    private void scheduleProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Adds a Google smart banner to the same R.id.adView container the Facebook banner uses. When
     * online, both banners are added to that container one after the other.
     */
    void loadBannerAd() {
        if (isNetworkAvailable()){
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            adView.setAdUnitId(getResources().getString(R.string.banner_google));
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adView);
            adLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else{
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adView);
            adLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Needs setContentView to have run first, or every lookup returns null. The bar and both
     * buttons report to this activity, and the player is loaded from the intent path.
     */
    public void initViews(){
        videoView = (VideoView)findViewById(R.id.vvVideoView);
        playButton = (ImageView)findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);

        seekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        readInputPath();

        Uri uri = Uri.parse(inputPath);
        videoView.setVideoURI(uri);
    }

    /**
     * Picks its action from isPlaying: a playing video is paused and shows the play icon,
     * otherwise the pause icon is shown and playback starts with bar updates.
     */
    public void togglePlayback(){
        if (videoView.isPlaying()){
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.ic_movie_play);
        }
        else {
            playButton.setBackgroundResource(R.drawable.ic_movie_pause);
            startPlayback();
        }
    }

    /**
     * getExtras returns null when the launching Intent carries no extras, which makes this line
     * throw. A null "key" makes Uri.parse in initViews fail.
     */
    public void readInputPath() {
        Bundle extras = getIntent().getExtras();

        inputPath = extras.getString("key");

    }

    /**
     * An active network that is connected or still connecting counts as online. A null
     * NetworkInfo, which means no network, counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_video);

        initViews();

        // Both ad loaders run in this order on the same container, and each checks connectivity on
        // its own.
        loadFacebookBanner();

        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        // Removes the updater so it stops touching this screen's views once it is destroyed.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    //--------------------create menu item----------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.donemenu, menu);
        return true;
    }

    /**
     * The done item always starts the export here, because muting needs no user input, and it is
     * reported as handled. Every other item goes to the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {

            case R.id.done:

                new MuteVideoExportTask().execute();

                result = true;

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Only the play button has a case, so clicks from other registered views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    /**
     * Stops the timer during a drag, so it cannot move the thumb away from the user's finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * The second removal ensures only one update chain runs after rescheduling. The bar's
     * millisecond value feeds seekTo directly.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdates();
    }

    /**
     * onPreExecute shows a non-cancelable dialog on the UI thread. doInBackground runs off that
     * thread, and onPostExecute returns to it to close the dialog and leave the screen.
     */
    private class MuteVideoExportTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        private String outputPath;
        protected Void doInBackground(Void... params) {
            // 24-hour HH means two exports twelve hours apart on one day get different names.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath=AppSettings.baseDirectory+AppSettings.appFolder+"/Mute_"+ timeStamp + ".mp4";
            // Runs the audio removal on this worker thread and returns only when it is done, so
            // the scan below sees the finished file.
            FfmpegRunner.removeAudio(inputPath, outputPath);
            // Asks the media scanner to index the new MP4 so gallery and media apps can find it.
            // The null callback means no completion notice is received.
            MediaScannerConnection.scanFile(MuteVideoActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            System.out.println("input = "+inputPath);
            System.out.println("output = "+outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MuteVideoActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            onExportFinished(result);
        }

        /**
         * Sets the shared first-tab flag, opens the drawer screen, then finishes so Back does not
         * return to this editor.
         */
        protected void onExportFinished(Void result) {
            progressDialog.dismiss();
            Intent intent = new Intent(MuteVideoActivity.this,DrawerActivity.class);
            AppSettings.selectFirstTab = true;
            startActivity(intent);
            finish();
        }
    }
}
