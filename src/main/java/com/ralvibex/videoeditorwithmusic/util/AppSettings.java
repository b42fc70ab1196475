package com.ralvibex.videoeditorwithmusic.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Settings shared by every screen: where the editors write their files, the tool picked in the
 * drawer, the crop window in video pixels, and small helpers for times, picked items and snapshots.
 */
public class AppSettings {
    /**
     * External storage root, ending in "/", so baseDirectory + appFolder is the app folder.
     */
    public static String baseDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static String appFolder = "VideoEditorWithMusic";
    public static String videoFolder = baseDirectory + appFolder;
    /**
     * Subfolder of the app folder that receives the image series frames.
     */
    public static String imageSeriesFolder = "ImageSeries";
    /**
     * Tool number of the drawer entry last picked, 0 to 12 in drawer order.
     */
    public static int selectedTool;
    /**
     * Set by an editor after it saved its file, so the tabs open on "My Video".
     */
    public static boolean selectFirstTab;
    public static int cropX;
    public static int cropY;
    public static int cropWidth;
    public static int cropHeight;

    /**
     * Records the output folder and makes it with its image series subfolder, so ffmpeg can write
     * there.
     */
    public static void setVideoFolder(String folder) {
        videoFolder = folder;
        new File(folder, imageSeriesFolder).mkdirs();
    }

    /**
     * Formats a position in milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * File path of a picked item: the path of a file:// uri, or the DATA column of a content://
     * item.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the snapshot as a JPEG named Snapshot_<time>.jpg into the app folder.
     */
    public static void saveBitmap(Bitmap bitmap) {
        String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
        File file = new File(baseDirectory + appFolder, "Snapshot_" + timeStamp + ".jpg");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
