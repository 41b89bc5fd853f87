/*
 * Checks the share screen for a saved story: its five share targets, the home button, and the rate
 * dialog that sends low smileys to feedback and high ones to the store. openSavedStory writes one
 * story image, opens it from my stories and returns the intent the list started; each test builds
 * StoryShareActivity from that intent itself. The rating test builds the screen twice to show that
 * feedback leaves the rating undone, so the dialog comes back.
 */
package com.melbera.college.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.AppHost;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.StoryHost;
import com.melbera.college.storymaker.support.UserHelperApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StoryShareActivityTest extends AppHost {

    /** A saved story opened from my stories. */
    private Intent openSavedStory() throws Exception {
        // One 9 by 16 JPEG makes the story at position 0 of my stories.
        File folder = new File(Environment.getExternalStorageDirectory(), "PIP Camera Collage");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "story.jpg"))) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        StoryMainActivity story = StoryHost.openStoryHome();
        story.findViewById(R.id.tv_my_stories).performClick();
        AppHost.idle();
        ((RecyclerView) story.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        // getNextStartedActivity takes the recorded start, and the caller then builds the activity
        // from it.
        return shadowOf(story).getNextStartedActivity();
    }

    /**
     * smiley is the child index in the smile_rating group; the tests use 1 for a low face and 4
     * for a high one.
     */
    private static void selectSmiley(Dialog rateDialog, int smiley) {
        ((ViewGroup) rateDialog.findViewById(R.id.smile_rating)).getChildAt(smiley).performClick();
    }

    @Test
    public void targetsShareTheStoryAndHomeGoesToTheStoryHome() throws Exception {
        Intent intent = openSavedStory();
        StoryShareActivity share = Robolectric.buildActivity(StoryShareActivity.class, intent).setup().get();
        RecyclerView targets = share.findViewById(R.id.recyclerViewShare);
        assertEquals(5, targets.getAdapter().getItemCount());

        // The last target, at position 4, sends the story through the system chooser.
        targets.findViewHolderForAdapterPosition(4).itemView.performClick();
        AppHost.idle();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The wrapped ACTION_SEND carries the story's own uri as its stream.
        assertEquals(Uri.parse(intent.getStringExtra("uriImage")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.ivHome).performClick();
        AppHost.idle();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(StoryMainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to an existing story home instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rateDialogLeadsLowFacesToFeedbackAndHighFacesToTheStore() throws Exception {
        Intent intent = openSavedStory();
        StoryShareActivity share = Robolectric.buildActivity(StoryShareActivity.class, intent).setup().get();
        Dialog rateDialog = ShadowDialog.getLatestDialog();
        selectSmiley(rateDialog, 1);
        assertEquals(View.VISIBLE, rateDialog.findViewById(R.id.btn_send_feedback).getVisibility());
        assertEquals(View.GONE, rateDialog.findViewById(R.id.btn_rate_us).getVisibility());
        rateDialog.findViewById(R.id.btn_send_feedback).performClick();
        // Feedback also goes through a chooser, whose inner intent names one mail package; the
        // dialog closes and no rating is recorded.
        Intent feedback = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", feedback.getPackage());
        assertFalse(rateDialog.isShowing());
        assertFalse(UserHelperApp.isRatingDone());

        // not rated yet: the next share screen asks again
        share = Robolectric.buildActivity(StoryShareActivity.class, intent).setup().get();
        rateDialog = ShadowDialog.getLatestDialog();
        // A high face swaps the buttons: rate us shows and feedback hides.
        selectSmiley(rateDialog, 4);
        assertEquals(View.VISIBLE, rateDialog.findViewById(R.id.btn_rate_us).getVisibility());
        assertEquals(View.GONE, rateDialog.findViewById(R.id.btn_send_feedback).getVisibility());
        rateDialog.findViewById(R.id.btn_rate_us).performClick();
        Intent rate = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Here the store opens by https link, unlike the market link of the home screen's rate
        // dialog.
        assertEquals("https://play.google.com/store/apps/details?id=com.bravonex.pipcamera", rate.getDataString());
        assertTrue(UserHelperApp.isRatingDone());
    }
}
