/*
 * Tests MainActivityNew, the launch screen, with no active network before each test. The first
 * test writes a database tree as JSON to a temporary file and points the firebase.database
 * property at it. It then checks that the grid shows 100 of the 101 AppList entries, that a tile
 * loads its image and opens its store link, and that touching the Start word opens DrawerActivity.
 * The second test checks the offline layout and the timing of Back pressed twice to exit. The
 * property is restored after each test.
 */
package com.ralvibex.videoeditorwithmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.Activities.MainActivityNew;
import com.ralvibex.videoeditorwithmusic.firebase.PostViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The sample tree that surefire names, restored for the tests after this one. */
    final String sample = System.getProperty("firebase.database");

    /**
     * Puts back the sample tree read when the test was built, so later tests see the tree surefire
     * named.
     */
    @After
    public void restoreTree() {
        System.setProperty("firebase.database", sample);
    }

    @Before
    public void offline() {
        // A null active network makes the connectivity service report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startButtonOpensDrawerAndGridShowsFirst100EntriesThatOpenTheirUrl() throws Exception {
        File png = folder.newFile("icon.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The "Other" branch must not become a tile. AppList gets 101 entries, k000 to k100, so a
        // count of 100 shows the grid stops at 100. The three-digit keys keep text order equal to
        // number order, so k001 comes before k010.
        StringBuilder json = new StringBuilder("{\"Other\": {\"x\": {\"AppName\": \"Not a tile\"}}, \"AppList\": {");
        for (int i = 0; i <= 100; i++) {
            json.append(String.format("%s\"k%03d\": {\"AppName\": \"App %d\", \"ImageURL\": \"%s\","
                    + " \"PlaystoreURL\": \"https://example.invalid/%d\"}", i > 0 ? "," : "", i, i, Uri.fromFile(png), i));
        }
        File tree = folder.newFile("tree.json");
        Files.write(tree.toPath(), json.append("}}").toString().getBytes("UTF-8"));
        System.setProperty("firebase.database", tree.getPath());

        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.app_list);
        assertEquals(100, grid.getAdapter().getItemCount());
        PostViewHolder tile = (PostViewHolder) grid.findViewHolderForAdapterPosition(1);
        assertEquals("App 1", ((TextView) tile.itemView.findViewById(R.id.txtAppTitle)).getText().toString());
        // Each poll advances the main looper by 100 ms until the tile's image is set.
        TestSupport.waitUntil(() -> { // Picasso batches its results on a 200 ms delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return tile.imageView.getDrawable() != null;
        });
        // Tapping tile 1 must open its own PlaystoreURL with ACTION_VIEW.
        tile.itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.invalid/1", view.getDataString());

        View word = activity.findViewById(R.id.txtStart); // a touch on the button's word reaches btn_start
        assertEquals("Start", ((TextView) word).getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // The centre of the word in window coordinates; the activity dispatches the touch by hit
        // testing from there.
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineShowsBannerLayoutAndBackTwiceWithin5sExits() {
        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Offline, the native ad container is gone and the banner is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.loutGoogleNativev).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());

        activity.onBackPressed();
        assertEquals("Please click again to exit...", ShadowToast.getTextOfLatestToast());
        // Presses at 0 s, 5 s and 9 s: the 5 s gap is too long, so the press at 5 s only starts a
        // new round, and the press at 9 s comes 4 s after it and exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
