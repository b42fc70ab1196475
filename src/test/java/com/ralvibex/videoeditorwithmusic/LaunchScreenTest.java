package com.ralvibex.videoeditorwithmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ralvibex.videoeditorwithmusic.Activities.DrawerActivity;
import com.ralvibex.videoeditorwithmusic.Activities.MainActivityNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startButtonOpensDrawerAndGridHasOneTilePerEntry() throws Exception {
        File tree = folder.newFile("tree.json");
        Files.write(tree.toPath(), ("{\"AppList\": {"
                + "\"a\": {\"AppName\": \"First\", \"ImageURL\": \"\", \"PlaystoreURL\": \"https://example.invalid/1\"},"
                + "\"b\": {\"AppName\": \"Second\", \"ImageURL\": \"\", \"PlaystoreURL\": \"https://example.invalid/2\"}},"
                + "\"Other\": {\"c\": {\"AppName\": \"Not a tile\"}}}").getBytes("UTF-8"));
        System.setProperty("firebase.database", tree.getPath());

        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.app_list);
        assertEquals(2, grid.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    }
}
