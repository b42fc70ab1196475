/*
 * Runs each editor activity end to end on a tiny generated video. An editor is opened with the
 * video's path under the "key" extra, an option may be clicked, Done is tapped, and the test waits
 * for it to finish. The single output file in the app folder is then read with ffprobe and
 * deleted. setUp points storage at a fresh temporary folder and makes a 160x120 video before every
 * test. done() checks what every editor must leave behind: the drawer started, selectFirstTab set,
 * and no early media scan.
 */
package com.ralvibex.videoeditorwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.*;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Each editor's Done on a tiny video: the file it writes, read back with ffprobe. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Scanner.class)
public class EditorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The app's output folder as set by useStorage; every editor writes its result here.
     */
    File app;
    /**
     * The input video passed to each editor.
     */
    File video;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.useStorage(folder.getRoot());
        video = TestSupport.makeVideo(folder.getRoot(), "in.mp4", 160, 120);
    }

    <T extends Activity> T open(Class<T> editor) {
        // setup() takes the editor through resume, so its views and menu exist when the caller
        // reads them.
        return Robolectric.buildActivity(editor, new Intent().putExtra("key", video.getPath())).setup().get();
    }

    /** Opens the editor, clicks the option (if any) and taps Done. */
    void run(Class<? extends Activity> editor, int option) throws Exception {
        Activity a = open(editor);
        // An option of 0 means the editor needs no choice before Done.
        if (option != 0) {
            a.findViewById(option).performClick();
        }
        done(a);
    }

    /** Taps Done and waits until the editor returns to the drawer, its tabs on the saved files. */
    static void done(Activity a) throws Exception {
        // Cleared first, so the assertTrue below proves that this Done set it.
        AppSettings.selectFirstTab = false;
        TestSupport.tapMenuItem(a, R.id.done);
        TestSupport.waitUntil(a::isFinishing);
        assertEquals(DrawerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppSettings.selectFirstTab);
        assertEquals("scanned before written", "[]", TestSupport.Scanner.notWritten.toString());
    }

    /** ffprobe's reading of the one output named prefix*, which is then deleted. */
    String probe(String prefix, String entries) throws Exception {
        // Exactly one file with the prefix must exist; deleting each probed file below keeps this
        // true when a test runs the same editor several times.
        File[] out = app.listFiles((d, n) -> n.startsWith(prefix));
        assertEquals(prefix, 1, out.length);
        String values = TestSupport.probe(out[0], entries);
        assertTrue(out[0].delete());
        return values;
    }

    double duration(String prefix) throws Exception {
        // ffprobe reports format duration in seconds as a decimal string.
        return Double.parseDouble(probe(prefix, "format=duration"));
    }

    @Test
    public void mixHasVideoPictureAndPickedSound() throws Exception {
        File audio = new File(folder.getRoot(), "song.m4a");
        // Makes a 3-second, two-channel, 22050 Hz AAC tone in an .m4a file, so the mix's audio
        // stream can be told apart from the input's.
        TestSupport.exec("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=880:duration=3",
                "-ac", "2", "-ar", "22050", "-c:a", "aac", audio.getPath());
        AddAudioActivity a = open(AddAudioActivity.class);
        // With no audio picked yet, Done only shows a toast and leaves the editor open.
        TestSupport.tapMenuItem(a, R.id.done);
        assertEquals("Select Audio..", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // A content:// pick (its DATA column is the path), then a file:// pick.
        Uri item = Uri.parse("content://picker.test/audio/7");
        // The fake cursor answers every column with index 0 and the path "/music/first.mp3", so
        // the content pick resolves to that path and its file name.
        shadowOf(a.getApplicationContext().getContentResolver()).setCursor(item, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndexOrThrow(String column) { return 0; }
            public String getString(int column) { return "/music/first.mp3"; }
            public void close() { }
        });
        a.findViewById(R.id.btnAddAudio).performClick();
        // The started picker intent is answered with the picked Uri, as if the user had chosen it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        assertEquals("first.mp3", ((TextView) a.findViewById(R.id.nameofsong)).getText().toString());
        a.findViewById(R.id.newsong).performClick();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        assertEquals("song.m4a", ((TextView) a.findViewById(R.id.nameofsong)).getText().toString());

        done(a);
        // The expected output is h264, video and 160 for the picture, then aac, audio, 22050 and 2
        // for the sound; replaceAll collapses the empty lines left by fields a stream lacks.
        assertEquals("h264\nvideo\n160\naac\naudio\n22050\n2",
                probe("Mix_", "stream=codec_name,width,sample_rate,channels,codec_type").replaceAll("\n+", "\n"));
    }

    @Test
    public void extractAudioGifAndMuteKeepTheirStreams() throws Exception {
        // Each run deletes its output, so the three prefixes below never see each other's files.
        run(ExtractAudioActivity.class, 0);
        assertEquals("aac,audio", probe("Audio_", "stream=codec_name,codec_type").replace('\n', ','));
        run(GifActivity.class, 0);
        // The GIF prefix has no underscore, and the GIF must keep the 160x120 size.
        assertEquals("gif,160,120", probe("Gif", "stream=codec_name,width,height").replace('\n', ','));
        run(MuteVideoActivity.class, 0);
        assertEquals("video", probe("Mute_", "stream=codec_type"));
    }

    @Test
    public void fastAndSlowMotionScaleTheDurationByEachLevel() throws Exception {
        // 50 frames a second, so that the output's constant frame rate barely rounds durations.
        TestSupport.exec("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=50:duration=2", "-pix_fmt", "yuv420p", video.getPath());
        int[] levels = {R.id.rb1x, R.id.rb2x, R.id.rb3x, R.id.rb4x, R.id.rb5x};
        // Each level i changes the speed by i + 2: fast motion at rb3x (i = 2) leaves 2 × 0.25 =
        // 0.5 s, and slow motion leaves 2 × 4 = 8 s. Here 0.33 and 0.16 round 1/3 and 1/6, which
        // stays inside the 0.05 tolerance (0.32 against 0.333).
        double[] fast = {0.50, 0.33, 0.25, 0.20, 0.16};
        for (int i = 0; i < levels.length; i++) {
            run(FastMotionActivity.class, levels[i]);
            assertEquals(2 * fast[i], duration("Fast_"), 0.05);
            run(SlowMotionActivity.class, levels[i]);
            assertEquals(2 * (i + 2), duration("Slow_"), 0.05);
        }
    }

    @Test
    public void trimNeedsBothFieldsAndCutsTheTypedRange() throws Exception {
        // Only the start field is filled at first, so Done must warn and keep the editor open.
        TrimVideoActivity a = open(TrimVideoActivity.class);
        ((EditText) a.findViewById(R.id.edtStart)).setText("0.5");
        TestSupport.tapMenuItem(a, R.id.done);
        assertEquals("Enter start and end..", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.edtEnd)).setText("1.5");
        done(a);
        // Trimming 0.5 to 1.5 gives about 1 s; the 0.15 tolerance covers frame rounding.
        assertEquals(1.0, duration("Trim_"), 0.15);
    }

    @Test
    public void resizeAndRotateGiveTheChosenFrameSize() throws Exception {
        int[] sizes = {R.id.rb320, R.id.rb640, R.id.rb720};
        // Each button gives a fixed output size whatever the 160x120 input: 320x240, 640x480 or
        // 720x480.
        String[] expected = {"320,240", "640,480", "720,480"};
        for (int i = 0; i < sizes.length; i++) {
            run(CompressVideoActivity.class, sizes[i]);
            assertEquals(expected[i], probe("Compress_", "stream=width,height").replace('\n', ','));
        }
        int[] angles = {R.id.rb90, R.id.rb180, R.id.rb270};
        // 90 and 270 degrees swap width and height to 120x160, and 180 keeps 160x120.
        String[] rotated = {"120,160", "160,120", "120,160"};
        for (int i = 0; i < angles.length; i++) {
            run(RotateVideoActivity.class, angles[i]);
            assertEquals(rotated[i], probe("Rotate_", "stream=width,height").replace('\n', ','));
        }
    }

    @Test
    public void convertWritesEachFormat() throws Exception {
        // The convert screen reuses the btnMute button, labelled "Convert", and stays open after
        // each conversion, so one activity serves every format.
        ConvertVideoActivity a = open(ConvertVideoActivity.class);
        assertEquals("Convert", ((TextView) a.findViewById(R.id.btnMute)).getText().toString());
        int[] formats = {R.id.rbAvi, R.id.rb3gp, R.id.rbflv, R.id.rbmov, R.id.rbwmv, R.id.rbmkv};
        // Text ffprobe must report in the format name or the major brand for each format, e.g.
        // "3gp4" for 3gp and "qt" for mov.
        String[] names = {"avi", "3gp4", "flv", "qt", "asf", "matroska"};
        String[] extensions = {"avi", "3gp", "flv", "mov", "wmv", "mkv"};
        for (int i = 0; i < formats.length; i++) {
            a.findViewById(formats[i]).performClick();
            // The count is taken before the click, so an earlier "Done" toast cannot end the wait.
            int toasts = ShadowToast.shownToastCount();
            a.findViewById(R.id.btnMute).performClick();
            TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Done", ShadowToast.getTextOfLatestToast());
            String ext = extensions[i];
            // Exactly one Vid_ file with this extension must exist; the probe below deletes it
            // before the next format.
            assertEquals(1, app.list((d, n) -> n.startsWith("Vid_") && n.endsWith("." + ext)).length);
            assertTrue(probe("Vid_", "format=format_name:format_tags=major_brand").contains(names[i]));
        }
    }
}
