/*
 * Checks the drawer's video list and the storage permission it needs. Before each test, Media is
 * registered as the media store, so every query gets the same two videos. One test lists them with
 * titles and mm:ss durations. It then taps a row once for each of the thirteen tools and checks
 * which editor opens with the row's path. Two tests cover the permission: one grants it, one
 * denies it. The answer helper returns a permission result through the activity result path, as on
 * a device.
 */
package com.ralvibex.videoeditorwithmusic;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.UiActivities.*;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {
    /** The media store: two videos, /v/clip0.mp4 (1 s) and /v/clip1.mp4 (65 s). */
    public static class Media extends ContentProvider {
        /**
         * Ignores the uri, selection, arguments and order, and returns two rows with exactly the
         * asked columns. "_data" gives the path and "title" the name. "duration" gives 1000 +
         * 64000 * i ms, which is 1000 and 65000. Any other column, such as an id, gets the row
         * index.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < 2; i++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : columns) {
                    row.add(column.equals("_data") ? "/v/clip" + i + ".mp4" : column.equals("title")
                            ? "Clip " + i : column.equals("duration") ? "" + (1000 + 64000 * i) : "" + i);
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void mediaStore() {
        // The "media" authority is the one the media store uses, so its queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @Test
    public void listShowsMediaStoreVideosAndTapOpensChosenToolWithPath() {
        // Granted before the activity is built, so the list can load at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        DrawerTest.pick(activity, R.id.nav_fast);
        ListView list = (ListView) activity.findViewById(R.id.ListView);
        assertEquals(2, list.getCount());
        // Row 1 is clip1, whose duration is 65000 ms.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Clip 1", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // 65000 ms is 65 s, shown as 1 min 5 s.
        assertEquals("01:05", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        Class<?>[] editors = {AddAudioActivity.class, ExtractAudioActivity.class, GifActivity.class,
                FastMotionActivity.class, SlowMotionActivity.class, MuteVideoActivity.class,
                TrimVideoActivity.class, CropVideoActivity.class, CompressVideoActivity.class,
                RotateVideoActivity.class, ImageActivity.class, ImageSeriesActivity.class,
                ConvertVideoActivity.class};
        // selectedTool 0 to 12 must open editors[0] to editors[12] in that order.
        for (int tool = 0; tool < 13; tool++) {
            AppSettings.selectedTool = tool;
            list.performItemClick(row, 1, 1);
            // Taking the started intent removes it, so each pass sees only its own tap's editor.
            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals(editors[tool].getName(), editor.getComponent().getClassName());
            assertEquals("/v/clip1.mp4", editor.getStringExtra("key"));
        }
    }

    @Test
    public void withoutPermissionItIsAskedForAndTheListAppearsOnceGranted() {
        // No grant this time, so the screen has to ask.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        DrawerTest.pick(activity, R.id.nav_mix);
        ListView list = (ListView) activity.findViewById(R.id.ListView);
        // No adapter is set while the permission is missing.
        assertNull(list.getAdapter());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // Called directly with the granted result; the list must then load the two videos.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, list.getCount());
    }

    /** The system's answer to the last request, delivered as on a device. */
    static PermissionsRequest answer(Activity activity, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Dispatching under the permission request's own result key makes the activity get the
        // answer through the framework, not by a direct call.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
        return request;
    }

    @Test
    public void aDenialIsAskedAgainOnlyWhileTheSystemStillAsksTheUser() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        DrawerTest.pick(activity, R.id.nav_mix);
        // While the system still shows a rationale it will ask the user again, so a denial here is
        // expected to lead to a fresh request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        PermissionsRequest first = answer(activity, PackageManager.PERMISSION_DENIED);
        // A different request object means the screen asked again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // "Never ask again": the system denies at once without asking, so no new request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        PermissionsRequest second = answer(activity, PackageManager.PERMISSION_DENIED);
        // The last request is still the one just answered, so no new one was made and the list
        // stays without an adapter.
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
        assertNull(((ListView) activity.findViewById(R.id.ListView)).getAdapter());
    }
}
