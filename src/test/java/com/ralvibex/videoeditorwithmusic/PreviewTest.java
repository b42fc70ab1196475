/*
 * Checks that each of the thirteen editor screens, opened with a video path under the "key" extra,
 * loads that path into its player and ties its play button, seek bar and time label to the
 * playback position. For each editor the test builds the screen and gives the player a 2000 ms
 * duration. It then plays, seeks, drags the seek bar and pauses. Finally it destroys the screen
 * and checks the bar no longer moves. The main looper is advanced 250 ms after each seek so that
 * any update posted on it has run before the checks.
 */
package com.ralvibex.videoeditorwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvibex.videoeditorwithmusic.UiActivities.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

/** The preview of every editor: play/pause, and the seek bar and time following the position. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playButtonSeekBarAndTimeFollowTheVideo() throws Exception {
        TestSupport.useStorage(folder.getRoot());
        String path = TestSupport.makeVideo(folder.getRoot(), "in.mp4", 160, 120).getPath();
        // Gives the retriever a frame at 1000 µs for this path, so an editor that reads a frame
        // from the video finds one.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(path), 1000,
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        // Same order as the tool indexes in VideoPickerTest.
        Class<?>[] editors = {AddAudioActivity.class, ExtractAudioActivity.class, GifActivity.class,
                FastMotionActivity.class, SlowMotionActivity.class, MuteVideoActivity.class,
                TrimVideoActivity.class, CropVideoActivity.class, CompressVideoActivity.class,
                RotateVideoActivity.class, ImageActivity.class, ImageSeriesActivity.class,
                ConvertVideoActivity.class};
        for (Class<?> editor : editors) {
            String name = editor.getSimpleName();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(
                    editor.asSubclass(Activity.class), new Intent().putExtra("key", path)).setup();
            Activity a = started.get();
            VideoView video = (VideoView) a.findViewById(R.id.vvVideoView);
            SeekBar seek = (SeekBar) a.findViewById(R.id.seekVideo);
            TextView time = (TextView) a.findViewById(R.id.txtDuration);
            assertEquals(name, path, shadowOf(video).getVideoURIString());
            // The player has no real media, so its duration is set here; the seek bar's max is
            // expected to copy it.
            shadowOf(video).setDuration(2000);

            a.findViewById(R.id.btnvideoPlay).performClick();
            assertTrue(name, video.isPlaying());
            // The play button's background shows the action a click would take next: pause while
            // playing.
            assertEquals(name, R.drawable.ic_movie_pause, icon(a));
            video.seekTo(1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(name, 2000, seek.getMax());
            assertEquals(name, 1500, seek.getProgress());
            // Whole seconds as mm:ss; 1500 ms truncates to 1 s, so "00:01".
            assertEquals(name, "00:01", time.getText().toString());

            // The user drags the thumb: the video follows it.
            ((SeekBar.OnSeekBarChangeListener) a).onStartTrackingTouch(seek);
            // Progress set between the start and stop tracking calls counts as a drag; on stop the
            // player is expected to seek to 500.
            seek.setProgress(500);
            ((SeekBar.OnSeekBarChangeListener) a).onStopTrackingTouch(seek);
            assertEquals(name, 500, video.getCurrentPosition());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // 500 ms truncates to 0 s.
            assertEquals(name, "00:00", time.getText().toString());

            a.findViewById(R.id.btnvideoPlay).performClick();
            assertFalse(name, video.isPlaying());
            assertEquals(name, R.drawable.ic_movie_play, icon(a));
            // Destroyed, so that its window no longer slows the next editors down.
            started.pause().stop().destroy();
            // Gone with the screen: nothing keeps following the video.
            video.seekTo(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The bar keeps the dragged 500, not the new 1000.
            assertEquals(name, 500, seek.getProgress());
        }
    }

    /**
     * The drawable resource the play button's current background was created from.
     */
    static int icon(Activity a) {
        return shadowOf(a.findViewById(R.id.btnvideoPlay).getBackground()).getCreatedFromResId();
    }
}
