/*
 * Plays a video handed over by the launching screen and, when the menu's done item is tapped,
 * exports frames from it as numbered JPEG images in the app's image-series folder. A play/pause
 * button drives playback, and a seek bar is kept in step by a handler loop that runs every 100 ms.
 * The video path arrives as the "key" string extra and is read once in initViews, so onCreate must
 * set the layout before calling it. ImageSeriesExportTask does the export in three steps: it shows
 * a blocking progress dialog on the UI thread, extracts frames on a worker thread, then opens
 * DrawerActivity with the shared first-tab flag set and finishes this screen.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.Activities.ToolbarBackActivity;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;

import java.util.Date;

@SuppressWarnings("deprecation")
public class ImageSeriesActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private SeekBar seekBar;
    private TextView durationText;
    private ImageView playButton;
    private Button muteButton;
    private EditText secondsInput;
    /**
     * inputPath is the source video taken from the intent. seconds holds the raw text of the
     * seconds field, copied on the UI thread just before the export starts, so the worker thread
     * never touches the EditText.
     */
    private String inputPath, seconds;
    /**
     * Created along with the activity object on the main thread, so anything posted to it runs on
     * the UI thread and may update views.
     */
    private final Handler handler = new Handler();
    /**
     * Copies the playback position to the bar and the time label, then posts itself again 100 ms
     * later until it is removed. The bar's max is reset each tick to the duration in milliseconds,
     * so progress and seekTo use the same unit: 30000 ms into a 60000 ms clip puts the thumb
     * halfway.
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
     * Starts the video and the bar updates together, so the thumb moves from the first frame.
     */
    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdates();
    }

    private void scheduleProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Adds a Google smart banner to the ad container only when a network is up. Offline, the
     * container is set to GONE so it takes no space.
     */
    void loadBannerAd() {
        if (isNetworkAvailable()){
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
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
     * The layout must already be set, because each lookup returns null before setContentView. This
     * activity is registered as the listener for the bar and both buttons, and the player is then
     * pointed at the path from the intent.
     */
    public void initViews(){
        videoView = (VideoView)findViewById(R.id.vvVideoView);
        playButton = (ImageView)findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);
        secondsInput = (EditText)findViewById(R.id.edtSecond);

        seekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        readInputPath();

        Uri uri = Uri.parse(inputPath);
        videoView.setVideoURI(uri);
    }

    /**
     * Acts on the player's current state: a playing video is paused and shows the play icon, while
     * a stopped one shows the pause icon and starts playback with bar updates.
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
     * The launching Intent must carry extras, because getExtras returns null without them and this
     * line throws. A missing "key" leaves inputPath null, and Uri.parse then fails in initViews.
     */
    public void readInputPath() {
        Bundle extras = getIntent().getExtras();

        inputPath = extras.getString("key");

    }

    /**
     * Returns true when an active network exists and is connected or still connecting.
     * getActiveNetworkInfo returns null when there is no network, and that counts as offline.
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
        setContentView(R.layout.activity_image_series);

        initViews();

        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        // Removes the self-reposting updater so it stops running against the views of a destroyed
        // screen.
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
     * The done item starts an export only when the seconds field has text; an empty field shows a
     * toast and nothing runs. The item is reported as handled in both cases, and other items go to
     * the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {

            case R.id.done:
                seconds = secondsInput.getText().toString();

                if (secondsInput.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();
                } else {
                    new ImageSeriesExportTask().execute();
                }

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Only the play button is acted on here. Any other view routed to this listener falls through
     * the switch and does nothing.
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
     * Stops updates while the user drags, so the timer cannot pull the thumb back to the playing
     * position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Removing the updater again before rescheduling keeps a single update chain posted. The bar
     * value is in milliseconds, which is the unit seekTo expects.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdates();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread, so the dialog is always shown before extraction starts and closed only after it
     * returns.
     */
    private class ImageSeriesExportTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        private String outputPath;
        protected Void doInBackground(Void... params) {
            // HH is the 24-hour clock, so the stamp does not repeat twelve hours apart on the
            // same day.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // In ffmpeg image-sequence names, %d is replaced by a frame counter, so one export
            // writes a series of files that share one time stamp and differ by number.
            outputPath = AppSettings.baseDirectory+AppSettings.appFolder+"/"+
                    AppSettings.imageSeriesFolder+"/ImageSeries_%d"+ timeStamp + ".jpg";
            // Blocks this worker thread until extraction returns, and the non-cancelable dialog
            // stays up for that whole time.
            FfmpegRunner.extractFrames(inputPath, seconds, outputPath);
            System.out.println("input = "+inputPath);
            System.out.println("output = "+outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ImageSeriesActivity.this);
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
         * Sets the shared AppSettings.selectFirstTab flag before opening the drawer screen.
         * finish() then removes this editor from the back stack, so pressing Back does not return
         * to it.
         */
        protected void onExportFinished(Void result) {
            progressDialog.dismiss();
            Intent intent = new Intent(ImageSeriesActivity.this,DrawerActivity.class);
            AppSettings.selectFirstTab = true;
            startActivity(intent);
            finish();
        }
    }
}
