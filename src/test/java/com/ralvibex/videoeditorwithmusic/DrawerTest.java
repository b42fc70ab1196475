/*
 * Checks DrawerActivity's navigation drawer. Each tool entry shows a VideoListFragment and stores
 * its index in AppSettings.selectedTool, and the My Creation entry shows MainTabFragment. Back
 * first closes an open drawer, then finishes the activity and starts MainActivityNew with a
 * cleared task. The pick helper is shared with MyCreationTest.
 */
package com.ralvibex.videoeditorwithmusic;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.ralvibex.videoeditorwithmusic.Activities.*;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The order matters: the test expects the entry at index i to set selectedTool to i, so
     * nav_mix gives 0 and nav_convert gives 12.
     */
    static final int[] TOOLS = {R.id.nav_mix, R.id.nav_add_audio, R.id.nav_gif, R.id.nav_fast, R.id.nav_slow,
            R.id.nav_mute, R.id.nav_cut, R.id.nav_crop, R.id.nav_resize, R.id.nav_rotate, R.id.nav_image,
            R.id.nav_imageseries, R.id.nav_convert};

    /**
     * Fires the menu item as a tap would, runs queued main-thread work so the fragment transaction
     * commits, then returns whatever fragment sits in flContent.
     */
    static Object pick(DrawerActivity activity, int id) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    @Test
    public void entriesShowPickerWithToolNumberOrTabsAndBackClosesDrawerThenReturns() {
        // Registers VideoPickerTest.Media under the authority "media" so the picker's media
        // queries have a provider to answer them.
        Robolectric.setupContentProvider(VideoPickerTest.Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        for (int i = 0; i < TOOLS.length; i++) {
            // Reset before each pick so a value left by the previous entry cannot satisfy the
            // check.
            AppSettings.selectedTool = -1;
            assertTrue(pick(activity, TOOLS[i]) instanceof VideoListFragment);
            assertEquals(i, AppSettings.selectedTool);
        }
        assertTrue(pick(activity, R.id.mycreation) instanceof MainTabFragment);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Advancing the clock by a second runs the drawer's timed closing work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // ends the closing slide, which only drawing would drive
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer now closed, Back finishes the activity and must start MainActivityNew
        // with FLAG_ACTIVITY_CLEAR_TASK set.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
