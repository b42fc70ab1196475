/*
 * Shows the device's videos in a list and, when one is tapped, opens the editing screen for the
 * tool held in AppSettings.selectedTool, passing the video's path. onCreateView inflates the
 * layout, binds the list, sends a media-scan broadcast and then checks the read-storage
 * permission. loadVideoList runs at once when the permission is held (or before Android M), or
 * later from onRequestPermissionsResult once it is granted. loadVideoList stores its MediaStore
 * cursor in a field, and onItemClick reads the tapped row back from that same cursor, so a tap
 * relies on the list having been loaded first. Each tap also requests a Google interstitial ad.
 */
package com.ralvibex.videoeditorwithmusic.Activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.UiActivities.AddAudioActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.CompressVideoActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.ConvertVideoActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.CropVideoActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.ExtractAudioActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.FastMotionActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.GifActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.ImageActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.ImageSeriesActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.MuteVideoActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.RotateVideoActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.SlowMotionActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.TrimVideoActivity;
import com.ralvibex.videoeditorwithmusic.adapter.VideoListAdapter2;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.model.VideoItem;

import java.util.ArrayList;

public class VideoListFragment extends Fragment implements AdapterView.OnItemClickListener,
        InterstitialAdListener {
    /**
     * Inflated layout; initListView looks up the list inside it, so it must be set first.
     */
    View rootView;
    ListView listView;
    /**
     * Video query result kept from loadVideoList, so onItemClick can read the path of the tapped
     * row.
     */
    Cursor cursor;
    private InterstitialAd interstitialAd;

    public VideoListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_video_list, container, false);
        // Must run before checkStoragePermission, because loadVideoList may run straight away and
        // sets the adapter on listView.
        initListView();
        scanMediaFile();
        checkStoragePermission();
        return rootView;
    }

    /**
     * On Android M and above the permission is checked at runtime, and request code 5 sends the
     * answer to onRequestPermissionsResult. Older versions grant it at install, so the list loads
     * at once.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                loadVideoList();
            } else if (getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        } else {
            loadVideoList();
        }
    }

    private void scanMediaFile() {
        // Sets the folder to its current value before the scan path is built from it.
        AppSettings.setVideoFolder(AppSettings.videoFolder);
        // The broadcast names a file called tmp.x in the app's video folder, so the media scanner
        // looks at that path and the MediaStore query can pick up what is stored there.
        Uri contentUri = Uri.parse("file://" + AppSettings.videoFolder + "/tmp.x");
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Indexes 0 to 12 pick a screen in onItemClick; any other value opens nothing.
     */
    int getSelectedTool() {
        return AppSettings.selectedTool;
    }

    public void initListView() {
        listView = (ListView) rootView.findViewById(R.id.ListView);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission was requested, so grantResults[0] is its result. On denial the
        // request is raised again while the system still asks the user, so the user keeps being
        // prompted until it is granted or "never ask again" is chosen.
        if (requestCode == 5) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideoList();
            } else if (getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }
    }

    /**
     * Reads the id, path, title, duration and size of every external video and builds one
     * VideoItem per cursor row, in cursor order, as the adapter's data. With no rows, moveToFirst
     * is false and the adapter gets an empty list.
     */
    public void loadVideoList() {

        String[] fields = {android.provider.MediaStore.Video.Media._ID,
                android.provider.MediaStore.Video.Media.DATA,
                android.provider.MediaStore.Video.Media.TITLE,
                android.provider.MediaStore.Video.Media.DURATION,
                android.provider.MediaStore.Video.Media.SIZE};

        // managedQuery lets the activity manage the cursor's lifecycle. No selection and no sort
        // order are given, so rows come back in the provider's default order, which the list and
        // onItemClick both follow.
        cursor = getActivity().managedQuery(
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                fields,
                null,
                null,
                null);
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        Log.i("jkj", "getVideoList: " + videoItems.size());
        if (cursor.moveToFirst()) {
            do {

                VideoItem videoItem = new VideoItem();
                // Each column is in the projection above, so getColumnIndexOrThrow finds it.
                // Duration and size are read as strings and not parsed.
                int path = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                videoItem.setPath(cursor.getString(path));

                int title = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                videoItem.setTitle(cursor.getString(title));

                int duration = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DURATION);
                videoItem.setDuration(cursor.getString(duration));

                int size = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.SIZE);
                videoItem.setSize(cursor.getString(size));

                videoItems.add(videoItem);

            } while (cursor.moveToNext());
            // Logs the second video's path only when there are at least two, so get(1) stays in
            // range.
            if (videoItems.size() > 1) {
                String path = videoItems.get(1).getPath();
                Log.i("vv", "getVideoList: " + path);
            }
        }
        listView.setAdapter(new VideoListAdapter2(getActivity(), videoItems));
        // The fragment handles taps itself through onItemClick.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Scans again before each tap's action, using the same folder path as on create.
        scanMediaFile();
        // The position maps straight to the cursor row, because the adapter list was built row by
        // row from this same cursor.
        if (cursor.moveToPosition(position)) {
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            String videoFile = cursor.getString(pathIndex);
            Bundle bundle = new Bundle();
            // Editor screens receive the video path under the extra "key". For example, tool 6 on
            // row 2 opens TrimVideoActivity with key set to that row's DATA path.
            bundle.putString("key", videoFile);
            // The ad is requested before the editor starts, so it loads and may show while the new
            // screen is opening.
            loadInterstitialAd();
            // Open the editor screen for the tool chosen earlier
            switch (getSelectedTool()) {
                case 0:
                    Intent audio = new Intent(getActivity(), AddAudioActivity.class);
                    audio.putExtras(bundle);
                    startActivity(audio);
                    break;
                case 1:
                    Intent extractAudio = new Intent(getActivity(), ExtractAudioActivity.class);
                    extractAudio.putExtras(bundle);
                    startActivity(extractAudio);
                    break;
                case 2:
                    Intent gif = new Intent(getActivity(), GifActivity.class);
                    gif.putExtras(bundle);
                    startActivity(gif);
                    break;
                case 3:
                    Intent fastMotion = new Intent(getActivity(), FastMotionActivity.class);
                    fastMotion.putExtras(bundle);
                    startActivity(fastMotion);
                    break;
                case 4:
                    Intent slowMotion = new Intent(getActivity(), SlowMotionActivity.class);
                    slowMotion.putExtras(bundle);
                    startActivity(slowMotion);
                    break;
                case 5:
                    Intent muteVideo = new Intent(getActivity(), MuteVideoActivity.class);
                    muteVideo.putExtras(bundle);
                    startActivity(muteVideo);
                    break;
                case 6:
                    Intent trimVideo = new Intent(getActivity(), TrimVideoActivity.class);
                    trimVideo.putExtras(bundle);
                    startActivity(trimVideo);
                    break;
                case 7:
                    Intent cropVideo = new Intent(getActivity(), CropVideoActivity.class);
                    cropVideo.putExtras(bundle);
                    startActivity(cropVideo);
                    break;
                case 8:
                    Intent compressVideo = new Intent(getActivity(), CompressVideoActivity.class);
                    compressVideo.putExtras(bundle);
                    startActivity(compressVideo);
                    break;
                case 9:
                    Intent rotateVideo = new Intent(getActivity(), RotateVideoActivity.class);
                    rotateVideo.putExtras(bundle);
                    startActivity(rotateVideo);
                    break;
                case 10:
                    Intent imageToVideo = new Intent(getActivity(), ImageActivity.class);
                    imageToVideo.putExtras(bundle);
                    startActivity(imageToVideo);
                    break;
                case 11:
                    Intent imageSeriesToVideo = new Intent(getActivity(), ImageSeriesActivity.class);
                    imageSeriesToVideo.putExtras(bundle);
                    startActivity(imageSeriesToVideo);
                    break;
                case 12:
                    Intent convertVideo = new Intent(getActivity(), ConvertVideoActivity.class);
                    convertVideo.putExtras(bundle);
                    startActivity(convertVideo);
                    break;
            }
        }
    }

    /**
     * Builds a new Google interstitial on every call, with the unit id from a string resource and
     * the emulator registered as a test device. It is shown as soon as onAdLoaded reports it
     * ready. A failed load is ignored and the tap's navigation goes ahead anyway.
     */
    void loadInterstitialAd() {
        final com.google.android.gms.ads.InterstitialAd interstitial =
                new com.google.android.gms.ads.InterstitialAd(getActivity());
        interstitial.setAdUnitId(getResources().getString(R.string.inter_google));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitial.loadAd(adRequest);
        // The load was only just requested, so this usually finds nothing ready; showing is then
        // left to the listener below.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {
                // isLoaded is checked again before show, since show needs a loaded ad.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }

    /**
     * Callbacks from the Audience Network interstitial listener this class implements; failures
     * are ignored.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the Audience Network ad only when the field holds an ad and that ad reports it has
        // loaded; otherwise it does nothing.
        if (interstitialAd != null && interstitialAd.isAdLoaded())
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * No action is needed when the ad closes, since the editor screen was already started in
     * onItemClick.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
}
