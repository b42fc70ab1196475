/*
 * Resolves the launcher activity through the package manager, as a home screen would, and starts
 * it with Robolectric until it is resumed. It then runs queued main-thread work and prints the
 * screen's class name, its title, the Start button's text and state, and the grid's entry count
 * and tile titles. The grid is given an explicit 1080x1920 size and layout before its children are
 * read.
 */
package com.ralvibex.videoeditorwithmusic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README: mvn -B test -Dtest=AppStart): launches the manifest's MAIN/LAUNCHER activity
 * as a device does, leaves it resumed and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Setting this app's package limits resolution to its own MAIN/LAUNCHER activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // resolveActivity gives null when the manifest declares no matching activity, so this
        // assertion fails with a clear message instead of a NullPointerException on the next line.
        assertNotNull("no launcher activity", launcher);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // Passing the launch intent makes getIntent() in the activity return what a launcher would
        // send.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Runs posted main-thread work, such as adapter updates, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.txtAppName)).getText());
        View start = activity.findViewById(R.id.btn_start);
        System.out.println("Start button: '" + ((TextView) activity.findViewById(R.id.txtStart)).getText() + "', "
                + (start.isShown() ? "shown" : "hidden") + ", clickable " + start.hasOnClickListeners());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.app_list);
        // Without this measure and layout pass the grid has no child views, and the loop below
        // would print no tiles.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        System.out.println("Grid: " + grid.getAdapter().getItemCount() + " entries");
        // Only children laid out inside the 1080x1920 area are printed, so the entry count can
        // exceed the number of tiles listed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  tile " + (i + 1) + ": "
                    + ((TextView) grid.getChildAt(i).findViewById(R.id.txtAppTitle)).getText());
        }
    }
}
