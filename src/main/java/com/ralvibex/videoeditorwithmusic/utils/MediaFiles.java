package com.ralvibex.videoeditorwithmusic.utils;

import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the videos and audio files that the editors wrote into the app folder.
 */
public class MediaFiles {
    public static String mediaDirectory = AppSettings.videoFolder;

    public static List<String> getVideoFiles(String directory) {
        return getFiles(directory, ".mp4", ".avi", ".3gp", ".flv", ".mov", ".wmv", ".mkv");
    }

    public static List<String> getAudioFiles(String directory) {
        return getFiles(directory, ".aac", ".mp3");
    }

    /**
     * Paths of the files whose names end in one of the extensions, sorted by name; empty when the
     * folder is missing.
     */
    private static List<String> getFiles(String directory, String... extensions) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            for (String extension : extensions) {
                if (file.isFile() && name.endsWith(extension)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
