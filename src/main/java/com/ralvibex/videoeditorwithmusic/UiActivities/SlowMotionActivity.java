/*
 * Plays the video whose path the launching intent carries and, when Done is tapped, writes a
 * slowed-down copy of it into the app folder. A Handler reposts progressUpdater every 100 ms once
 * playback starts, moving the seek bar and time label; dragging the seek bar stops it, seeks, then
 * restarts it, and onDestroy removes it. The radio group only records speed, which the export
 * reads as FILTERS[speed - 1]. SlowMotionTask shows a dialog, runs ffmpeg off the main thread,
 * passes the result to the media scanner, then opens DrawerActivity and finishes this screen.
 */
package com.ralvibex.videoeditorwithmusic.UiActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.Activities.ToolbarBackActivity;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import java.util.Date;

/**
 * Screen that previews the chosen video and re-encodes it at a lower speed. The speed level
 * picked in the radio group decides the setpts factor used on export.
 */
public class SlowMotionActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The filter of each level 1 to 5. A larger PTS factor gives slower playback: 2.0 doubles
     * every timestamp, so a 10 s clip lasts about 20 s; level 5 (6.0) makes it about 60 s.
     */
    private static final String[] FILTERS = {"setpts=2.0*PTS", "setpts=3.0*PTS", "setpts=4.0*PTS",
            "setpts=5.0*PTS", "setpts=6.0*PTS"};

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private String videoPath;
    /**
     * Made on the main thread, so the updater's posts run there and may touch the views.
     */
    private final Handler handler = new Handler();
    /**
     * Starts at 1, matching the radio button checked in the layout.
     */
    int speed = 1;

    /**
     * Reposts itself every 100 ms once started. The seek bar max is the duration in ms.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Reposts before updating the label, so the loop keeps going until removeCallbacks
            // stops it.
            handler.postDelayed(this, 100);
            durationText.setText(AppSettings.formatTime(videoView.getCurrentPosition()));
        }
    };

    private void play() {
        videoView.start();
        // Starts the 100 ms progress loop together with playback.
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    public void findViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);

        // The listener only records the level; nothing is encoded until Done is tapped.
        RadioGroup speedGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to a level from 1 to 5.
                if (checkedId == R.id.rb1x) {
                    // The level is 1-based and export reads FILTERS[speed - 1]: level 1 picks
                    // setpts=2.0*PTS, level 3 picks index 2, setpts=4.0*PTS, so a 10 s clip then
                    // lasts about 40 s.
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

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        // videoPath must be filled here, since setVideoURI uses it on the next line.
        readVideoPath();
        videoView.setVideoURI(Uri.parse(videoPath));
    }

    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            // The icon shows what the next tap does: play while paused, pause while playing.
            playButton.setBackgroundResource(R.drawable.ic_movie_play);
        } else {
            playButton.setBackgroundResource(R.drawable.ic_movie_pause);
            play();
        }
    }

    /**
     * Reads the video path that the launching intent carries as a string extra under "key".
     */
    public void readVideoPath() {
        videoPath = getIntent().getExtras().getString("key");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnvideoPlay) {
            togglePlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up its views.
        setContentView(R.layout.activity_slow_motion);
        findViews();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending updater so it does not run against the views of a destroyed screen.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.donemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // The export runs in the background; the task itself ends this screen when it is done.
            new SlowMotionTask().execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the user drags, so it does not pull the thumb back.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed before rescheduling, so this post does not add to one already pending.
        handler.removeCallbacks(progressUpdater);
        // Progress is in milliseconds because the updater sets max to the duration, so it goes
        // straight to seekTo: a thumb at 5000 of 10000 seeks to 5 s.
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdate();
    }

    private class SlowMotionTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        private String outputPath;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SlowMotionActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog while ffmpeg writes the file.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The time down to the second goes into the name, giving Slow_HH_mm_ss_dd_MM_yyyy.mp4
            // in the app folder under external storage.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/Slow_" + timeStamp + ".mp4";
            // Blocks the background thread until ffmpeg exits.
            FfmpegRunner.encodeVideoOnly(videoPath, FILTERS[speed - 1], outputPath);
            // Scanned after encodeVideoOnly returns, when ffmpeg has exited; the output holds the
            // picture only, as that call drops the sound.
            MediaScannerConnection.scanFile(SlowMotionActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // Set before the drawer screen starts, so the flag is in place when it opens.
            AppSettings.selectFirstTab = true;
            startActivity(new Intent(SlowMotionActivity.this, DrawerActivity.class));
            // Removes this screen from the back stack, so going back from the drawer does not
            // return here.
            finish();
        }
    }
}
