/*
 * Lets the user play the chosen video, move through it with a seek bar, and cut it between two
 * typed seconds with ffmpeg. onCreate inflates the layout, and findViews wires the views and loads
 * the path from the launching intent. Once playback starts, a runnable posted on the UI handler
 * every 100 ms moves the seek bar and the time label. Dragging the bar stops those updates, and
 * releasing it seeks. The done item copies both fields into start and end, then TrimTask runs the
 * cut in the background, saves into the app folder and returns to the drawer screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.Activities.ToolbarBackActivity;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import java.util.Date;

/**
 * Screen that previews the chosen video and cuts out the part between the start and end second
 * typed into the two fields.
 */
public class TrimVideoActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private EditText startInput;
    private EditText endInput;
    private String inputPath;
    /**
     * Both are copied from the fields on the UI thread before TrimTask starts, and doInBackground
     * reads them on its worker thread.
     */
    private String start;
    private String end;
    /**
     * Created on the UI thread, so it uses that thread's looper, and the updater may touch the
     * views.
     */
    private final Handler handler = new Handler();

    /**
     * Reposts itself every 100 ms once started. The seek bar max is the duration in ms.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            // Set on every tick rather than once, so the range follows the duration after the
            // video has loaded. Progress and max are both milliseconds, so onStopTrackingTouch can
            // pass the progress straight to seekTo.
            seekBar.setMax(videoView.getDuration());
            // Reposting keeps the updater alive, and only the removeCallbacks calls in the seek
            // handlers and onDestroy stop it.
            handler.postDelayed(this, 100);
            durationText.setText(AppSettings.formatTime(videoView.getCurrentPosition()));
        }
    };

    private void play() {
        videoView.start();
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
        startInput = (EditText) findViewById(R.id.edtStart);
        endInput = (EditText) findViewById(R.id.edtEnd);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        // Must run before setVideoURI, which needs inputPath.
        readInputPath();
        videoView.setVideoURI(Uri.parse(inputPath));
    }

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
     * Reads the video path that the launching intent carries as a string extra under "key".
     */
    public void readInputPath() {
        inputPath = getIntent().getExtras().getString("key");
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
        setContentView(R.layout.activity_trim_video);
        findViews();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the updater does not touch the views after the screen is gone.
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
            // Both seconds go to ffmpeg as typed.
            start = startInput.getText().toString();
            end = endInput.getText().toString();
            // Only empty fields are rejected. Any other text is passed to ffmpeg unchanged as -ss
            // and -to; for example, "5" and "12" keep second 5 to second 12.
            if (start.length() == 0 || end.length() == 0) {
                Toast.makeText(getApplicationContext(), "Enter start and end..", Toast.LENGTH_LONG).show();
            } else {
                new TrimTask().execute();
            }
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
        // Clears any pending tick first, so restarting below leaves a single chain of posts.
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdate();
    }

    /**
     * Runs the cut off the UI thread behind a blocking progress dialog, then returns to the
     * drawer screen.
     */
    private class TrimTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        private String outputPath;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TrimVideoActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user stays behind the dialog until the task ends.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Names have one-second resolution, so two exports in the same second get the same
            // path, and the -y that FfmpegRunner adds overwrites the first file.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/Trim_" + timeStamp + ".mp4";
            // Blocks the background thread until ffmpeg exits.
            FfmpegRunner.trimVideo(inputPath, start, end, outputPath);
            // Registers the new file with the media store so that other apps can list it.
            MediaScannerConnection.scanFile(TrimVideoActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            System.out.println("input = " + inputPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // Set before the drawer starts, so its tabs open on "My Video" after this save.
            AppSettings.selectFirstTab = true;
            startActivity(new Intent(TrimVideoActivity.this, DrawerActivity.class));
            // Takes this screen off the back stack, so going back from the drawer does not return
            // here.
            finish();
        }
    }
}
