/*
 * Previews a video passed in as the "key" intent extra, lets the user pick a 90°, 180° or 270°
 * turn with a radio group, and on the menu's done item writes a rotated MP4 into the app folder.
 * The radio listener keeps an int rotation code current, and the export task turns that code into
 * an ffmpeg transpose filter string on its worker thread. Playback uses a play/pause button and a
 * seek bar that a 100 ms handler loop keeps in step with the player. After the filter runs, the
 * new file is passed to the media scanner and the app returns to DrawerActivity with the first-tab
 * flag set.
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
import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;

import java.util.Date;

@SuppressWarnings("deprecation")
public class RotateVideoActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private SeekBar seekBar;
    private TextView durationText;
    private ImageView playButton;
    private Button muteButton;
    private RadioGroup rotateGroup;
    private RadioButton rotate90Button, rotate180Button, rotate270Button;
    private int selectedRadioId;
    private String inputPath;
    /**
     * Created with the activity on the main thread, so its posted runnables run on the UI thread
     * and may update views.
     */
    private final Handler handler = new Handler();
    /**
     * Filter text built on the worker thread from rotation and passed to
     * FfmpegRunner.applyVideoFilter.
     */
    String transposeFilter;
    /**
     * Rotation code kept in step with the radio group: 1 for 90°, 2 for 180° and 3 for 270°. It
     * starts at 1, so an export made without touching the group uses the 90° filter.
     */
    int rotation = 1;
    /**
     * Updates the bar and the time label from the player, then posts itself again 100 ms later.
     * Because the max is set to the duration in milliseconds, bar values can go straight to
     * seekTo.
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
     * Starts the video along with the bar updates.
     */
    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdates();
    }

    private void scheduleProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Adds a Google smart banner to the ad container when a network is up; otherwise the container
     * is set to GONE.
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
     * Must run after setContentView, because the lookups need the inflated layout. Wires the radio
     * group, bar and buttons, then loads the player from the intent path.
     */
    public void initViews(){
        videoView = (VideoView)findViewById(R.id.vvVideoView);
        playButton = (ImageView)findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);
        rotateGroup = (RadioGroup)findViewById(R.id.myRadioGroup);
        // Updates rotation as soon as the checked button changes, so the export reads a ready
        // value. A checked id other than the three known ones leaves the code unchanged.
        rotateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb90){
                    rotation = 1;
                }
                else if (checkedId == R.id.rb180){
                    rotation = 2;
                }
                else if (checkedId == R.id.rb270){
                    rotation = 3;
                }
            }
        });

        rotate90Button = (RadioButton) findViewById(R.id.rb90);
        rotate180Button = (RadioButton) findViewById(R.id.rb180);
        rotate270Button = (RadioButton) findViewById(R.id.rb270);

        seekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        readInputPath();

        Uri uri = Uri.parse(inputPath);
        videoView.setVideoURI(uri);
    }

    /**
     * Chooses by isPlaying: a playing video is paused and shows the play icon, otherwise the pause
     * icon is shown and playback starts.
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
     * The launching Intent must carry extras, or getExtras returns null and this line throws. A
     * missing "key" makes Uri.parse fail in initViews.
     */
    public void readInputPath() {
        Bundle extras = getIntent().getExtras();

        inputPath = extras.getString("key");

    }

    /**
     * Returns true only for a non-null active network that is connected or connecting; a null
     * value means no network.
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
        setContentView(R.layout.activity_rotate_video);

        initViews();

        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        // Removes the self-reposting updater so it stops updating views after destroy.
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
     * The done item starts the export at once with the current rotation code and is reported as
     * handled. Other items go to the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {

            case R.id.done:
                selectedRadioId = rotateGroup.getCheckedRadioButtonId();
                new RotateVideoExportTask().execute();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Only the play button has a case, so clicks from other registered views do nothing.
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
     * Pauses the timer during a drag so the thumb stays under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Removing the updater again before rescheduling leaves exactly one update chain. The bar's
     * millisecond value feeds seekTo.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdates();
    }


    /**
     * The dialog is shown on the UI thread before the worker starts and is dismissed on the UI
     * thread after it returns, so the user cannot act during the rotation.
     */
    private class RotateVideoExportTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        private String outputPath;
        protected Void doInBackground(Void... params) {
            // 24-hour HH means the name does not repeat twelve hours apart on one day.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath=AppSettings.baseDirectory+AppSettings.appFolder+"/Rotate_"+ timeStamp + ".mp4";
            // In ffmpeg's transpose filter, 1 turns the picture 90° clockwise and 2 turns it 90°
            // counter-clockwise. Two of the latter make 180°, and one alone equals a 270°
            // clockwise turn; for example, rotation 3 gives "transpose=2".
            if (rotation == 1){
                transposeFilter = "transpose=1";
            }
            else if (rotation == 2)
            {
                transposeFilter = "transpose=2,transpose=2";
            }
            else if (rotation == 3)
            {
                transposeFilter = "transpose=2";
            }
            // Blocks this worker thread until the filtered file is written, so the scan below sees
            // the finished output.
            FfmpegRunner.applyVideoFilter(inputPath, transposeFilter, outputPath);
            // Registers the rotated MP4 with the media scanner so gallery and media apps list it.
            // No completion callback is requested.
            MediaScannerConnection.scanFile(RotateVideoActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            System.out.println("input = "+inputPath);
            System.out.println("output = "+outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RotateVideoActivity.this);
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
         * Sets the shared first-tab flag, opens the drawer screen, then finishes this activity so
         * Back does not return to it.
         */
        protected void onExportFinished(Void result) {
            progressDialog.dismiss();
            Intent intent = new Intent(RotateVideoActivity.this,DrawerActivity.class);
            AppSettings.selectFirstTab = true;
            startActivity(intent);
            finish();
        }
    }
}
