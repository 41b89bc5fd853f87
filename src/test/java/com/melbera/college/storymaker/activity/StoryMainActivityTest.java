/*
 * Covers the story home against the content server: category tabs and paging, and loading that
 * stops on a bad answer. It also covers a free template that downloads once, a locked premium
 * template with its purchase and rewarded-ad paths, and the saved stories list. Each test opens
 * the story home through StoryHost, reaches the Birthday page through openBirthdayTab and taps
 * through tapTemplate so the one-second tap guard passes. It then checks started activities,
 * dialogs, fragments and files on external storage.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoryMainActivityTest extends AppHost {

    /** The story home on the "Birthday" tab, its first page shown. */
    private RecyclerView openBirthdayTab(StoryMainActivity story) throws Exception {
        TabLayout tabs = story.findViewById(R.id.tabHome);
        // Tabs appear only once the categories load, so the method waits for four before checking
        // the names of the first three.
        AppHost.waitUntil(() -> tabs.getTabCount() == 4);
        assertEquals("Latest", tabs.getTabAt(0).getText());
        assertEquals("Popular", tabs.getTabAt(1).getText());
        assertEquals("Birthday", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        AppHost.idle();
        Fragment home = story.getSupportFragmentManager().findFragmentById(R.id.story_main_container);
        View page = null;
        // The Birthday page is the child fragment whose "id" argument is 1.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("id") == 1) page = f.getView();
        }
        RecyclerView templates = page.findViewById(R.id.recyclerTemplate);
        // The first page of templates has arrived once the adapter holds any item.
        AppHost.waitUntil(() -> templates.getAdapter().getItemCount() > 0);
        return templates;
    }

    private void tapTemplate(RecyclerView templates, int position) {
        // taps closer than a second apart are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        templates.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    @Test
    public void categoryPagesUntilTheServerAnswersNoMore() throws Exception {
        RecyclerView templates = openBirthdayTab(StoryHost.openStoryHome());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) templates.getParent();
        // page 1: four templates and, for a "basic" user, an ad slot before the third
        assertEquals(5, templates.getAdapter().getItemCount());
        // The ad slot is the item with view type 2, and it shows its empty ad view.
        assertEquals(2, templates.getAdapter().getItemViewType(2));
        assertEquals(View.VISIBLE, templates.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivEmptyAdsView).getVisibility());

        // Scrolling to the end asks for page 2, which the refresh spinner shows; its two templates
        // take the count from 5 to 7.
        templates.scrollBy(0, 2000);
        assertTrue(refresh.isRefreshing());
        AppHost.waitUntil(() -> templates.getAdapter().getItemCount() == 7);

        // A third request gets nothing more: the spinner stops, a later scroll back up and down
        // again starts no new load, and the count stays 7.
        templates.scrollBy(0, 2000);
        AppHost.waitUntil(() -> !refresh.isRefreshing());
        templates.scrollBy(0, -2000);
        templates.scrollBy(0, 2000);
        assertFalse(refresh.isRefreshing());
        assertEquals(7, templates.getAdapter().getItemCount());
    }

    @Test
    public void storyHomeStopsLoadingWhenTheServerAnswersAnErrorOrNoJson() throws Exception {
        // the story API where the server has nothing (404), then on a picture it serves (200, not JSON)
        for (String storyApi : new String[]{"none/", "thumb/birthday1.png?"}) {
            StoryMainActivity story = StoryHost.openStoryHome(storyApi);
            View loading = story.findViewById(R.id.progressBar);
            // Each answer must end loading with the progress bar gone and no tab created.
            AppHost.waitUntil(() -> loading.getVisibility() == View.GONE);
            assertEquals(0, ((TabLayout) story.findViewById(R.id.tabHome)).getTabCount());
        }
    }

    @Test
    public void freeTemplateDownloadsOnceThenOpensTheEditor() throws Exception {
        StoryMainActivity story = StoryHost.openStoryHome();
        RecyclerView templates = openBirthdayTab(story);
        tapTemplate(templates, 0);
        // The editor opens only after the zip is downloaded and unpacked.
        AppHost.waitUntil(() -> shadowOf(story).peekNextStartedActivity() != null);

        File folder = new File(Environment.getExternalStorageDirectory(), ".StoryMask/birthday1");
        assertTrue(new File(folder, "fg.png").isFile());
        assertTrue(new File(folder, "0.png").isFile());
        // The zip is unpacked into .StoryMask/birthday1 and then removed, leaving fg.png and
        // 0.png.
        assertFalse(new File(folder.getParentFile(), "birthday1.zip").exists());
        Intent editor = shadowOf(story).getNextStartedActivity();
        assertEquals(StoryEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("birthday1.zip", ((MaskModel) editor.getSerializableExtra("selectedMaskModel")).getZip());

        // Setting fg.png's time to 1000 lets the second tap show whether it rewrites the files;
        // the time staying at 1000 and the editor opening with no wait show that the template is
        // reused.
        new File(folder, "fg.png").setLastModified(1000);
        tapTemplate(templates, 0);
        editor = shadowOf(story).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals("birthday1.zip", ((MaskModel) editor.getSerializableExtra("selectedMaskModel")).getZip());
        assertEquals(1000, new File(folder, "fg.png").lastModified());
    }

    @Test
    public void premiumTemplateIsLockedBuyIsNotPurchasedAndARewardedAdOpensIt() throws Exception {
        StoryMainActivity story = StoryHost.openStoryHome();
        RecyclerView templates = openBirthdayTab(story);
        // position 3 is template 3 (premium), after the ad slot
        View lock = templates.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, templates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_lock).getVisibility());

        tapTemplate(templates, 3);
        // A locked template starts nothing and shows a dialog instead.
        assertNull(shadowOf(story).peekNextStartedActivity());
        // buy: the story home's remove-ads dialog, whose purchase is not made; its own button opens it too
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_purchase).performClick();
        AppHost.idle();
        story.getSupportFragmentManager().findFragmentByTag("PurchaseSelection").getView().findViewById(R.id.tv_buy_now).performClick();
        AppHost.idle();
        assertEquals(story.getString(R.string.txt_not_purchased), ShadowToast.getTextOfLatestToast());
        // Back removes the fragment and the remove-ads button brings it back, so both routes are
        // shown to open it.
        story.onBackPressed();
        AppHost.idle();
        assertNull(story.getSupportFragmentManager().findFragmentByTag("PurchaseSelection"));
        story.findViewById(R.id.tv_remove_ads).performClick();
        AppHost.idle();
        assertNotNull(story.getSupportFragmentManager().findFragmentByTag("PurchaseSelection"));
        story.onBackPressed();

        // watch: the rewarded ad opens the template
        tapTemplate(templates, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_watch).performClick();
        // Polls until the rewarded ad's reward has led to the download and the editor start.
        AppHost.waitUntil(() -> shadowOf(story).peekNextStartedActivity() != null);
        Intent editor = shadowOf(story).getNextStartedActivity();
        assertEquals("birthday3.zip", ((MaskModel) editor.getSerializableExtra("selectedMaskModel")).getZip());
        // The premium template is unpacked like a free one.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".StoryMask/birthday3/fg.png").isFile());
    }

    @Test
    public void myStoriesListsSavedStoriesNewestFirstAndOpensTheShareScreen() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PIP Camera Collage");
        folder.mkdirs();
        File older = new File(folder, "older.jpg");
        File newer = new File(folder, "newer.jpg");
        // The files are written newer first and then given older and newer modification times, so
        // the list order must come from those times and not from creation order.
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
        // A default of true makes the check prove that isEdit is sent as false for a story opened
        // from the list.
        assertFalse(intent.getBooleanExtra("isEdit", true));
        // Position 0 is newer.jpg, so the list is newest first.
        assertTrue(Uri.parse(intent.getStringExtra("uriImage")).getPath().endsWith("newer.jpg"));
        // AppHost.next returns the started share screen.
        assertTrue(AppHost.next(story) instanceof StoryShareActivity);
    }
}
