/*
 * Previews a video whose path comes from the launching intent's "key" extra, lets the user choose
 * one of three output sizes with radio buttons, and on the Done menu item runs a background task
 * that passes the video, the chosen resolution string and a timestamped output path to
 * FfmpegRunner.resizeVideo. The task then has the media scanner index the result and returns to
 * DrawerActivity. Playback progress uses one Handler and a self-reposting 100 ms Runnable, removed
 * during seek-bar drags and in onDestroy. The radio listener writes qualityIndex, which the task
 * reads to choose the resolution.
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
import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;

import java.util.Date;

public class CompressVideoActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private VideoView videoView;
	private ImageView playIcon;
	private SeekBar seekBar;
	private TextView durationText;
	private String videoPath;
	private Button muteButton;
	private RadioGroup qualityGroup;
	private RadioButton option320;
	private RadioButton option640;
	private RadioButton option720;
	private int selectedQualityId;

	/**
	 * Built on the main thread with the activity, so the progress Runnable it runs may update
	 * views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Starts at 1, the 320x240 option, so Done without touching the radio group still has a valid
	 * size.
	 */
	int qualityIndex=1;
	/**
	 * Written only in doInBackground, from qualityIndex.
	 */
	String resolution;


    /**
     * Starts the video and the 100 ms progress loop together; togglePlayback is the caller.
     */
    private void startPlayback() {
    	videoView.start();
    	schedulePositionUpdate();
    }
    private void schedulePositionUpdate() {
    	handler.postDelayed(progressUpdater, 100);
    }
    /**
     * Adds a smart banner only when a network is reported; otherwise the ad container is hidden.
     */
    void loadAd(){

		if(isNetworkAvailable()){
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getResources().getString(R.string.banner_google));
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
			layout.addView(adView);
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);
		}else{
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
			layout.setVisibility(View.GONE);

		}
	}
	/**
	 * Must follow setContentView, since every view is looked up in the inflated layout.
	 */
	public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playIcon = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);
        qualityGroup = (RadioGroup) findViewById(R.id.myRadioGroup);

        // Maps each size button to an index from 1 to 3; an id that matches none leaves the
        // previous index unchanged.
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId== R.id.rb320)
				{
					qualityIndex=1;
				}
				else if(checkedId== R.id.rb640)
				{
					qualityIndex=2;
				}
				else if(checkedId== R.id.rb720)
				{
					qualityIndex=3;
				}

			}
		});

        option320 = (RadioButton) findViewById(R.id.rb320);
        option640 = (RadioButton) findViewById(R.id.rb640);
        option720 = (RadioButton) findViewById(R.id.rb720);
        seekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        // Fills videoPath, which is null until this call, so it must come before Uri.parse.
        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
    }
    public void togglePlayback() {
        if(videoView.isPlaying()) {
            videoView.pause();
            playIcon.setBackgroundResource(R.drawable.ic_movie_play);
        } else {
            playIcon.setBackgroundResource(R.drawable.ic_movie_pause);
            startPlayback();
        }
    }
    /**
     * Precondition: the launching intent must carry extras with a "key" string naming the video.
     */
    public void readVideoPath() {
        Bundle bundle = getIntent().getExtras();
        videoPath = bundle.getString("key");
    }
    /**
     * A null result from getActiveNetworkInfo means no default network and counts as unavailable.
     */
    public boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager)
		getSystemService(Context.CONNECTIVITY_SERVICE) ;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
	/**
	 * Progress and max are both in milliseconds, so the seek bar's value can go straight to
	 * seekTo; the repost keeps the loop alive until removeCallbacks.
	 */
	private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());

            handler.postDelayed(this, 100);

            durationText.setText(""+AppSettings.formatTime(videoView.getCurrentPosition()));
        }
    };

	@Override
    public void onClick(View v) {
        // Only the play icon is handled here; it switches between pause and playback.
        switch(v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_video);
        initViews();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the Runnable does not keep updating views after the activity is
        // gone.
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
    	boolean flag;

    	switch (item.getItemId()) {
    	case R.id.done:
    		// The task itself chooses the size from qualityIndex, which the radio listener keeps
    		// in step with this selection.
    		selectedQualityId = qualityGroup.getCheckedRadioButtonId();
    		new CompressVideoTask().execute();
    		flag = true;

    		break;
    		default:
    			flag = super.onOptionsItemSelected(item);
    			break;
    	}
    	return flag;
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the ticker during a drag so it does not pull the thumb away from the finger.
		handler.removeCallbacks(progressUpdater);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing first means the reschedule below leaves exactly one pending update.
		handler.removeCallbacks(progressUpdater);
		videoView.seekTo(this.seekBar.getProgress());
		schedulePositionUpdate();
	}

	/**
	 * Resizes off the UI thread; the non-cancelable dialog blocks input until onPostExecute
	 * dismisses it.
	 */
	private class CompressVideoTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;
		private String outputPath;


		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(CompressVideoActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... inputs) {
			// Hour, minute, second, day, month and year joined by underscores, so two compressions
			// in the same second get the same file name.
			CharSequence format = DateFormat
					.format("HH_mm_ss_dd_MM_yyyy", new Date());
			outputPath= AppSettings.baseDirectory  + AppSettings.appFolder + "/Compress_"+format+".mp4";
            	
			 // For example, picking rb640 sets qualityIndex to 2, giving "640x480"; qualityIndex
			 // only ever holds 1, 2 or 3, so one branch always assigns resolution.
			 if(qualityIndex==1)
    	    	resolution="320x240";
    	   else if(qualityIndex==2)
    		   resolution ="640x480";
    	    else if(qualityIndex==3)
    	    	resolution="720x480";
    	   
    	   FfmpegRunner.resizeVideo(videoPath,resolution,outputPath);
			System.out.println("input = "+ videoPath);
			System.out.println("output = "+ outputPath);
			// Runs after resizeVideo returns so the new MP4 is indexed for other media apps.
			MediaScannerConnection.scanFile(CompressVideoActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onCompressDone(result);
		}

		/**
		 * Sets AppSettings.selectFirstTab before launching DrawerActivity, then finish removes
		 * this screen so Back does not return to it.
		 */
		protected void onCompressDone(Void result) {
			progressDialog.dismiss();

			Intent intent = new Intent(CompressVideoActivity.this, DrawerActivity.class);
			AppSettings.selectFirstTab = true;
			startActivity(intent);
			finish();

		}

	}
}
