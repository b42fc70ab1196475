/*
 * Checks the snapshot editor's done action from the toolbar. At a position that has a frame, it
 * shows that frame in a dialog, toasts "Captured Snapshot" and writes one Snapshot_*.jpg into the
 * app folder. At a position without a frame, it only warns by toast: no new dialog and no new
 * file.
 */
package com.ralvibex.videoeditorwithmusic;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ralvibex.videoeditorwithmusic.UiActivities.ImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void doneShowsAndSavesTheFrameAtThePositionOrWarnsWithoutOne() throws Exception {
        File app = TestSupport.useStorage(folder.getRoot());
        File video = TestSupport.makeVideo(folder.getRoot(), "in.mp4", 160, 120);
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // One red pixel makes the frame differ from a blank bitmap, so the sameAs check below
        // proves the dialog shows this very frame.
        frame.setPixel(7, 9, Color.RED);
        // Frame times are in microseconds: 1200000 µs is the 1200 ms the player seeks to below.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath()),
                1200000, frame);
        ImageActivity a = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("key", video.getPath())).setup().get();
        VideoView player = (VideoView) a.findViewById(R.id.vvVideoView);
        player.seekTo(1200);
        TestSupport.tapMenuItem(a, R.id.done);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView shown = (ImageView) dialog.findViewById(R.id.imgSnapshot);
        assertTrue(frame.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));
        assertEquals("Captured Snapshot", ShadowToast.getTextOfLatestToast());
        // Only files are counted, so folders inside the app folder do not affect the count.
        File[] saved = app.listFiles(File::isFile);
        assertEquals(1, saved.length);
        // The name must be digits and underscores after "Snapshot_", and the file must not be
        // empty.
        assertTrue(saved[0].getName().matches("Snapshot_[\\d_]+\\.jpg") && saved[0].length() > 0);

        // 1500 ms is 1500000 µs, where no frame was added.
        player.seekTo(1500); // no frame there
        TestSupport.tapMenuItem(a, R.id.done);
        assertEquals("Something may be Wrong...", ShadowToast.getTextOfLatestToast());
        // The same dialog is still the latest one, so none was opened.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, app.listFiles(File::isFile).length);
    }
}
