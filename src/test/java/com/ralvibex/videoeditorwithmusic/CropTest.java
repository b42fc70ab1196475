/*
 * Drives the video cropper with a 160x120 test video that has a registered blank frame.
 * CropVideoActivity shows that frame in a CropImageView laid out at 320x240. Touch drags move the
 * crop window, and Done stores the crop in AppSettings and writes a file that ffprobe must report
 * at the cropped size. A second test checks CropHandles.getHandleAt against a table of points
 * around a fixed window. TestSupport.Scanner is installed as a shadow so that the test can check
 * the media scan came after the output was written.
 */
package com.ralvibex.videoeditorwithmusic;

import static com.ralvibex.videoeditorwithmusic.Cropper.overlay.handle.CropHandle.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.ralvibex.videoeditorwithmusic.Cropper.CropImageView;
import com.ralvibex.videoeditorwithmusic.Cropper.handles.CropHandles;
import com.ralvibex.videoeditorwithmusic.UiActivities.CropVideoActivity;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Scanner.class)
public class CropTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends one gesture: a down at (x, y), then a move and an up both at (toX, toY). The second
     * value of each step picks the start (0) or the end (1) coordinates.
     */
    private static void drag(View v, float x, float y, float toX, float toY) {
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            // Down time, event time and meta state are all 0; only the action and the coordinates
            // vary.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1] == 0 ? x : toX, step[1] == 0 ? y : toY, 0));
        }
    }

    @Test
    public void dragsMoveTheWindowAndDoneCropsTheVideoToIt() throws Exception {
        File app = TestSupport.useStorage(folder.getRoot());
        File video = TestSupport.makeVideo(folder.getRoot(), "in.mp4", 160, 120);
        // Registers a blank 160x120 bitmap as the frame the retriever gives for this video's path
        // at time 1000, so the activity has a picture to show.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath()), 1000,
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        CropVideoActivity a = Robolectric.buildActivity(CropVideoActivity.class,
                new Intent().putExtra("key", video.getPath())).setup().get();
        CropImageView crop = (CropImageView) a.findViewById(R.id.ivSet);
        // The drawable holds the frame at the video's own size; the view does the scaling to
        // 320x240.
        Bitmap shown = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        assertEquals(160, shown.getWidth());
        assertEquals(120, shown.getHeight());
        // Shown at twice the video's size; the window starts 10% in: (32,24)-(288,216).
        crop.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 320, 240);

        drag(crop, 30, 26, 10, 6);       // top-left corner -> (12,4)
        drag(crop, 290, 120, 302, 100);  // right edge -> 300, top and bottom stay
        drag(crop, 150, 110, 400, 400);  // inside: the whole window, stopped at the image's corner
        drag(crop, 5, 235, 100, 100);    // outside the window: nothing moves
        TestSupport.tapMenuItem(a, R.id.done);
        // Window (32,28)-(320,240) in view pixels: x 16, y 14, 144x106 in video pixels (both even).
        assertArrayEquals(new int[]{16, 14, 144, 106},
                new int[]{AppSettings.cropX, AppSettings.cropY, AppSettings.cropWidth, AppSettings.cropHeight});
        // The output is checked only after the activity is finishing.
        TestSupport.waitUntil(a::isFinishing);
        // The name must be Crop_ followed by five two-digit fields and one four-digit field, and
        // exactly one such file may exist.
        File[] out = app.listFiles((d, n) -> n.matches("Crop_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d{4}\\.mp4"));
        assertEquals(1, out.length);
        assertEquals("144\n106", TestSupport.probe(out[0], "stream=width,height"));
        // Passes only when the list prints as "[]"; the message names the failure as a scan that
        // came before its file was written.
        assertEquals("scanned before written", "[]", TestSupport.Scanner.notWritten.toString());
    }

    /**
     * Each row holds x, y and the handle expected there, with null for none. (280,100) is on the
     * top edge but within 20 of the right corner, so it gives TOP_RIGHT. (79,150) is 21 left of
     * the left edge, past the radius, so it gives null. (82,82) is 18 out on each axis, but its
     * distance to the corner is about 25.5, so it also gives null. (125,125) is inside and 25 from
     * each edge, so it gives CENTER.
     */
    @Test
    public void handleRules() {
        // Window (100,100)-(300,200), radius 20.
        Object[][] cases = {
                {114f, 114f, TOP_LEFT}, {286f, 114f, TOP_RIGHT}, {114f, 186f, BOTTOM_LEFT},
                {286f, 186f, BOTTOM_RIGHT}, {280f, 100f, TOP_RIGHT}, {90f, 190f, BOTTOM_LEFT},
                {200f, 85f, TOP}, {200f, 219f, BOTTOM}, {81f, 150f, LEFT}, {319f, 150f, RIGHT},
                {200f, 150f, CENTER}, {125f, 125f, CENTER},
                {79f, 150f, null}, {200f, 221f, null}, {82f, 82f, null},
        };
        for (Object[] c : cases) {
            // The message "x,y" names the point that failed.
            assertEquals(c[0] + "," + c[1], c[2],
                    CropHandles.getHandleAt((Float) c[0], (Float) c[1], 100, 100, 300, 200, 20));
        }
    }
}
