/*
 * Lets the user scrub through a video from the launching intent and grab the frame at the current
 * playback position as a still image. onCreate binds the views. A 100 ms self-reposting runnable
 * on the shared handler then mirrors playback in the seek bar and time label, and the seek-bar
 * callbacks stop and restart it around drags. Tapping Done stores the current position in
 * snapshotTimeMs and calls captureSnapshot. That method decodes the frame, saves it through
 * AppSettings and previews it in a dialog that closes itself after one second.
 */
package com.ralvibex.videoeditorwithmusic.UiActivities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvibex.videoeditorwithmusic.Activities.ToolbarBackActivity;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import java.io.IOException;

public class ImageActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private String videoPath;
    private Button muteButton;
    /**
     * Playback position in milliseconds, set by onOptionsItemSelected just before captureSnapshot
     * reads it.
     */
    private int snapshotTimeMs;
    /**
     * Main-thread handler for the progress loop and seek-bar callbacks; captureSnapshot uses its
     * own local handler for the dialog.
     */
    private final Handler handler = new Handler();

    /**
     * Refreshes position, max and label every 100 ms. The max is reset each time because the
     * duration only becomes valid once the video is prepared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Reposting itself keeps the loop alive until removeCallbacks stops it.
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

    void setupAds() {
        // Adds a banner only when online; offline, the adView container is hidden with GONE.
        if (isNetworkAvailable()) {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.banner_google));
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
            layout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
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
        // Must run before the parse below, because it sets videoPath.
        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
    }

    /**
     * Either pauses and shows the play icon, or shows the pause icon and starts playback with
     * progress updates.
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
        // Needs extras with a string under "key"; getExtras returns null otherwise, and this line
        // throws.
        videoPath = bundle.getString("key");
    }


    /**
     * Decodes one frame from the source video at snapshotTimeMs, so callers must set that field
     * first.
     */
    public void captureSnapshot() {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        // Opens the same URI the VideoView plays. The frame call multiplies by 1000L in long
        // arithmetic, so 2500 ms becomes 2,500,000 µs. OPTION_CLOSEST asks for the frame nearest
        // that time, not the nearest sync frame.
        m.setDataSource(getApplicationContext(), Uri.parse(videoPath));
        // getFrameAtTime expects microseconds
        Bitmap snapshot = m.getFrameAtTime(snapshotTimeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        // The retriever is released as soon as the bitmap is in hand; an IOException from release
        // is only logged.
        try {
            m.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null frame means nothing could be decoded at that time, so the user gets a toast and
        // nothing is saved.
        if (snapshot == null) {
            Toast.makeText(this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            final int dialogHeight = display.getHeight() - 200;
            int dialogWidth = display.getWidth() - 100;
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_snapshot);
            // Not cancelable, so the delayed runnable below is what closes it.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            // Fills the screen and clears dimming, so the frame appears without darkening the
            // activity behind it.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ImageView snapshotImage = (ImageView) dialog.findViewById(R.id.imgSnapshot);
            snapshotImage.setImageBitmap(snapshot);
            dialog.show();
            // Saves the same bitmap object the dialog is showing.
            AppSettings.saveBitmap(snapshot);
            Toast.makeText(this, "Captured Snapshot", Toast.LENGTH_LONG).show();
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            };
            // Closes the preview one second after it is shown.
            handler.postDelayed(runnable, 1000);
        }
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only for an active network that is connected or connecting.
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
        // The layout comes first, so findViews can find its views.
        setContentView(R.layout.activity_image);
        findViews();
        setupAds();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending progress update; the dialog's one-second dismissal is on a separate
        // handler and is not removed here.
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
        int id = item.getItemId();
        switch (id) {
            case R.id.done:
                // Reads the position at tap time, so the snapshot matches the frame on screen
                // whether the video is playing or paused.
                snapshotTimeMs = videoView.getCurrentPosition();
                captureSnapshot();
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
        // Stops updates while dragging, so the thumb follows the finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the released position and restarts the progress loop.
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdate();
    }
}
