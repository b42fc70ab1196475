/*
 * Checks ImageSeriesActivity's export of still frames. Done with the seconds field empty only
 * shows a toast and starts no export. With "1" on the 2-second test video, it writes two JPEG
 * frames into the image-series folder under the app folder, each at the video's 160x120 size.
 */
package com.ralvibex.videoeditorwithmusic;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.ralvibex.videoeditorwithmusic.UiActivities.ImageSeriesActivity;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageSeriesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typedSecondsGiveOneFramePerStepAndEmptyFieldWarns() throws Exception {
        TestSupport.useStorage(folder.getRoot());
        // The path is built from settings that useStorage has just set, so it must follow that
        // call.
        File series = new File(AppSettings.baseDirectory + AppSettings.appFolder + "/" + AppSettings.imageSeriesFolder);
        File video = TestSupport.makeVideo(folder.getRoot(), "in.mp4", 160, 120);
        ImageSeriesActivity a = Robolectric.buildActivity(ImageSeriesActivity.class,
                new Intent().putExtra("key", video.getPath())).setup().get();
        EditText seconds = (EditText) a.findViewById(R.id.edtSecond);

        TestSupport.tapMenuItem(a, R.id.done);
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no export started

        seconds.setText("1"); // a 2 s video: frames at 0 s and 1 s
        TestSupport.tapMenuItem(a, R.id.done);
        // The export runs off the main thread; the frames are read only once the activity is
        // finishing.
        TestSupport.waitUntil(a::isFinishing);
        String[] frames = series.list();
        // list() gives no set order; sorting puts frame n at index n - 1.
        Arrays.sort(frames);
        assertEquals(2, frames.length);
        for (int n = 1; n <= 2; n++) {
            // The frame number must come right after "ImageSeries_", followed by two digits, four
            // "_dd" groups and a "_dddd" group.
            assertTrue(frames[n - 1], frames[n - 1].matches("ImageSeries_" + n + "\\d\\d(_\\d\\d){4}_\\d{4}\\.jpg"));
            assertEquals("160\n120", TestSupport.probe(new File(series, frames[n - 1]), "stream=width,height"));
        }
    }
}
