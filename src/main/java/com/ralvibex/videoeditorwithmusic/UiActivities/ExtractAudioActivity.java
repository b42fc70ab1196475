/*
 * Previews a video whose path comes from the intent extra "key" and, when the menu's done item is
 * chosen, runs ExtractTask in the background. ExtractTask calls FfmpegRunner.extractAudio into an
 * .aac file under the app folder and registers it with the media scanner as audio. It then reopens
 * DrawerActivity with AppSettings.selectFirstTab set and finishes. One Handler drives
 * progressUpdater, which syncs the seek bar and time text every 100 ms once playback starts, until
 * onDestroy removes it.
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

public class ExtractAudioActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private VideoView videoView;
	private ImageView playButton;
	private SeekBar seekBar;
	private TextView durationText;
	private String inputPath;
	private Button muteButton;
	/**
	 * Created on the UI thread, so the progress ticks it runs can update views directly.
	 */
	private final Handler handler = new Handler();

	private void startPlayback() {
		videoView.start();
		schedulePositionUpdate();
	}

	private void schedulePositionUpdate() {
		// The 100 ms delay matches the interval progressUpdater uses when it reposts itself.
		handler.postDelayed(progressUpdater, 100);
	}

	void loadAd() {
		// Adds and loads a SMART_BANNER ad only when a network is active or connecting. Otherwise
		// the adView container is set to GONE.
		if (isNetworkAvailable()) {
			AdView mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId(getResources().getString(R.string.banner_google));
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
			layout.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
			layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Must follow setContentView so the lookups succeed. readInputPath must run before Uri.parse.
	 */
	public void bindViews() {
		videoView = (VideoView) findViewById(R.id.vvVideoView);
		playButton = (ImageView) findViewById(R.id.btnvideoPlay);
		seekBar = (SeekBar) findViewById(R.id.seekVideo);
		durationText = (TextView) findViewById(R.id.txtDuration);
		muteButton = (Button)findViewById(R.id.btnMute);

		muteButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		readInputPath();
		Uri uri = Uri.parse(inputPath);
		videoView.setVideoURI(uri);

	}



	/**
	 * Pausing shows the play icon, and starting shows the pause icon and begins progress polling.
	 */
	public void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
			playButton.setBackgroundResource(R.drawable.ic_movie_play);

		} else {

			playButton.setBackgroundResource(R.drawable.ic_movie_pause);
			startPlayback();
		}
	}


	/*
	  Get input path from previous activity using bundle
     */
	public void readInputPath() {
		// getExtras() returns null when the intent carries no extras, and this call would then
		// throw.
		inputPath = getIntent().getExtras().getString("key");
	}

	/***
	 * Checks for internet Connection
	 */
	public boolean isNetworkAvailable() {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, hence the null check.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			result = true;

		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnvideoPlay:
				togglePlayback();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extract_audio);
		bindViews();
		loadAd();

	}

	@Override
	protected void onDestroy() {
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

		switch (item.getItemId()) {
			case R.id.done:
				// Each done press starts a new ExtractTask.
				new ExtractTask().execute();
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
		// Polling stops while the thumb is dragged.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		// Progress is in milliseconds, so 12000 seeks to 12 s.
		videoView.seekTo(this.seekBar.getProgress());
		schedulePositionUpdate();
	}

	private class ExtractTask extends AsyncTask<Void, Integer, Void> {
		private String outputPath;
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			CharSequence now = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date());
			// HH is the 24-hour clock, so 2:05:09 PM gives Audio_14_05_09_…
			// .aac.
			outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/" + "Audio_" + now + ".aac";
			FfmpegRunner.extractAudio(inputPath, outputPath);
			MediaScannerConnection.scanFile(ExtractAudioActivity.this, new String[]{outputPath}, new String[]{"audio/*"}, null);

			System.out.println("input = " + inputPath);
			System.out.println("output = " + outputPath);

			return null;

		}

		@Override
		protected void onPreExecute() {
			// A non-cancelable, indeterminate dialog blocks the screen until onPostExecute
			// dismisses it.
			progressDialog = new ProgressDialog(ExtractAudioActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		}


		@Override
		protected void onPostExecute(Void result) {
			// After dismissing the dialog, sets selectFirstTab, opens DrawerActivity and finishes,
			// so Back does not return here.
			progressDialog.dismiss();
			Intent intent = new Intent(ExtractAudioActivity.this, DrawerActivity.class);
			AppSettings.selectFirstTab = true;
			startActivity(intent);
			finish();
		}
	}

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(videoView.getCurrentPosition());
			// Max is refreshed on every tick because getDuration returns -1 before the video is
			// prepared.
			seekBar.setMax(videoView.getDuration());
			handler.postDelayed(this, 100);
			durationText.setText("" + AppSettings.formatTime(videoView.getCurrentPosition()));
		}
	};
}
