/*
 * Tests the My Creation tabs inside DrawerActivity. The video and audio pages list the app
 * folder's files by extension, a tap opens a file with ACTION_VIEW and a MIME type, and a long
 * press asks before deleting. Helpers find a page among the tab screen's child fragments, read a
 * row's text through the adapter, and answer the delete dialog. The other tests check that the
 * pages reload after another drawer entry has been shown, and that an empty folder shows only the
 * empty text.
 */
package com.ralvibex.videoeditorwithmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.videoeditorwithmusic.Activities.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The root view of a My Creation tab, as the drawer's tab screen shows it. */
    static View tab(DrawerActivity activity, Class<?> page) {
        // The tab screen sits in flContent and holds its pages as child fragments, so the search
        // uses its child manager. When no page matches, the AssertionError names the class.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(page);
    }

    static String text(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, which this cast expects to be a
        // TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Long-presses a row and answers the dialog; returns the dialog's message. */
    static String longPress(ListView list, int position, int button) {
        // Calls the listener directly with a null view and the position as the id, without any
        // touch.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs posted work, such as the list refresh after a delete, before the caller reads the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tabsListFilesTapViewsAndLongPressDeletesOnYes() throws Exception {
        File app = TestSupport.useStorage(folder.getRoot());
        // Two video files, two audio files and a .txt that neither list takes; the videos list
        // a.mp4 then b.mkv, and the audio lists c.mp3 then d.aac.
        for (String name : new String[]{"a.mp4", "b.mkv", "c.mp3", "d.aac", "e.txt"}) {
            new File(app, name).createNewFile();
        }
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ListView videos = (ListView) tab(activity, MyVideoListActivity.class).findViewById(R.id.lstfavouriteVideo);
        ListView audio = (ListView) tab(activity, MyAudioListActivity.class).findViewById(R.id.lstfavouriteVideo);
        assertEquals(2, videos.getCount());
        assertEquals("b.mkv", text(videos, 1));
        assertEquals(2, audio.getCount());
        assertEquals("c.mp3", text(audio, 0));

        videos.performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("file", view.getData().getScheme());
        assertEquals(new File(app, "b.mkv").getPath(), view.getData().getPath());
        audio.performItemClick(null, 1, 1);
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The audio page sends audio/mp3 even for the .aac file.
        assertEquals("audio/mp3", view.getType());
        assertEquals(new File(app, "d.aac").getPath(), view.getData().getPath());

        // No keeps the file and the count; Yes deletes a.mp4, and b.mkv moves up to row 0.
        assertEquals("Are you sure to delete ?.", longPress(videos, 0, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(new File(app, "a.mp4").exists());
        assertEquals(2, videos.getCount());
        longPress(videos, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(app, "a.mp4").exists());
        assertEquals(1, videos.getCount());
        assertEquals("b.mkv", text(videos, 0));
        longPress(audio, 1, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(app, "d.aac").exists());
        assertEquals(1, audio.getCount());
    }

    @Test
    public void tabsComeBackWithTheNewFilesAfterAnotherEntry() throws Exception {
        File app = TestSupport.useStorage(folder.getRoot());
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // The file is created while another entry is shown, so the count of 1 after coming back
        // proves that the pages reload.
        DrawerTest.pick(activity, R.id.nav_mix);
        new File(app, "a.mp4").createNewFile();
        DrawerTest.pick(activity, R.id.mycreation);
        // The pages belong to the tab screen: none of its first view's pages is left behind.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(1, ((ListView) tab(activity, MyVideoListActivity.class).findViewById(R.id.lstfavouriteVideo)).getCount());
    }

    @Test
    public void emptyFolderShowsEmptyTextAndNoList() {
        TestSupport.useStorage(folder.getRoot());
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // With no files, each page shows novideotext, and its list may be gone or invisible but
        // not visible.
        for (Class<?> page : new Class<?>[]{MyVideoListActivity.class, MyAudioListActivity.class}) {
            View root = tab(activity, page);
            assertEquals(View.VISIBLE, root.findViewById(R.id.novideotext).getVisibility());
            assertNotEquals(View.VISIBLE, root.findViewById(R.id.lstfavouriteVideo).getVisibility());
        }
    }
}
