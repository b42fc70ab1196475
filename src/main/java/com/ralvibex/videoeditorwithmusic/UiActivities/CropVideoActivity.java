/*
 * Previews a video whose path comes from the intent extra "key" and lays a CropImageView over a
 * transparent bitmap with the same pixel size as the video's frame. The menu's done item calls
 * cropView.getCroppedImage() and then starts CropTask. CropTask passes AppSettings.cropX, cropY,
 * cropWidth and cropHeight to FfmpegRunner.cropVideo, writes an .mp4, and registers it with the
 * media scanner. It then opens DrawerActivity and finishes. Playback, seek-bar polling every 100
 * ms through one Handler, and network-dependent banner ads work the same way as in the conversion
 * screen.
 */
package com.ralvibex.videoeditorwithmusic.UiActivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
import com.ralvibex.videoeditorwithmusic.Cropper.CropImageView;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;

import java.io.IOException;
import java.util.Date;

public class CropVideoActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private VideoView videoView;
	private ImageView playButton;
	private SeekBar seekBar;
	private TextView durationText;
	private String inputPath;
	private Button muteButton;
	private CropImageView cropView;
	/**
	 * Created on the UI thread, so progressUpdater ticks posted here update views on the main
	 * thread.
	 */
	private final Handler handler = new Handler();

	private void startPlayback() {
		videoView.start();
		schedulePositionUpdate();
	}

	/**
	 * The first tick is queued here, and progressUpdater keeps reposting itself after that.
	 */
	private void schedulePositionUpdate() {
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * With a network, a SMART_BANNER AdView is added to the adView container and loaded. Without
	 * one, the container is set to GONE.
	 */
	void loadAd() {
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

	public void bindViews() {
		videoView = (VideoView) findViewById(R.id.vvVideoView);
		playButton = (ImageView) findViewById(R.id.btnvideoPlay);
		seekBar = (SeekBar) findViewById(R.id.seekVideo);
		durationText = (TextView) findViewById(R.id.txtDuration);
		muteButton = (Button) findViewById(R.id.btnMute);
		cropView = (CropImageView) findViewById(R.id.ivSet);

		// Must come before createThumbnail, which parses inputPath.
		readInputPath();
		cropView.setImageBitmap(createThumbnail());

		seekBar.setOnSeekBarChangeListener(this);
		muteButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		Uri uri = Uri.parse(inputPath);
		videoView.setVideoURI(uri);

	}


	/**
	 * getFrameAtTime takes microseconds, so 1000 grabs the frame at 1 ms. Only its width and
	 * height are used. A 1280×720 video gives a 1280×720 transparent bitmap for the crop view.
	 */
	public Bitmap createThumbnail() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(getApplicationContext(), Uri.parse(inputPath));
		Bitmap bitmap = retriever.getFrameAtTime(1000);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// this is to scale the trasparent png  according to the video frames
		Bitmap mutable = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
		Bitmap scaledMutable = Bitmap.createScaledBitmap(mutable, bitmap.getWidth(), bitmap.getHeight(),
				true);

		return scaledMutable;
	}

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
		// Needs intent extras. getExtras() returns null without them, and this call would then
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
		// A null result means no active network, so it is checked before isConnectedOrConnecting.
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
		setContentView(R.layout.activity_crop_video);
		bindViews();
		loadAd();

	}

	@Override
	protected void onDestroy() {
		// Removing pending ticks stops progressUpdater from reposting itself after the activity is
		// destroyed.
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
				cropView.getCroppedImage();
				// The task reads the crop rectangle from the AppSettings fields when it runs.
				new CropTask().execute();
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
		// Polling pauses during a drag so ticks do not fight the user's thumb.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		// Progress is in milliseconds, so a thumb at 30000 seeks to 30 s.
		videoView.seekTo(this.seekBar.getProgress());
		schedulePositionUpdate();
	}

	private class CropTask extends AsyncTask<Void, Integer, Void> {
		private String outputPath;
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			CharSequence now = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date());
			// Same 24-hour timestamp as the other editors, so 2:05:09 PM gives Crop_14_05_09_…
			// .mp4.
			outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/" + "Crop_" + now + ".mp4";
			FfmpegRunner.cropVideo(inputPath, AppSettings.cropX, AppSettings.cropY, AppSettings.cropWidth,
					AppSettings.cropHeight, outputPath);
			// The MIME type is given explicitly as video/mp4, matching the .mp4 extension.
			MediaScannerConnection.scanFile(CropVideoActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);

			System.out.println("input = " + inputPath);
			System.out.println("output = " + outputPath);

			return null;

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CropVideoActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		}


		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after cropVideo returns. AppSettings.selectFirstTab is set
			// before DrawerActivity starts, and finish() takes this screen off the back stack.
			progressDialog.dismiss();
			Intent intent = new Intent(CropVideoActivity.this, DrawerActivity.class);
			AppSettings.selectFirstTab = true;
			startActivity(intent);
			finish();
		}
	}

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Max is set on each tick because getDuration returns -1 until the video is prepared.
			// The tick reposts itself every 100 ms.
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			handler.postDelayed(this, 100);
			durationText.setText("" + AppSettings.formatTime(videoView.getCurrentPosition()));
		}
	};
}
