/*
 * Previews a video passed in by the launching intent and re-encodes it at a chosen speed-up.
 * onCreate binds the layout's views once. After that, a self-reposting runnable on the shared
 * handler keeps the seek bar and time label in step with the VideoView, and the seek-bar callbacks
 * cancel and restart it around user drags. A radio group writes the speed field. The Done menu
 * item starts a background task that maps that speed to an ffmpeg setpts filter, encodes to a
 * timestamped file, registers it with the media scanner and then returns to DrawerActivity.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class FastMotionActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private String videoPath;
    private Button muteButton;
    /**
     * Written by FastMotionTask on its worker thread just before encoding; it holds the setpts
     * expression chosen from speed.
     */
    String filter;
    /**
     * Created on the main thread, so the progress runnable runs there, and any UI callback can
     * cancel pending updates with removeCallbacks.
     */
    private final Handler handler = new Handler();
    private RadioGroup speedGroup;
    private RadioButton speed1Button;
    private RadioButton speed2Button;
    private RadioButton speed3Button;
    private RadioButton speed4Button;
    private RadioButton speed5Button;
    /**
     * Captured from the radio group when Done is tapped; the task itself reads speed, not this id.
     */
    private int selectedRadioId;
    /**
     * Stays 1 until the radio listener runs, and that listener only ever stores 1 to 5, so the
     * task's if chain always picks a filter.
     */
    int speed = 1;


    /**
     * Every 100 ms copies the playback position in milliseconds into the seek bar and label. The
     * max is reset on each tick because VideoView.getDuration only reports a real length once the
     * video is prepared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Reposting itself keeps the loop alive until removeCallbacks cancels it in a seek-bar
            // callback or in onDestroy.
            handler.postDelayed(this, 100);
            durationText.setText(""+ AppSettings.formatTime(videoView.getCurrentPosition()));

        }
    };

    /**
     * Starts playback, and the first seek-bar refresh follows 100 ms later.
     */
    private void play() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }



    void setupAds() {
        // With a network, adds a SMART_BANNER ad view into the adView container; without one,
        // hides the container with GONE so it takes no space.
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

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connectivity; a network that is still connecting also
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void findViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);

        speedGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        // Turns the checked button id into a speed level from 1 to 5; any other id leaves speed
        // unchanged.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1x) {

                    speed = 1;

                } else if (checkedId == R.id.rb2x) {
                    speed = 2;
                } else if (checkedId == R.id.rb3x) {
                    speed = 3;
                } else if (checkedId == R.id.rb4x) {
                    speed = 4;
                } else if (checkedId == R.id.rb5x) {
                    speed = 5;
                }
            }
        });
        speed1Button = (RadioButton) findViewById(R.id.rb1x);
        speed2Button = (RadioButton) findViewById(R.id.rb2x);
        speed3Button = (RadioButton) findViewById(R.id.rb3x);
        speed4Button = (RadioButton) findViewById(R.id.rb4x);
        speed5Button = (RadioButton) findViewById(R.id.rb5x);


        seekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Must run before the parse below, because it is what fills videoPath.
        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
    }

    /**
     * The icon shows the action of the next tap: the play icon while paused, the pause icon while
     * playing.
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

    /**
     * Requires the launching intent to carry extras with the source path as a string under "key";
     * with no extras, bundle is null and getString throws.
     */
    public void readVideoPath() {
        Bundle bundle = getIntent().getExtras();

        videoPath = bundle.getString("key");

    }

    @Override
    public void onClick(View v) {
        // Only the play button id triggers an action here.
        int id = v.getId();
        switch (id) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findViews, which looks up views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_motion);
        findViews();
        setupAds();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued progress update so the runnable does not touch views after the activity
        // is destroyed.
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
                // Records the checked button, then starts a new FastMotionTask on each tap.
                selectedRadioId = speedGroup.getCheckedRadioButtonId();
                new FastMotionTask().execute();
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
        // Stops the updater while the user drags, so it does not pull the thumb back to the
        // playing position.
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to where the thumb was released, then restarts the updater so the bar follows
        // playback again.
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdate();
    }



    /**
     * Runs the encode off the UI thread. onPreExecute shows a blocking dialog, doInBackground
     * builds the filter and encodes, and onPostExecute dismisses the dialog and navigates away.
     */
    private class FastMotionTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        private String outputPath;


        @Override
        protected Void doInBackground(Void... params) {
            // The timestamp to the second gives names of the form Fast_HH_mm_ss_dd_MM_yyyy.mp4
            // under the app folder of the base directory.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/Fast_" + timeStamp + ".mp4";
            // A smaller PTS factor gives faster playback
            if(speed==1){
                // Level n scales timestamps by about 1/(n+1). Level 1 at 0.50 turns a 60 s clip
                // into about 30 s, and level 5 at 0.16 turns it into about 9.6 s.
                filter="setpts=0.50*PTS";
            }
            else if(speed==2){
                filter="setpts=0.33*PTS";
            }
            else if(speed==3){
                filter="setpts=0.25*PTS";
            }
            else if(speed==4){
                filter="setpts=0.20*PTS";
            }
            else if(speed==5){
                filter="setpts=0.16*PTS";
            }
            // Hands the source path, chosen filter and new output path to FfmpegRunner. The scan
            // that follows registers the output as video/mp4 in the media store, with no
            // completion callback.
            FfmpegRunner.encodeVideoOnly(videoPath, filter, outputPath);
            MediaScannerConnection.scanFile(FastMotionActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread; the dialog is dismissed before finish() tears down the
            // activity it belongs to.
            progressDialog.dismiss();
            Intent intent = new Intent(FastMotionActivity.this, DrawerActivity.class);
            // Set before startActivity, so the flag is already in place when DrawerActivity
            // starts.
            AppSettings.selectFirstTab = true;
            startActivity(intent);
            // finish() takes this screen off the back stack, so Back from the drawer does not
            // return here.
            finish();
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate because the task publishes no progress; not cancelable, so Back cannot
            // close it while encoding runs.
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

}
