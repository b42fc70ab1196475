package com.ralvibex.videoeditorwithmusic.ffmpeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary for the editors. Each call builds its argument list and blocks until
 * ffmpeg exits, so callers run it on a background thread. The binary is the one MainActivityNew
 * installs, unless the system property ffmpeg.path names another.
 */
public class FfmpegRunner {

    static String binary() {
        return System.getProperty("ffmpeg.path", "/data/data/com.ralvibex.videoeditor/ffmpeg");
    }

    /**
     * Starts ffmpeg with the given arguments, overwriting the output, and waits for it to exit.
     * Returns ffmpeg's exit code, or -1 when it could not be run.
     */
    static int run(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList(binary(), "-y", "-hide_banner", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).inheritIO().start();
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The video's picture with the audio file's sound, as long as the shorter of the two. */
    public static int muxAudioVideo(String videoPath, String audioPath, String outputPath) {
        return run("-i", videoPath, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-shortest", outputPath);
    }

    /** Re-encodes at a resolution such as "640x480". */
    public static int resizeVideo(String inputPath, String resolution, String outputPath) {
        return run("-i", inputPath, "-s", resolution, outputPath);
    }

    /** Re-encodes the picture for the output's format and copies the sound as it is. */
    public static int copyAudio(String inputPath, String outputPath) {
        return run("-i", inputPath, "-c:a", "copy", outputPath);
    }

    /** H.263 at 176x144 with mono AAC, for a 3gp file. */
    public static int compressForMobile(String inputPath, String outputPath) {
        return run("-i", inputPath, "-s", "176x144", "-c:v", "h263", "-c:a", "aac", "-ac", "1",
                "-ar", "8000", outputPath);
    }

    /** Flash video with the flv format's own codecs. */
    public static int convertToFlv(String inputPath, String outputPath) {
        return run("-i", inputPath, "-c:v", "flv", "-ar", "44100", outputPath);
    }

    public static int convertToMov(String inputPath, String outputPath) {
        return run("-i", inputPath, outputPath);
    }

    /** Scales to 360 lines, keeping the aspect ratio. */
    public static int scaleTo360p(String inputPath, String outputPath) {
        return run("-i", inputPath, "-vf", "scale=-2:360", outputPath);
    }

    /** Lossless FFV1 picture, as a Matroska file takes it. */
    public static int convertToFfv1(String inputPath, String outputPath) {
        return run("-i", inputPath, "-c:v", "ffv1", outputPath);
    }

    /** Keeps the width x height window whose top left corner is at (x, y), in video pixels. */
    public static int cropVideo(String inputPath, int x, int y, int width, int height, String outputPath) {
        return run("-i", inputPath, "-vf", "crop=" + width + ":" + height + ":" + x + ":" + y, outputPath);
    }

    /** The sound alone, as AAC. */
    public static int extractAudio(String inputPath, String outputPath) {
        return run("-i", inputPath, "-vn", "-c:a", "aac", outputPath);
    }

    /** The picture alone, through a video filter such as "setpts=0.50*PTS". */
    public static int encodeVideoOnly(String inputPath, String filter, String outputPath) {
        return run("-i", inputPath, "-an", "-filter:v", filter, outputPath);
    }

    /** An animated GIF of the video, from its frames as RGB. */
    public static int exportRgbFrames(String inputPath, String outputPath) {
        return run("-i", inputPath, "-pix_fmt", "rgb24", outputPath);
    }

    /**
     * One image every given number of seconds; the output path holds a %d that ffmpeg numbers
     * from 1.
     */
    public static int extractFrames(String inputPath, String seconds, String outputPath) {
        return run("-i", inputPath, "-vf", "fps=1/" + seconds, outputPath);
    }

    public static int removeAudio(String inputPath, String outputPath) {
        return run("-i", inputPath, "-an", "-c:v", "copy", outputPath);
    }

    /** The picture through a video filter such as "transpose=1", with the sound copied. */
    public static int applyVideoFilter(String inputPath, String filter, String outputPath) {
        return run("-i", inputPath, "-vf", filter, "-c:a", "copy", outputPath);
    }

    /** The part from start to end, both in seconds as typed. */
    public static int trimVideo(String inputPath, String start, String end, String outputPath) {
        return run("-i", inputPath, "-ss", start, "-to", end, outputPath);
    }
}
