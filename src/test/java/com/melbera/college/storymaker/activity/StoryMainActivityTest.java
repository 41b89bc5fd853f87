package com.melbera.college.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravonex.pipcamera.AppHost;
import com.google.android.material.tabs.TabLayout;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.StoryHost;
import com.melbera.college.storymaker.model.MaskModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoryMainActivityTest {

    @After
    public void tearDown() {
        AppHost.restoreCrashHandler();
    }

    @Test
    public void myStoriesListsSavedStoriesNewestFirstAndOpensTheShareScreen() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PIP Camera Collage");
        folder.mkdirs();
        File older = new File(folder, "older.jpg");
        File newer = new File(folder, "newer.jpg");
        for (File file : new File[]{newer, older}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        older.setLastModified(1_000_000);
        newer.setLastModified(2_000_000);

        StoryMainActivity story = StoryHost.openStoryHome();
        story.findViewById(R.id.tv_my_stories).performClick();
        AppHost.idle();
        RecyclerView stories = story.findViewById(R.id.recycler);
        assertEquals(2, stories.getAdapter().getItemCount());
        stories.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();

        Intent intent = shadowOf(story).peekNextStartedActivity();
        assertFalse(intent.getBooleanExtra("isEdit", true));
        assertTrue(Uri.parse(intent.getStringExtra("uriImage")).getPath().endsWith("newer.jpg"));
        assertTrue(AppHost.next(story) instanceof StoryShareActivity);
    }
}
