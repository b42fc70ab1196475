package com.ralvibex.videoeditorwithmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.ralvibex.videoeditorwithmusic.util.AppSettings;
import com.ralvibex.videoeditorwithmusic.utils.MediaFiles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: an app folder of the test's own, tiny videos made with Debian's ffmpeg,
 * ffprobe readings, the toolbar's menu items, waiting for an editor's background run and the
 * media scanner.
 */
public class TestSupport {

    /** The media scanner: it keeps each path that was not yet written when it was scanned. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        static final List<String> notWritten = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (!new File(path).exists()) {
                    notWritten.add(path);
                }
            }
        }
    }

    /** Points the app's folders at root, as the picker makes them; returns the app folder. */
    public static File useStorage(File root) {
        AppSettings.baseDirectory = root.getAbsolutePath() + "/";
        AppSettings.setVideoFolder(AppSettings.baseDirectory + AppSettings.appFolder);
        MediaFiles.mediaDirectory = AppSettings.videoFolder;
        return new File(AppSettings.videoFolder);
    }

    /** A 2 s test pattern video with a sine tone, of the given size. */
    public static File makeVideo(File dir, String name, int width, int height) throws Exception {
        File video = new File(dir, name);
        exec("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=10:duration=2", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", video.getPath());
        return video;
    }

    /** ffprobe's values for entries such as "stream=codec_type" or "format=duration", one a line. */
    public static String probe(File file, String entries) throws Exception {
        return exec("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1",
                file.getPath()).trim();
    }

    static String exec(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        if (process.waitFor() != 0) {
            throw new IOException(Arrays.toString(command) + " failed: " + output);
        }
        return output;
    }

    /** Taps a toolbar menu item, as a user does. */
    public static void tapMenuItem(Activity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Runs the main looper until the condition holds (an editor's background run ended). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
