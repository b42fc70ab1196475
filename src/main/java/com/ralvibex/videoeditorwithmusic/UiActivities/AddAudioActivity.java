/*
 * Previews a video whose path arrives in the launching intent's "key" extra, lets the user pick an
 * audio track from the device's media store, and on the Done menu item runs a background task that
 * passes the video path, audio path and a timestamped output path to FfmpegRunner.muxAudioVideo.
 * The task then asks the media scanner to index the output and returns to DrawerActivity. Playback
 * progress comes from one Handler and a Runnable that reposts itself every 100 ms; seek-bar
 * touches remove and reschedule it, and onDestroy removes it. The audioPath field, set only in
 * onActivityResult, decides whether Done starts mixing or shows a toast.
 */
package com.ralvibex.videoeditorwithmusic.UiActivities;

import android.app.Activity;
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
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.Activities.ToolbarBackActivity;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.ffmpeg.FfmpegRunner;

import java.io.File;
import java.util.Date;

public class AddAudioActivity extends ToolbarBackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	TextView pickAudioText;
	TextView songNameText;
	private VideoView videoView;
	private ImageView playIcon;
	private SeekBar seekBar;
	private TextView durationText;
	private String videoPath;
	private Button muteButton;
	private Button addAudioButton;
	private String audioPath;

	/**
	 * Created while the activity is constructed on the main thread, so progressUpdater runs on the
	 * UI thread and may update views directly.
	 */
	private final Handler handler = new Handler();


	/**
	 * Called from togglePlayback; starting the video also starts the 100 ms progress loop.
	 */
	private void startPlayback() {
		videoView.start();
		schedulePositionUpdate();
	}

	private void schedulePositionUpdate() {
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout; both
	 * pickAudioText and addAudioButton lead to pickAudio.
	 */
	public void initViews() {
		videoView = (VideoView) findViewById(R.id.vvVideoView);
		playIcon = (ImageView) findViewById(R.id.btnvideoPlay);
		seekBar = (SeekBar) findViewById(R.id.seekVideo);
		durationText = (TextView) findViewById(R.id.txtDuration);
		muteButton = (Button) findViewById(R.id.btnMute);
		addAudioButton = (Button) findViewById(R.id.btnAddAudio);
		songNameText = (TextView) findViewById(R.id.nameofsong);
		pickAudioText = (TextView) findViewById(R.id.newsong);

		seekBar.setOnSeekBarChangeListener(this);

		muteButton.setOnClickListener(this);
		addAudioButton.setOnClickListener(this);
		playIcon.setOnClickListener(this);

		// Fills videoPath, which is null until this call, so it has to come before Uri.parse.
		readVideoPath();
		Uri uri = Uri.parse(videoPath);
		videoView.setVideoURI(uri);

		pickAudioText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickAudio();

			}
		});
	}

	public void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
			playIcon.setBackgroundResource(R.drawable.ic_movie_play);
		} else {
			playIcon.setBackgroundResource(R.drawable.ic_movie_pause);
			startPlayback();
		}
	}

	/**
	 * Precondition: the launching intent must carry extras containing a "key" string with the
	 * video's path or URI.
	 */
	public void readVideoPath() {
		Bundle bundle = getIntent().getExtras();
		videoPath = bundle.getString("key");
	}

	/**
	 * Request code 1 is the value onActivityResult checks to recognise the picker's reply.
	 */
	public void pickAudio() {
		final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}
	/**
	 * Adds a smart banner to the adView container only when a network is reported; otherwise the
	 * container is hidden.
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
	 * An absent active network yields null from getActiveNetworkInfo, which counts as unavailable
	 * here.
	 */
	public boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager)
		getSystemService(Context.CONNECTIVITY_SERVICE) ;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or any other request code leaves audioPath and the labels unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

			try {
				String Path = AppSettings.getPathFromUri(getApplicationContext(), data.getData());
				File file = new File(Path);

				// A failure inside this block is caught below and printed, so audioPath keeps its
				// earlier value.
				audioPath = AppSettings.getPathFromUri(getApplicationContext(), data.getData());
				songNameText.setText(new File(audioPath).getName());
				pickAudioText.setText("Reset audio");
				// After a pick only pickAudioText, now reading "Reset audio", stays available for
				// choosing another track.
				addAudioButton.setVisibility(View.GONE);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * The seek bar's max is the duration and its progress the current position, both in
	 * milliseconds, so its progress can be handed straight to seekTo; the repost keeps the loop
	 * running until removeCallbacks.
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

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the ticker during a drag so it does not move the thumb away from the user's
		// finger.
		handler.removeCallbacks(progressUpdater);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing first means the reschedule below leaves exactly one pending update.
		handler.removeCallbacks(progressUpdater);
		videoView.seekTo(this.seekBar.getProgress());

		schedulePositionUpdate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnvideoPlay:
			togglePlayback();
			break;

		case R.id.btnAddAudio:
			pickAudio();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_audio);

		initViews();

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
		boolean flag;

		switch (item.getItemId()) {
		case R.id.done:

			// Mixing needs an audio file, so Done without one only shows a toast.
			if (audioPath != null)
			{
				new MixAudioTask().execute();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Select Audio..", Toast.LENGTH_LONG).show();
			}
			flag = true;
			break;

			default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}


	/**
	 * Mixes off the UI thread; the non-cancelable dialog blocks interaction until onPostExecute
	 * dismisses it.
	 */
	private class MixAudioTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;
		private String outputPath;


		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(AddAudioActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... inputs) {

			// The pattern gives hour, minute, second, day, month and year joined by underscores,
			// so two runs in the same second produce the same name.
			CharSequence format = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date());
			outputPath = AppSettings.baseDirectory + AppSettings.appFolder + "/Mix_"  + format + ".mp4";

			FfmpegRunner.muxAudioVideo(videoPath, audioPath, outputPath);


			// Runs after muxAudioVideo returns so the new MP4 is indexed for other media apps.
			MediaScannerConnection.scanFile(AddAudioActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);

			System.out.println("input = "+ videoPath);
			System.out.println("output = "+ outputPath);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onMixDone(result);
		}

		/**
		 * Sets AppSettings.selectFirstTab before launching DrawerActivity, and finish removes this
		 * screen so Back does not return to it.
		 */
		protected void onMixDone(Void result) {
			progressDialog.dismiss();

			Intent intent = new Intent(AddAudioActivity.this, DrawerActivity.class);
			AppSettings.selectFirstTab = true;
			startActivity(intent);
			finish();

		}

	}

}
