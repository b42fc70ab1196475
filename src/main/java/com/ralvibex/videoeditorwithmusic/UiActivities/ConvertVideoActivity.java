/*
 * Previews a video whose path comes from the intent extra "key", lets the user pick one of six
 * output formats spread over two radio groups, and runs an FFmpeg conversion in the background.
 * onCreate calls bindViews to wire the views and load the video, then loadAd. A shared Handler
 * drives progressUpdater, which reposts itself every 100 ms once started until its callbacks are
 * removed. The group listeners set selectedFormat, and ConvertTask reads it to pick both the file
 * extension and the FfmpegRunner call.
 */
package com.ralvibex.videoeditorwithmusic.UiActivities;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvibex.videoeditorwithmusic.Activities.ToolbarBackActivity;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;

import java.util.Date;

public class ConvertVideoActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private VideoView videoView;
	private ImageView playButton;
	private SeekBar seekBar;
	private TextView durationText;
	private String inputPath;
	private Button convertButton;
	private RadioGroup firstFormatGroup;
	private RadioButton aviButton;
	private RadioButton threegpButton;
	private RadioButton flvButton;
	private RadioButton movButton;
	private RadioButton wmvButton;
	private RadioButton mkvButton;
	private int checkedId;
	private RadioGroup secondFormatGroup;
	/**
	 * Created with the activity on the UI thread, so runnables posted here, including every
	 * progressUpdater tick, touch views on the main thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Only the first progress tick is queued here; each later tick is posted by progressUpdater
	 * itself.
	 */
	private void startPlayback() {
		videoView.start();
		schedulePositionUpdate();
	}

	private void schedulePositionUpdate() {
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * With an active or connecting network, a SMART_BANNER AdView using the banner_google unit id
	 * is added to the adView container and loaded. Otherwise the container is set to GONE so it
	 * takes no layout space.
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

	/**
	 * Must run after setContentView, or every findViewById lookup returns null.
	 */
	public void bindViews() {
		videoView = (VideoView) findViewById(R.id.vvVideoView);
		playButton = (ImageView) findViewById(R.id.btnvideoPlay);
		seekBar = (SeekBar) findViewById(R.id.seekVideo);
		durationText = (TextView) findViewById(R.id.txtDuration);
		convertButton = (Button) findViewById(R.id.btnMute);
		firstFormatGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		secondFormatGroup = (RadioGroup) findViewById(R.id.myRadioGroup2);

		aviButton = (RadioButton) findViewById(R.id.rbAvi);
		threegpButton = (RadioButton) findViewById(R.id.rb3gp);
		flvButton = (RadioButton) findViewById(R.id.rbflv);
		movButton = (RadioButton) findViewById(R.id.rbmov);
		wmvButton = (RadioButton) findViewById(R.id.rbwmv);
		mkvButton = (RadioButton) findViewById(R.id.rbmkv);

		// Field initializers run before onCreate, so both listener fields are already set when
		// they are registered here.
		firstFormatGroup
				.setOnCheckedChangeListener(firstGroupListener);
		secondFormatGroup
				.setOnCheckedChangeListener(secondGroupListener);


		seekBar.setOnSeekBarChangeListener(this);
		convertButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		// inputPath stays null until this call, so it has to come before Uri.parse.
		readInputPath();
		Uri uri = Uri.parse(inputPath);
		videoView.setVideoURI(uri);

	}

	/**
	 * The button shows the next action: the play icon after pausing, the pause icon while playing.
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
		// Requires an intent with extras. getExtras() returns null when there are none, and this
		// call would then throw.
		inputPath = getIntent().getExtras().getString("key");
	}

	/***
	 * Checks for internet Connection
	 */
	public boolean isNetworkAvailable() {
		boolean result = false;
		// getActiveNetworkInfo returns null when no network is active, which is why the null check
		// comes first.
		ConnectivityManager connectivityManager = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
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
			case R.id.btnMute:
				// getCheckedRadioButtonId returns -1 when the first group has nothing checked, for
				// example after a second-group pick cleared it. ConvertTask itself chooses the
				// format from selectedFormat.
				checkedId = firstFormatGroup.getCheckedRadioButtonId();
				new ConvertTask().execute();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_video);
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
		getMenuInflater().inflate(R.menu.menu_home_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling stops while the thumb is dragged, so a tick cannot move it back to the playing
		// position.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		// Progress is in milliseconds, because progressUpdater fills the bar from
		// getCurrentPosition and getDuration. A thumb at 45000 seeks to 45 s.
		videoView.seekTo(this.seekBar.getProgress());
		schedulePositionUpdate();
	}

	/**
	 * onPreExecute shows a blocking dialog on the UI thread, doInBackground runs the FFmpeg work
	 * off it, and onPostExecute dismisses the dialog and shows "Done".
	 */
	private class ConvertTask extends AsyncTask<Void, Integer, Void> {
		private String outputPath;
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			// HH is the 24-hour clock, so 2:05:09 PM gives a name starting Vid_14_05_09_.
			CharSequence now = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date());
			// The file name is baseDirectory + appFolder + "/Vid_" + timestamp + extension. For
			// example, selectedFormat 4 (rbmov) yields Vid_<timestamp>.mov and calls convertToMov.
			// Value 1 pairs .avi with copyAudio, and 5 pairs .wmv with scaleTo360p.
			if (selectedFormat == 1) {
				outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/" + "Vid_" + now + ".avi";
				FfmpegRunner.copyAudio(inputPath, outputPath);

			} else if (selectedFormat == 2) {
				outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/" + "Vid_" + now + ".3gp";
				FfmpegRunner.compressForMobile(inputPath, outputPath);
			} else if (selectedFormat == 3) {
				outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/" + "Vid_" + now + ".flv";
				FfmpegRunner.convertToFlv(inputPath, outputPath);
			} else if (selectedFormat == 4) {
				outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/" + "Vid_" + now + ".mov";
				FfmpegRunner.convertToMov(inputPath, outputPath);
			} else if (selectedFormat == 5) {
				outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/" + "Vid_" + now + ".wmv";
				FfmpegRunner.scaleTo360p(inputPath, outputPath);
			} else if (selectedFormat == 6) {
				outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/" + "Vid_" + now + ".mkv";
				FfmpegRunner.convertToFfv1(inputPath, outputPath);
			}
			else{
				Toast.makeText(getApplicationContext(), "Select option", Toast.LENGTH_LONG).show();
			}
			// With null MIME types the scanner infers the type from the file extension when it
			// adds the file to the media store.
			MediaScannerConnection.scanFile(ConvertVideoActivity.this, new String[]{outputPath}, null, null);
			System.out.println("input = " + inputPath);
			System.out.println("output = " + outputPath);

			return null;

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ConvertVideoActivity.this);
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		}


		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			Toast.makeText(ConvertVideoActivity.this, "Done", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * The max is reset on every tick because VideoView.getDuration returns -1 until the video is
	 * prepared. The bar picks up the real length on a later tick. The repost comes before the text
	 * update.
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
	 * Defaults to 1 (.avi) if the user converts without touching either group. Values 1–3 come
	 * from the first group and 4–6 from the second.
	 */
	int selectedFormat = 1;
	/**
	 * Each group's listener clears the other group, so only one format is checked at a time.
	 */
	private RadioGroup.OnCheckedChangeListener firstGroupListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A checkedId of -1 means this group was cleared, and a clear picks no format.
			if (checkedId != -1) {
				// The other group's listener is detached during clearCheck so it does not fire and
				// clear this group in turn. It is reattached right afterwards.
				secondFormatGroup.setOnCheckedChangeListener(null);
				secondFormatGroup.clearCheck();
				secondFormatGroup.setOnCheckedChangeListener(secondGroupListener);

				switch (checkedId) {
					case R.id.rbAvi:
						selectedFormat = 1;
						break;
					case R.id.rb3gp:
						selectedFormat = 2;
						break;
					case R.id.rbflv:
						selectedFormat = 3;
						break;

				}
			}
		}
	};
	private RadioGroup.OnCheckedChangeListener secondGroupListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != -1) {
				firstFormatGroup.setOnCheckedChangeListener(null);
				firstFormatGroup.clearCheck();
				firstFormatGroup.setOnCheckedChangeListener(firstGroupListener);

				switch (checkedId) {
					case R.id.rbmov:
						selectedFormat = 4;
						break;
					case R.id.rbwmv:

						selectedFormat = 5;
						break;
					case R.id.rbmkv:
						selectedFormat = 6;
						break;

				}
			}
		}
	};
}
